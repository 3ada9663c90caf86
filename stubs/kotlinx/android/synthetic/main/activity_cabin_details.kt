/*
 * Stand-in, written by hand, for the view properties that the Kotlin Android Extensions plugin
 * generated from layout/activity_cabin_details.xml; the plugin doesn't run under Maven.
 */
package kotlinx.android.synthetic.main.activity_cabin_details

import android.app.Activity
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.ralviria.ssit_android.R

val Activity.tvCabinNumber: TextView get() = findViewById(R.id.tvCabinNumber)
val Activity.tvProject: TextView get() = findViewById(R.id.tvProject)
val Activity.tvPercentage: TextView get() = findViewById(R.id.tvPercentage)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.rvInspection: RecyclerView get() = findViewById(R.id.rvInspection)
val Activity.fabAdd: FloatingActionButton get() = findViewById(R.id.fabAdd)
