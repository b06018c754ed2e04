/*
 * Shows a failure screen whose title, message and visible buttons depend on the hosting activity's
 * "isFail" int extra. Once the view exists, it registers back handling and click listeners, then
 * resets the shared VPNConnectManager state. Every exit path finishes the hosting activity. The
 * two retry buttons first send one of two broadcast actions, so another component decides what
 * happens next.
 */
package com.fenbetia.explore.view.fragment.result

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import base.BaseFragment
import com.fenbetia.explore.R
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.view.ExploreActivity
import databinding.FragmentFailBinding

class FailFragment() : BaseFragment() {

    /**
     * Assigned in onCreateView and never cleared, so the nullable calls below do nothing only
     * before inflation.
     */
    private var binding: FragmentFailBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback goes away with the view. While it is active,
        // back finishes the whole activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    ToolBox.log("1 mmm")
                    activity?.finish()
                }
            })

        // A missing extra gives 0. Values other than 0, 1 or 2 match no branch, so the layout
        // keeps its inflated texts and visibilities.
        val topUpFailType = requireActivity().intent.getIntExtra("isFail", 0)
        binding?.run {
            when(topUpFailType){
                // Cases 0 and 1 differ only in the title string. Both show the QA icon and
                // tvFailNext and hide tvFailNextTo.
                0->{
                    tvFailTitle.setText(R.string.top_up_code_single)
                    tvFailContent.setText(R.string.top_up_f_content_empty)
                    imgFailQa.visibility = View.VISIBLE
                    tvFailNext.visibility = View.VISIBLE
                    tvFailNextTo.visibility = View.GONE
                }
                1->{
                    tvFailTitle.setText(R.string.top_up_code_too)
                    tvFailContent.setText(R.string.top_up_f_content_empty)
                    imgFailQa.visibility = View.VISIBLE
                    tvFailNext.visibility = View.VISIBLE
                    tvFailNextTo.visibility = View.GONE
                }
                // Case 2 reverses the buttons: only tvFailNextTo is shown, and it sends VPN_PRE
                // instead of VPN_RESTART.
                2->{
                    tvFailTitle.setText(R.string.top_up_code_single)
                    tvFailContent.setText(R.string.top_up_connect_two)
                    imgFailQa.visibility = View.GONE
                    tvFailNext.visibility = View.GONE
                    tvFailNextTo.visibility = View.VISIBLE
                }
            }
        }

        bindClicks()
        //状态改为停止
        VPNConnectManager.getInstance().resetState()
    }

    private fun bindClicks() {
        binding?.run {
            btnBack.setOnClickListener { activity?.finish() }
            imgFailQa.setOnClickListener {
                // Finishing after starting ExploreActivity with "type" = "service" means back from
                // there does not return to this screen.
                val intent = Intent(requireActivity(), ExploreActivity::class.java)
                intent.putExtra("type", "service")
                startActivity(intent)
                activity?.finish()
            }
            tvFailNext.setOnClickListener {
                // The intent carries only an action and no component, so any receiver registered
                // for VPN_RESTART gets it before this activity finishes.
                val intent = Intent()
                intent.action = "ex.explore.openvpn.VPN_RESTART"
                requireActivity().sendBroadcast(intent)

                activity?.finish()
            }
            tvFailNextTo.setOnClickListener {
                val intent = Intent()
                intent.action = "ex.explore.openvpn.VPN_PRE"
                requireActivity().sendBroadcast(intent)

                activity?.finish()
            }

        }
    }

}
