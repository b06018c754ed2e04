/*
 * Builds request maps from the app key, device UUID and locale and sends them through ExploreNet's
 * configApi. Three fetch methods enqueue asynchronously and hand the result to the caller's
 * ApiCallback. The token requests send an encrypted JSON body: postDeviceReport enqueues it with
 * TokenCallback, which stores the token. refreshToken executes the same request and blocks the
 * calling thread until the reply arrives, then decrypts it, stores the token and its expiry under
 * "BaseData" and returns the token.
 */
package app.ads

import app.model.AdsResponse
import app.model.ConfigResponse
import app.model.MMTDatta
import app.net.ApiCallback
import app.net.JsonHelper
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale
import model.IpInfoResponse

class AdsRepository {
    fun fetchRegionConfig(callback: ApiCallback<ConfigResponse>) {
        val params = hashMapOf(
            "mobileId" to ExploreNet.getInstance().getAppKey(),
            "utensilNum" to ToolBox.getUuid(),
            "nation" to Locale.getDefault().country,
            "locationType" to "locationType",
            "handleType" to "handleType"
        )

        // When configApi is null nothing is enqueued and the callback never runs.
        ExploreNet.getInstance().configApi?.getRegionConfig(params)?.enqueue(callback)
    }

    fun fetchApplyStatus(back: ApiCallback<AdsResponse>) {
        val params = hashMapOf(
            "applyKey" to ExploreNet.getInstance().getAppKey(),
            "macId" to ToolBox.getUuid(),
            "provider" to "0",
            "moduleNum" to "moduleNum"
        )

        // As in fetchRegionConfig, a null configApi drops the request and back is never called.
        ExploreNet.getInstance().configApi?.getAdPlaces(params)?.enqueue(back)
    }

    fun fetchIpInfo(ip: String, callback: ApiCallback<IpInfoResponse>) {
        val params = hashMapOf(
            "addrIp" to ip,
            "mobilephoneNum" to ExploreNet.getInstance().getAppKey(),
            "knowType" to "knowType"
        )

        ExploreNet.getInstance().configApi?.getIpInfo(params)?.enqueue(callback)
    }

    fun postDeviceReport(back: (() -> Unit)?) {
        val application = ExploreApplication.instance
        val params = hashMapOf(
            "packageName" to (application?.packageName ?: ""),
            "appId" to ExploreNet.getInstance().getAppKey(),
            "deviceId" to ToolBox.getUuid(),
            "timeStamp" to System.currentTimeMillis(),
            "renewalType" to "renewalType",
            "locationType" to "locationType"
        )

        // The map is turned into JSON, logged in plain form, and only then encrypted.
        val requestParams = JsonHelper.toJson(params)
        ToolBox.log(requestParams, "okhttp mm")

        val encryptedParams = ToolBox.encrypt(requestParams)

        // A null encryption result is sent as an empty body.
        ExploreNet.getInstance().configApi
            ?.requestToken((encryptedParams ?: "").toRequestBody())
            ?.enqueue(TokenCallback(back))
    }

    /**
     * Returns an empty string when configApi is null, the response is unsuccessful, or decrypting
     * or parsing throws; in those cases nothing is stored.
     */
    fun refreshToken(): String {
        var result = ""

        val params = hashMapOf(
            "packageName" to (ExploreApplication.instance?.packageName ?: ""),
            "appId" to ExploreNet.getInstance().getAppKey(),
            "deviceId" to ToolBox.getUuid(),
            "timeStamp" to System.currentTimeMillis(),
            "renewalType" to "renewalType",
            "locationType" to "locationType"
        )

        val requestParams = JsonHelper.toJson(params)

        ToolBox.log(requestParams, "okhttp mm")

        val encryptedParams =
            ToolBox.encrypt(requestParams) ?: ""

        val response = ExploreNet.getInstance().configApi
            ?.requestToken(encryptedParams.toRequestBody())
            ?.execute()

        if (response != null && response.isSuccessful) {
            val data = response.body()

            // Any exception here is printed and leaves result empty.
            try {
                val decrypted = ToolBox.decrypt(data.toString())
                val tokenData =
                    JsonHelper.fromJson(decrypted, MMTDatta::class.java)

                // A missing token or expiry is stored as an empty string and 0.
                val token = tokenData?.intel?.token ?: ""
                val outTime = tokenData?.intel?.outTime ?: 0L

                // These are the same keys TokenCallback writes, so both paths update one stored
                // token.
                ExploreNet.getInstance().putString("BaseData", "KeyToken", token)
                ExploreNet.getInstance().putLong("BaseData", "KeyOutTime", outTime)
                result = token

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return result
    }
}
