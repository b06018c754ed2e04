/*
 * Fetches VPN data from ExploreNet's userApi. fetchVpnInfo passes one server's info to the
 * caller's callback. fetchRecords loads the server list into records with US servers moved to the
 * front. This code sets firstRecord only while it is null, so it keeps the first US server seen;
 * usRecord is replaced on every load. fetchRecords runs its callback after any result or error,
 * but never when userApi is null.
 */
package app.ads

import android.text.TextUtils
import app.model.ServerData
import app.model.VPNServerData
import app.net.ApiCallback
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.datas.Record
import retrofit2.Call
import java.lang.reflect.Type
import java.util.Locale

class VpnRepository {
    var loaded = false
    var firstRecord: Record? = null
    var usRecord: Record? = null
    var records: MutableList<Record> = mutableListOf()
        private set

    fun fetchVpnInfo(vpnid: String, callback: ApiCallback<VPNServerData>) {
        val params = hashMapOf(
            "appId" to ExploreNet.getInstance().getAppKey(),
            "treatyType" to "0",
            "payloadName" to ToolBox.getUuid(),
            "hybridNum" to vpnid,
            "installationtime" to System.currentTimeMillis(),
            "country" to Locale.getDefault().country,
            "resolutionName" to "getVPNinfo"
        )

        // When userApi is null nothing is enqueued and the callback never runs.
        ExploreNet.getInstance().userApi?.getVpnInfo(params)?.enqueue(callback)
    }

    fun fetchRecords(callback: () -> Unit) {
        val params = hashMapOf(
            "applicationKey" to ExploreNet.getInstance().getAppKey(),
            "implementor" to ToolBox.getUuid(),
            "showType" to "en",
            "argueType" to "argueType"
        )

        ExploreNet.getInstance().userApi?.getServerList(params)?.enqueue(object : ApiCallback<ServerData>() {
            override fun resultType(): Type = VpnTypeToken().getType()

            override fun onError(call: Call<String>, e: Throwable) {
                callback()
            }

            override fun onResult(data: ServerData?) {
                // A null or empty list keeps the previous records, firstRecord and usRecord.
                val hasData = data != null && !data.record.isNullOrEmpty()

                if (hasData) {
                    records.clear()

                    if (data != null) {
                        data.record?.let {
                            for (r in it.toList()) {
                                // Null entries are skipped.
                                r?.let {
                                    // US servers go first; the first one seen becomes the default
                                    if (TextUtils.equals("us", r.designationEn)) {
                                        if (firstRecord == null) {
                                            firstRecord = r
                                        }

                                        usRecord = r
                                        // Each US server is inserted at index 0, which reverses
                                        // their order. For servers us1, de, us2 the list becomes
                                        // us2, us1, de, and usRecord is us2.
                                        records.add(0, r)
                                    } else {
                                        records.add(r)
                                    }
                                }
                            }
                        }
                    }
                }

                callback()
            }
        })
    }

}
