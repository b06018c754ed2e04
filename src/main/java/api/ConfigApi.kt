/*
 * Retrofit declarations for the config endpoints; each returns the reply text as a String, which a
 * callback such as ApiCallback or ResultCallback then decrypts and parses.
 */
package api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Region config, ad places, IP info and the token. Replies are encrypted with the MM secret.
 */
interface ConfigApi {
    /**
     * Form-encoded, so each map entry becomes one name=value field of the POST body.
     */
    @FormUrlEncoded
    @POST("config/getRegionConfig")
    fun getRegionConfig(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    @FormUrlEncoded
    @POST("config/getAdPlaces")
    fun getAdPlaces(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    @FormUrlEncoded
    @POST("config/getIpInfo")
    fun getIpInfo(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    // The body is the encrypted device report; ExploreNet sends this path without Authorization.
    @POST("config/getSecretKey")
    fun requestToken(@Body body: RequestBody): Call<String>
}
