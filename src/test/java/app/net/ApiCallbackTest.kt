/*
 * Checks that fetchVpnInfo's ApiCallback reaches onResult for a good reply, and onError for an
 * HTTP error, an unreadable reply and a refused token. The calls are asynchronous, so vpnInfo
 * waits for either callback and turns it into a short string.
 */
package app.net

import app.model.VPNServerData
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.HttpException
import java.lang.reflect.Type

@RunWith(RobolectricTestRunner::class)
class ApiCallbackTest {
    private val net = ExploreNet.getInstance()
    private val backend = TestBackend.backend

    @After
    fun tearDown() {
        // Restores the shared backend's secret so that a failed assertion doesn't leave later
        // tests with the other key.
        backend.secret = "YOUR_TEST_MM_KEY"
    }

    /** Asks for the vpn info of a server id; returns what reached the callback. */
    private fun vpnInfo(id: String): String {
        var got: String? = null
        net.vpnRepository!!.fetchVpnInfo(id, object : ApiCallback<VPNServerData>() {
            override fun resultType(): Type = VPNServerData::class.java
            override fun onError(call: Call<String>, e: Throwable) {
                // HTTP failures report their status code; any other failure reports its exception
                // class name.
                got = "error " + ((e as? HttpException)?.code() ?: e.javaClass.simpleName)
            }
            override fun onResult(data: VPNServerData?) {
                got = "result " + data?.news?.hardwareId
            }
        })
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun httpErrorsAndUnreadableBodiesReachOnError() {
        assertEquals("result 2", vpnInfo("2"))
        assertEquals("error 404", vpnInfo("999"))
        // a reply encrypted with another secret can't be read
        backend.secret = "ANOTHER_MM_KEY16"
        assertEquals("error IllegalStateException", vpnInfo("2"))
        backend.secret = "YOUR_TEST_MM_KEY"
        // a token the backend never issued is refused
        net.putString("BaseData", "KeyToken", "never-issued")
        net.putLong("BaseData", "KeyOutTime", System.currentTimeMillis() + 3_600_000L)
        assertEquals("error 401", vpnInfo("2"))
    }
}
