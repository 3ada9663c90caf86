/*
 * Shows a full-screen dialog for picking a ship from the locally stored ships and hands the pick
 * back to the calling activity. initData reads the option and activity types from the arguments
 * and opens the database helper. initViews needs both, so initData must run first. initViews then
 * loads ships for the project option, builds the adapter and wires back navigation and the search
 * box. Typing filters the adapter, and a click is forwarded to ActivityCabinList when that is the
 * caller before the dialog hides.
 */
package com.ralviria.ssit_android.controllers.commonViews

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseDialogFragment
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Ship

import io.realm.RealmObject

class DialogFragmentOptionSelection : BaseDialogFragment(), RecyclerViewClickListener<Any> {

    /**
     * Decides who is told about a click; only CommonConstants.ACTIVITY_CABIN_LIST gets a callback,
     * and it stays 0 when no arguments bundle is given.
     */
    private var activityType = 0

    /**
     * Only CommonConstants.OPTION_TYPE_PROJECT loads a list; any other value loads nothing and
     * sets no title.
     */
    private var optionType = 0

    // Views
    private lateinit var adapterOption: AdapterOption<*>
    private var rvItems: RecyclerView? = null
    private var toolbar: Toolbar? = null
    private var etSearch: EditText? = null

    /**
     * Opened in initData from the application context; initViews reads every Ship through it.
     */
    private lateinit var dbTransaction: SyncDBTransaction<RealmObject>
    /**
     * This same list object goes to the adapter, so its contents are what the dialog shows.
     */
    private lateinit var shipList: MutableList<Ship>

    private lateinit var statusList: MutableList<String>

    private var isWithAllSelection = true
    private var parentId: String? = null

    companion object {
        /**
         * Callers put DATA_KEY_OPTION_TYPE and DATA_KEY_ACTIVITY in the bundle, and initData reads
         * them.
         */
        fun createInstance(data: Bundle?): DialogFragmentOptionSelection {
            val dialog = DialogFragmentOptionSelection()
            dialog.arguments = data
            return dialog
        }
    }

    override fun initMain() {
        setLayoutId(R.layout.dialog_fragment_option_selection)
    }

    /**
     * With a null bundle both types stay 0; a bundle without the option key falls back to
     * OPTION_TYPE_PROJECT.
     */
    override fun initData(bundle: Bundle?) {
        shipList = ArrayList()
        statusList = ArrayList()

        // Throws if the fragment is not attached to an activity.
        val context = activity!!.applicationContext
        dbTransaction = SyncDBTransaction(context)

        if (bundle != null) {
            optionType = bundle.getInt(CommonConstants.DATA_KEY_OPTION_TYPE, CommonConstants.OPTION_TYPE_PROJECT)
            activityType = bundle.getInt(CommonConstants.DATA_KEY_ACTIVITY)
        }
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        setViewToAnimate(view.findViewById(R.id.rlParent))
        setAnimationEnter(R.anim.anim_slide_in_right)
        setAnimationExit(R.anim.anim_slide_out_right)
        rvItems = view.findViewById(R.id.rvItems)
        toolbar = view.findViewById(R.id.tbMain)
        etSearch = view.findViewById(R.id.etSearch)

        if (optionType == CommonConstants.OPTION_TYPE_PROJECT) {
            val ships = dbTransaction.getAll(Ship::class.java) as Collection<Ship>
            if (ships != null) {
                // The result of copyRealmList, not the getAll collection, is what fills shipList.
                val filteredShips = dbTransaction.copyRealmList(ships as List<Ship>) as Collection<Ship>
                shipList.addAll(filteredShips)
            }

            toolbar!!.title = getString(R.string.select_ship)
            initRecyclerView(shipList)
        }

        initToolbarListener()
        initSearchListener()
    }

    private fun initSearchListener() {
        etSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each change sends the whole current text to the adapter's filter, so deleting
            // characters widens the list again.
            override fun onTextChanged(search: CharSequence, start: Int, before: Int, count: Int) {
                adapterOption.filter(search.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun handleCommonAPI(requestCode: Int) {

    }

    override fun handleRefreshToken() {

    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun isCustomDialog(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return super.onOptionsItemSelected(item)
    }

    private fun initToolbarListener() {
        toolbar!!.setNavigationIcon(R.drawable.ic_back_dark)
        // The back arrow closes the dialog through hideParent without picking anything.
        toolbar!!.setNavigationOnClickListener { hideParent() }
    }

    private fun initRecyclerView(list: MutableList<Ship>) {
        val layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false)
        // Passing this fragment as listener routes item clicks back to onRecyclerItemClick.
        adapterOption = AdapterOption(activity!!, list, this)

        rvItems!!.layoutManager = layoutManager
        rvItems!!.adapter = adapterOption
        rvItems!!.setHasFixedSize(true)
    }

    override fun onRecyclerItemClick(position: Int, obj: Any) {
        // The host is cast to ActivityCabinList only for this activity type; any other type just
        // hides the dialog.
        if (activityType == CommonConstants.ACTIVITY_CABIN_LIST) {
            val activity = activity as ActivityCabinList
            activity.onRecyclerItemClick(0, obj)
        }

        hideParent()
    }

}
