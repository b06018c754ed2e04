/*
 * Routes a launch without showing a layout of its own. With no first VPN record it opens the
 * GoActivity splash; otherwise it goes straight to ExploreActivity. It then finishes, so it does
 * not stay in the back stack.
 */
package com.fenbetia.explore.view.init

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.view.ExploreActivity

class StartTransferAction : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentStatusBar().init()
        val vpnRepository = ExploreNet.getInstance().vpnRepository
        // A null repository counts as having no record, so that case also goes to GoActivity.
        if (vpnRepository?.firstRecord == null) {
            startActivity(Intent(this, GoActivity::class.java))
        } else {
            startActivity(Intent(this, ExploreActivity::class.java))
        }
        finish()
    }
}
