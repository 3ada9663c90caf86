/*
 * Stand-in, written by hand, for the view properties that the Kotlin Android Extensions plugin
 * generated from layout/activity_login.xml; the plugin doesn't run under Maven.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralviria.ssit_android.R

val Activity.etEmail: EditText get() = findViewById(R.id.etEmail)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.btnLogin: Button get() = findViewById(R.id.btnLogin)
val Activity.tvLoaderLabel: TextView get() = findViewById(R.id.tvLoaderLabel)
val Activity.llLoaderContainer: LinearLayout get() = findViewById(R.id.llLoaderContainer)
