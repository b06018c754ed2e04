/*
 * Shows the list of server records and handles a choice: picking one broadcasts it with a change
 * action and closes the screen, after an ad flow when a connection is active. Records come from
 * the shared repository. A cached list is reordered so the current server comes first, and an
 * empty list is fetched and then filled in. The isMenuEntry extra, read from the host activity's
 * intent, makes exits skip the ad and makes loading open either a disconnect prompt or the
 * empty-list dialog straight away. Several paths broadcast the finish action that MenuFragment
 * listens for, and canFinish lets the back-with-ad flow run at most once.
 */
package com.fenbetia.explore.view.fragment

import adapter.RecordAdapter
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.datas.Record
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import databinding.FragmentServiceBinding
import dialog.EmptyListDialog
import dialog.ServerSwitchDialog

class ServiceFragment : BaseFragment() {

    private var binding: FragmentServiceBinding? = null
    private var adapter: RecordAdapter? = null
    /**
     * True when opened through MenuFragment's service button; it is set in onViewCreated, before
     * any click or back handler can read it.
     */
    private var isMenuEntry = false
    /**
     * One-shot latch: the first call to checkAdThenFinish clears it, so later back presses or taps
     * are ignored.
     */
    private var canFinish = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentServiceBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentServiceBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Compared with true because the activity or intent may be null, in which case the flag
        // stays false.
        isMenuEntry = activity?.intent?.getBooleanExtra("isMenuEntry", false) == true

        // Back mirrors onBackClick: a menu entry closes directly, and any other entry goes through
        // the ad check.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    ToolBox.log("1 mmm")
                    if (isMenuEntry) {
                        activity?.finish()
                    } else {
                        checkAdThenFinish()
                    }
                }
            }
        )

        // setupRecycler has to run before loadRecords, because loadRecords pushes items into the
        // adapter that setupRecycler creates; with a null adapter the ?. calls would drop the
        // list.
        bindClickListeners()
        setupRecycler()
        loadRecords()
    }

    private fun bindClickListeners() {
        binding?.btnBack?.setOnClickListener { onBackClick(it) }
        binding?.btnAction?.setOnClickListener { onActionButtonClick(it) }
    }

    private fun onBackClick(view: View) {
        if (isMenuEntry) {
            activity?.finish()
        } else {
            checkAdThenFinish()
        }
    }

    private fun onActionButtonClick(view: View) {
        // A connected user must confirm a disconnect first; otherwise the empty-list dialog is
        // shown directly.
        if (VPNConnectManager.getInstance().isConnected()) {
            showDisconnectConfirm()
        } else {
            showEmptyListDialog()
        }
    }

    private fun showDisconnectConfirm() {
        context?.let {
            val dialog = ServerSwitchDialog(it)
            dialog.setMessage("Disconnect first to test speed?")
            dialog.setListener(object : ServerSwitchDialog.Listener {
                // Order on confirm: tell other screens to finish, broadcast the stop action, then
                // show the empty-list dialog, which returns early if the repository list is empty.
                override fun onConfirm() {
                    sendFinishActivityBroadcast()
                    val disconnectIntent = Intent().apply {
                        action = "ex.explore.openvpn.VPN_Stop"
                    }
                    activity?.sendBroadcast(disconnectIntent)
                    showEmptyListDialog()
                }

                override fun onCancel() {}
            })
            dialog.show()
        }
    }

    private fun loadRecords() {
        val records = ExploreNet.getInstance().vpnRepository?.records
        // Only a non-null empty list triggers a fetch; a null repository or null list falls to the
        // else branch and yields an empty ordered list.
        if (records != null && records.isEmpty()) {
            // Nothing cached yet: fetch and fill the list once loaded
            ExploreNet.getInstance().vpnRepository?.fetchRecords {
                adapter?.setSelectedIndex(0)
                adapter?.setItems(ExploreNet.getInstance().vpnRepository?.records)
            }
        } else {
            val firstRecord = ExploreNet.getInstance().vpnRepository?.firstRecord
            val ordered = ArrayList<Record>()
            if (records != null) {
                // The server matching the current record goes to the top
                for (r in records.toList()) {
                    // Without a first record the target falls back to the code us. Example:
                    // records A, B, C with B matching become B, A, C; if two records match, the
                    // later one ends up first.
                    val targetEn = firstRecord?.designationEn ?: "us"
                    if (TextUtils.equals(targetEn, r.designationEn)) {
                        ordered.add(0, r)
                    } else {
                        ordered.add(r)
                    }
                }
            }
            // Index 0 is selected in both branches; in the cached branch that is the matched
            // record.
            adapter?.setSelectedIndex(0)
            adapter?.setItems(ordered)
        }

        // Opening from the menu goes straight to whatever the action button would do.
        if (isMenuEntry) {
            if (VPNConnectManager.getInstance().isConnected()) {
                showDisconnectConfirm()
            } else {
                showEmptyListDialog()
            }
        }
    }

    private fun setupRecycler() {
        adapter = RecordAdapter(requireContext())
        // The loaded flag comes from the repository, and the empty-list dialog sets it to true
        // when it is dismissed.
        adapter!!.setLoaded(ExploreNet.getInstance().vpnRepository?.loaded ?: false)
        adapter?.setOnRecordClickListener(object : RecordAdapter.OnRecordClickListener {
            override fun onRecordClick(bean: Record, position: Int) {
                // The finish broadcast is sent before branching, so every record tap closes
                // screens that listen for it, including the menu's activity.
                sendFinishActivityBroadcast()
                // When connected, the change broadcast waits for the ad flow; when disconnected,
                // the record is broadcast and the activity finishes at once.
                if (VPNConnectManager.getInstance().isConnected()) {
                    selectServerWithAdFlow(bean)
                } else {
                    val intent = Intent().apply {
                        action = "ex.explore.openvpn.VPN_Changer"
                        putExtra("Record", bean)
                    }
                    activity?.sendBroadcast(intent)
                    activity?.finish()
                }
            }
        })
        binding?.recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView?.adapter = adapter
    }

    private fun checkAdThenFinish() {
        if (!canFinish) return
        canFinish = false
        val adsCacheManager = ExploreNet.getInstance().adsCacheManager
        // Example: when this screen was not opened from the menu and an ad is allowed for the
        // service type, the first back press starts the ad flow and any later press returns
        // because canFinish is now false.
        if (adsCacheManager != null && adsCacheManager.canShowForType("service")) {
            showAdThenFinish()
        } else {
            activity?.finish()
        }
    }

    private fun selectServerWithAdFlow(record: Record) {
        activity?.let {
            val adsCacheManager = ExploreNet.getInstance().adsCacheManager
            adsCacheManager?.showCool(
                it,
                VPNConnectManager.getInstance().isConnected(),
                AdsPlace.I_HOME,
                object : AdsCallback {
                    override fun onCool(adsHandlerStatus: AdsHandlerStatus, loader: AdLoader2?) {
                        // ADS_SHOW and ADS_FAIL both send the chosen record and finish, and
                        // ADS_SHOW then displays the loaded ad; any other status does nothing, so
                        // the record is not sent.
                        when (adsHandlerStatus) {
                            AdsHandlerStatus.ADS_SHOW -> {
                                sendRecordAndFinish(record)
                                activity?.let { act ->
                                    loader?.showLoadedAd(act)
                                }
                            }
                            AdsHandlerStatus.ADS_FAIL -> sendRecordAndFinish(record)
                            else -> {}
                        }
                    }
                }
            )
        }
    }

    private fun showAdThenFinish() {
        activity?.let {
            val adsCacheManager = ExploreNet.getInstance().adsCacheManager
            adsCacheManager?.showCool(
                it,
                VPNConnectManager.getInstance().isConnected(),
                AdsPlace.I_HOME,
                object : AdsCallback {
                    override fun onCool(adsHandlerStatus: AdsHandlerStatus, loader: AdLoader2?) {
                        // Unlike selectServerWithAdFlow, every status finishes the activity, and
                        // only ADS_SHOW also displays the loaded ad.
                        activity?.finish()
                        if (adsHandlerStatus == AdsHandlerStatus.ADS_SHOW) {
                            activity?.let { act ->
                                loader?.showLoadedAd(act)
                            }
                        }
                    }
                }
            )
        }
    }

    private fun sendRecordAndFinish(record: Record) {
        // Same change broadcast as the disconnected tap path in setupRecycler, followed by closing
        // this screen.
        val intent = Intent().apply {
            action = "ex.explore.openvpn.VPN_Changer"
            putExtra("Record", record)
        }
        activity?.sendBroadcast(intent)
        activity?.finish()
    }

    /**
     * MenuFragment's receiver picks this up and finishes its own activity.
     */
    private fun sendFinishActivityBroadcast() {
        val intent = Intent().apply {
            action = "ex.explore.openvpn.FINISH_ACTIVITY"
        }
        activity?.sendBroadcast(intent)
    }

    private fun showEmptyListDialog() {
        val records = ExploreNet.getInstance().vpnRepository?.records
        // Returns while the repository list is non-null and empty; a null list still shows the
        // dialog.
        if (records != null && records.isEmpty()) return
        context?.let {
            val dialog = EmptyListDialog(it)
            // On dismiss the dialog is released and the loaded state is stored in both the adapter
            // and the repository, so the adapter starts as loaded on a later visit; the full
            // refresh redraws every row with that state.
            dialog.setOnDismissListener {
                dialog.release()
                adapter?.setLoaded(true)
                ExploreNet.getInstance().vpnRepository?.loaded = true
                adapter?.notifyDataSetChanged()
            }
            dialog.show()
        }
    }
}
