/*
 * Adapts Retrofit's String callback to a single success handler. The body is checked, then
 * decrypted and parsed when a type is given, all on the calling thread. Only the result is posted
 * to the main looper.
 */
package callback

import android.os.Handler
import android.os.Looper
import app.net.JsonHelper
import com.fenbetia.explore.toolbox.ToolBox
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type

/**
 * Calls onSuccess on the main thread only when the backend accepts the call (HTTP 2xx). A null
 * getType() hands on the raw body; otherwise the body is decrypted and parsed as that type.
 * Failures are dropped.
 */
abstract class ResultCallback<T> : Callback<String> {
    abstract fun onSuccess(data: T?)

    abstract fun getType(): Type?

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (!response.isSuccessful) return
        val body = response.body()
        val type = getType()
        val data: T? = try {
            // With no type the cast is unchecked, so T must be String; any other T shows up later
            // as a ClassCastException where the value is used.
            if (type == null) body as T? else JsonHelper.gson.fromJson<T>(ToolBox.decrypt(body ?: ""), type)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        Handler(Looper.getMainLooper()).post { onSuccess(data) }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
    }
}
