/*
 * Hosts the navigation graph and chooses which fragment it opens first from the string extra
 * "type".
 */
package com.fenbetia.explore.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import com.fenbetia.explore.R

class ExploreActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_explore)
        // A missing extra becomes an empty string, which falls to the else branch and opens
        // homeFragment.
        val type = intent.getStringExtra("type") ?: ""
        val navController = Navigation.findNavController(this, R.id.home_nav)
        val graph = navController.navInflater.inflate(R.navigation.navigation_home_fragmeng)
        // For example, type "maps" starts at mapFragment; the start is set on the inflated graph
        // before setGraph, so the chosen fragment is the first one shown.
        graph.setStartDestination(
            when (type) {
                "result" -> R.id.resultFragment
                "fail" -> R.id.failFragment
                "about" -> R.id.aboutFragment
                "service" -> R.id.serviceFragment
                "maps" -> R.id.mapFragment
                "menu" -> R.id.menuFragment
                else -> R.id.homeFragment
            }
        )

        navController.setGraph(graph, Bundle())
    }
}
