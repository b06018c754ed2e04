/*
 * Retrofit form POSTs for the VPN info and the server list; each returns the reply as a String for
 * a callback to decrypt and parse.
 */
package api

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserApi {
    @FormUrlEncoded
    @POST("user/getVpnInfo")
    fun getVpnInfo(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    @FormUrlEncoded
    @POST("user/getServerList")
    fun getServerList(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>
}
