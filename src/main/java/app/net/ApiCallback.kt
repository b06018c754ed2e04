/*
 * Turns a Retrofit String reply into a typed result. onResponse checks, decrypts and parses on the
 * thread that called it, then posts the value to the main looper. Every error, including a parse
 * error, goes through onFailure, so all error paths end in onError.
 */
package app.net

import android.os.Handler
import android.os.Looper
import com.fenbetia.explore.toolbox.ToolBox
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Type

/**
 * Decrypts a reply body with ToolBox.decrypt and parses it as resultType(). An HTTP error, a
 * failed call or a body that does not decrypt or parse goes to onError. Both run on the main thread.
 */
abstract class ApiCallback<T> : Callback<String> {
    abstract fun resultType(): Type

    abstract fun onError(call: Call<String>, e: Throwable)

    abstract fun onResult(data: T?)

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val data: T? = try {
            if (!response.isSuccessful) throw HttpException(response)
            val body = response.body() ?: ""
            val text = ToolBox.decrypt(body)
            // decrypt gives "" for a body it cannot read
            if (text.isEmpty() && body.isNotEmpty()) throw IllegalStateException("undecryptable body")
            // Gson gives null for empty text, so an empty body reaches onResult as null instead of
            // as an error.
            JsonHelper.gson.fromJson<T>(text, resultType())
        } catch (e: Exception) {
            onFailure(call, e)
            return
        }
        Handler(Looper.getMainLooper()).post { onResult(data) }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        Handler(Looper.getMainLooper()).post { onError(call, t) }
    }
}
