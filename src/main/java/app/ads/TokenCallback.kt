/*
 * Handles the token response that AdsRepository.postDeviceReport enqueues. A result stores the
 * token and expiry under "BaseData", using an empty string and 0 when they are missing, and then
 * runs the optional callback. An error only runs the callback and leaves the stored values
 * unchanged.
 */
package app.ads

import app.model.MMTDatta
import app.net.ApiCallback
import com.fenbetia.explore.net.ExploreNet
import retrofit2.Call
import java.lang.reflect.Type

class TokenCallback(private val callback: (() -> Unit)?) : ApiCallback<MMTDatta>() {
    override fun resultType(): Type = TokenTypeToken().getType()

    override fun onError(call: Call<String>, e: Throwable) {
        callback?.invoke()
    }

    override fun onResult(mmt: MMTDatta?) {
        ExploreNet.getInstance().putString("BaseData", "KeyToken", mmt?.intel?.token ?: "")
        ExploreNet.getInstance().putLong("BaseData", "KeyOutTime", mmt?.intel?.outTime ?: 0L)

        callback?.invoke()
    }
}
