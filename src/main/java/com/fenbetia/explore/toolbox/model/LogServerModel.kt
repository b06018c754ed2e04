/*
 * Gathers device, app, ad and VPN connection details into string-keyed maps and posts them through
 * ExploreNet's logApi, giving each request a callback from this package. Ad revenue goes out
 * through postAdValue, while install, connect and ad events go through postLog. recordLog builds
 * its map on Dispatchers.IO because the install map reads the advertising ID, which blocks. The
 * install report keeps being sent until InstallStatusCallback sees a success and sets the
 * BaseData/Install flag that recordLog checks first. Each post is skipped without any error or
 * callback when logApi is null.
 */
package com.fenbetia.explore.toolbox.model

import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class LogServerModel {

    /**
     * Returns the advertising ID, or an empty string when the ID is null or any exception is
     * thrown. That includes the exception from !! when the application instance or its context is
     * null. The Play services call blocks and throws if made on the main thread, so callers must
     * be off it, as recordLog is.
     */
    private fun getGaid(): String {
        return try {
            val gaId = AdvertisingIdClient.getAdvertisingIdInfo(ExploreApplication.instance?.applicationContext!!).id ?: ""
            ToolBox.log("gaid=$gaId")
            gaId
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Sends one paid-ad revenue record. valueMicros is in millionths of the currency unit, so 2500
     * means 0.0025 of currencyCode. A missing remote host, currency or country is sent as an empty
     * string, and adsid and adFormat pass through unchanged. The result goes to AdLogCallback,
     * which ignores it.
     */
    fun logAdValue(adValue: AdValue, adsid: String, adFormat: String) {
        val maps = hashMapOf<String, Any>(
            "numer" to (VPNConnectManager.getInstance().getRemoteHost() ?: ""),
            "advertiseId" to adsid,
            "posterType" to adFormat,
            "goods" to (adValue.currencyCode ?: ""),
            "exactitudeClass" to adValue.precisionType,
            "publicityValues" to adValue.valueMicros,
            "country" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.designationEn ?: ""),
            "hardWareId" to ToolBox.getUuid(),
            "softwareKey" to ExploreNet.getInstance().getAppKey(),
            "ameliorate" to "ameliorate"
        )
        // If logApi is null, the record is dropped silently and no callback runs.
        ExploreNet.getInstance().logApi?.postAdValue(maps)?.enqueue(object : AdLogCallback() {})
    }

    /**
     * Starts recordLog in the given lifecycle scope and returns at once; the coroutine is
     * cancelled along with that scope.
     */
    fun launchRecordLog(lifecycleScope: LifecycleCoroutineScope, upTextStatus: String) {
        lifecycleScope.launch {
            recordLog(upTextStatus)
        }
    }

    /**
     * Builds the map for one status name and posts it. An INSTALL_STATUS call returns early once
     * the install flag is true, so nothing is built or sent.
     */
    private suspend fun recordLog(upTextStatus: String) {
        // the install event is reported only once
        if (TextUtils.equals(upTextStatus, "INSTALL_STATUS") && ExploreNet.getInstance()
                .getBoolean("BaseData", "Install", false)
        ) return
        // The IO dispatcher keeps the blocking advertising ID lookup in getGaid off the main
        // thread. All the other lookups for the map also run inside this block.
        withContext(Dispatchers.IO) {
            // Connect events share one layout and differ only in conMent. It is "1" for VPN_ON;
            // "2" for VPN_P_CANCEL, VPN_CANCEL and VPN_OFF; and "3" for VPN_OUT_TIME,
            // VPN_CONFIG_FAIL and VPN_NON_NETWORK. crashReason repeats the status name. A missing
            // noId or hardwareId is sent as 0L. The install map upper-cases the country code,
            // while connect events send it as the locale gives it. Any other status name produces
            // an empty map, which is still posted below.
            val map: HashMap<String, Any> = when (upTextStatus) {
                "INSTALL_STATUS" -> hashMapOf(
                    "scene" to "save_user",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "iphUid" to "",
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "GGAD" to getGaid(),
                    "iosPhofa" to "",
                    "township" to (Locale.getDefault().country.uppercase(Locale.getDefault())),
                    "showType" to (Locale.getDefault().language),
                    "machineryVer" to (ToolBox.getVersionRelease() ?: ""),
                    "modMarking" to (ToolBox.getModel() ?: ""),
                    "verCall" to (ToolBox.getVersionName()),
                    "constructTime" to System.currentTimeMillis()
                )

                "VPN_ON" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "1",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_OUT_TIME" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "3",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_CONFIG_FAIL" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "3",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_P_CANCEL" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "2",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_CANCEL" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "2",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_OFF" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "2",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                "VPN_NON_NETWORK" -> hashMapOf(
                    "scene" to "connect_event",
                    "applicationKey" to ExploreNet.getInstance().getAppKey(),
                    "macId" to ToolBox.getUuid(),
                    "andUid" to (ToolBox.getAndroidId() ?: ""),
                    "panelPointNum" to (ExploreNet.getInstance().vpnRepository?.firstRecord?.noId
                        ?: 0L),
                    "hardwareId" to (VPNConnectManager.getInstance().serverConfig?.hardwareId
                        ?: 0L),
                    "conMent" to "3",
                    "township" to (Locale.getDefault().country),
                    "verCall" to (ToolBox.getVersionName()),
                    "crashReason" to upTextStatus
                )

                else -> hashMapOf()
            }
            // Only the install post uses InstallStatusCallback, whose success sets the flag
            // checked at the top of recordLog. If that post fails, or is dropped because logApi is
            // null, the flag stays false and the next INSTALL_STATUS call sends it again.
            if (TextUtils.equals(upTextStatus, "INSTALL_STATUS")) {
                ExploreNet.getInstance().logApi?.postLog(map)
                    ?.enqueue(object : InstallStatusCallback() {})
            } else {
                // Connect events and unknown statuses go to UploadLogCallback, which ignores the
                // result, so they are never retried.
                ExploreNet.getInstance().logApi?.postLog(map)
                    ?.enqueue(object : UploadLogCallback() {})
            }
        }
    }

    /**
     * Posts one ad event on the calling thread; it only enqueues the request. The scene is
     * eventName, plateType is always "0", and arrange is the place's value as text. For example, a
     * place with value 3 is sent as "3".
     */
    fun logAdEvent(eventName: String, adsid: String, place: AdsPlace) {
        val netInstance = ExploreNet.getInstance()
        // This is null when adListController is null or no config matches the place; adsCall is
        // then sent as an empty string.
        val adConfig = netInstance.adListController?.findAdForPlace(place)
        netInstance.logApi?.postLog(
            hashMapOf(
                "scene" to eventName,
                "applicationKey" to netInstance.getAppKey(),
                "macId" to ToolBox.getUuid(),
                "andUid" to (ToolBox.getAndroidId() ?: ""),
                "iphUid" to "",
                "adsId" to adsid,
                "adsCall" to (adConfig?.adsCall ?: ""),
                "plateType" to "0",
                "arrange" to place.value.toString(),
                "township" to (Locale.getDefault().country),
                "verCall" to (ToolBox.getVersionName())
            )
        )?.enqueue(object : EventLogCallback() {})
    }
}
