/*
 * Shows the about screen from a view binding and closes the whole activity, not just the fragment,
 * when the user presses back or the close button. The lifecycle callbacks only log their own
 * names, and the status bar is made transparent once the activity exists.
 */
package com.fenbetia.explore.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.fenbetia.explore.toolbox.ToolBox
import databinding.AboutBinding

class AboutFragment : Fragment() {

    /**
     * Set in onCreateView; every use is null-safe, so calls made before the view exists do
     * nothing.
     */
    private var binding: AboutBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AboutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        ToolBox.log("onDestroy " + AboutFragment::class.java.simpleName)
    }

    override fun onPause() {
        super.onPause()
        ToolBox.log("onPause " + AboutFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        ToolBox.log("onResume " + AboutFragment::class.java.simpleName)
    }

    override fun onStart() {
        super.onStart()
        ToolBox.log("onStart " + AboutFragment::class.java.simpleName)
    }

    override fun onStop() {
        super.onStop()
        ToolBox.log("onStop " + AboutFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback is removed with the view; it always consumes
        // back and finishes the activity instead of popping the nav stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ToolBox.log("1 mmm")
                activity?.finish()
            }
        })
        binding?.btnClose?.setOnClickListener { onCloseClick(it) }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ImmersionBar applies the transparent status bar only after init() runs.
        ImmersionBar.with(this, false).apply {
            transparentStatusBar()
            init()
        }
    }
    private fun onCloseClick(view: View) {
        activity?.finish()
    }
}
