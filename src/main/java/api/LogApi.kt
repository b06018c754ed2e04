/*
 * Retrofit form POSTs that send log records and ad value reports, each map entry becoming one
 * field, and return the raw reply text.
 */
package api

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LogApi {
    @FormUrlEncoded
    @POST("log/postLog")
    fun postLog(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    @FormUrlEncoded
    @POST("log/postAdValue")
    fun postAdValue(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>
}
