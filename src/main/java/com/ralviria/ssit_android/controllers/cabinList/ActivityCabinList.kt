/*
 * Shows the staterooms of one selected ship as a searchable list, with a navigation drawer for
 * sync, logout and ship selection, and status counts with a progress bar. Each resume checks
 * permissions. If a ship id is already stored, it reloads the staterooms from the local Realm
 * store, refreshes the counts and starts the sync service. Otherwise it runs a chain of Volley
 * downloads (ships, status, sections, section columns) that ends in the project picker. Picking a
 * ship starts a second chain (staterooms, grouping values, comments). Every download is written to
 * Realm through SyncDBTransaction, and the list and counts are always read back from there, never
 * from the responses.
 */
package com.ralviria.ssit_android.controllers.cabinList

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.RequestQueue
import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.api.CommonAPI
import com.ralviria.ssit_android.api.ShipShapeAPI
import com.ralviria.ssit_android.bases.BaseActivity
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinDetails.ActivityCabinDetails
import com.ralviria.ssit_android.controllers.commonViews.DialogFragmentOptionSelection
import com.ralviria.ssit_android.customviews.CustomTextViewBold
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.helpers.PermissionHelper
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.SectionColumn
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.models.User
import com.ralviria.ssit_android.receivers.ConnectivityReceiver
import com.ralviria.ssit_android.services.DashboardAPIRequestService

import io.realm.RealmObject

import kotlin.math.roundToInt

/**
 * Receives clicks from the cabin adapter and from whatever sends a Ship. A Stateroom opens its
 * details, and a Ship becomes the selected ship.
 */
class ActivityCabinList : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, RecyclerViewClickListener<Any> {

    /**
     * Must match the check in onRequestPermissionsResult, or denied permissions would never bring
     * up the retry dialog.
     */
    private val REQUEST_CODE_PERMISSIONS = 2001
    /**
     * Storage and camera are requested together, so one denial among the three counts as a denial
     * for the whole screen.
     */
    private var PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    private lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var applicationClass: ApplicationClass
    private lateinit var requestQueue: RequestQueue
    /**
     * Owned by this activity but shared with the adapter by reference, so it is refilled in place
     * rather than replaced.
     */
    private lateinit var cabinList: MutableList<Stateroom>
    /**
     * These three lists hold the current unsynced rows; hasToBeSynced refills them, and onResume
     * shows their sizes in the drawer.
     */
    private lateinit var stateroomInspectionList: MutableList<StateroomInspection>
    private lateinit var stateroomCommentList: MutableList<StateroomComment>
    private lateinit var attachmentList: MutableList<Attachment>
    private lateinit var errorResponseHandler: ErrorResponseHandler
    private lateinit var syncDBTransaction: SyncDBTransaction<RealmObject>
    private lateinit var adapterCabin: AdapterCabin<Stateroom>
    /**
     * Left unset until checkPermission finds a stored ship id or a Ship is clicked; methods that
     * read it must not run before then.
     */
    private lateinit var selectedShip: Ship
    private var searchText: String = ""
    private lateinit var user: User
    private lateinit var ivClose: ImageView
    private lateinit var tvActionItem: TextView
    private lateinit var tvCommentItem: TextView
    private lateinit var tvAttachmentItem: TextView

    override fun initData(data: Intent) {
        // Assumes the application singleton already exists; the !! throws if it is null.
        applicationClass = ApplicationClass.instance!!
        syncDBTransaction = SyncDBTransaction(applicationContext)
        requestQueue = applicationClass.getRequestQueue()
        errorResponseHandler = ErrorResponseHandler(this)
        cabinList = mutableListOf()
        stateroomInspectionList = mutableListOf()
        stateroomCommentList = mutableListOf()
        attachmentList = mutableListOf()

        // Expects a User row to be stored already, because setViews reads its name and email from
        // it.
        user = syncDBTransaction.getFirstObject(User::class.java) as User
    }

    override fun initViews() {
        navigationView = findViewById(R.id.nav_view)
        ivClose = navigationView.getHeaderView(0).findViewById(R.id.ivClose)
        drawerLayout = findViewById(R.id.drawer_layout)

        // Listeners need ivClose and drawerLayout, found above. setViews comes last because it
        // reads the menu items the drawer already holds.
        initListeners()
        initDrawer()
        initActionBar()
        initCabinRecyclerView()

        setViews()
    }

    private fun setViews() {
        // Each of the three sync menu items has a TextView as its action view, used as a counter
        // badge. It starts empty, and onResume fills in the counts.
        tvActionItem = MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.navActionItemSync)) as TextView
        tvActionItem.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        tvActionItem.gravity = Gravity.CENTER_VERTICAL
        tvActionItem.text = ""

        tvAttachmentItem = MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.navAttachment)) as TextView
        tvAttachmentItem.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        tvAttachmentItem.gravity = Gravity.CENTER_VERTICAL
        tvAttachmentItem.text = ""

        tvCommentItem = MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.navCommentItemSync)) as TextView
        tvCommentItem.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        tvCommentItem.gravity = Gravity.CENTER_VERTICAL
        tvCommentItem.text = ""

        // Builds the build label from two string resources and fixed values, then upper-cases the
        // whole string.
        findViewById<TextView>(R.id.tvBuildVersion).text = String.format("%s %s %s %s", getString(R.string.build), 1, getString(R.string.version), "1.0.0").toUpperCase()
        findViewById<TextView>(R.id.tvUsername).text = String.format("%s %s", user.firstName, user.lastName)
        findViewById<TextView>(R.id.tvEmail).text = user.email
    }

    private fun initDrawer() {
        // The toggle ties the toolbar's home button to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, findViewById(R.id.drawer_layout), findViewById(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.setDrawerListener(toggle)
        toggle.syncState()
    }

    private fun initCabinRecyclerView() {
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the same cabinList instance, so loadLocalStateroomList must notify it
        // after each in-place refill.
        adapterCabin = AdapterCabin(application, cabinList, this)

        findViewById<RecyclerView>(R.id.rvCabin).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvCabin).adapter = adapterCabin
        findViewById<RecyclerView>(R.id.rvCabin).setHasFixedSize(true)
    }

    private fun initListeners() {
        // These clicks go to this activity's onClick, which switches on the view id.
        ivClose.setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        findViewById<CustomTextViewBold>(R.id.tvProject).setOnClickListener(this)

        // Every drawer item takes the same path: it re-queries the unsynced rows, and it starts
        // the sync service only if at least one exists.
        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                //check all unsync data: inspections, comments, attachments

                if (hasToBeSynced()) {
                    showMessage(getString(R.string.sync_syncing))
                    requestViaService()
                }
                else
                    showMessage(getString(R.string.sync_error_no_item_to_sync))

                item.setChecked(true)
                drawerLayout.closeDrawers()
                return true
            }}
        )
    }

    private fun initActionBar() {
        // Inflating into the toolbar here is what onCreateOptionsMenu relies on when it looks up
        // the search item on the toolbar's own menu.
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.activity_cabin_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
    }

    private fun setInspectionCount() {
        // Each count is one query on inspection status for the current ship id, and the size of
        // the result is shown as an integer.
        findViewById<CustomTextViewBold>(R.id.tvGood).text = String.format("%d", syncDBTransaction.getInspectionList(StateroomInspection::class.java, "statusId", CommonConstants.KEY_STATUS_GOOD, applicationClass.shipId!!).size)
        findViewById<CustomTextViewBold>(R.id.tvPoor).text = String.format("%d", syncDBTransaction.getInspectionList(StateroomInspection::class.java, "statusId", CommonConstants.KEY_STATUS_POOR, applicationClass.shipId!!).size)
        findViewById<CustomTextViewBold>(R.id.tvFair).text = String.format("%d", syncDBTransaction.getInspectionList(StateroomInspection::class.java, "statusId", CommonConstants.KEY_STATUS_FAIR, applicationClass.shipId!!).size)

        // Progress reuses the good-status query, so it has to run after selectedShip is set.
        setInspectionProgress()
    }

    /**
     *  Progress of the cabins in percent: good inspections divided by the total
     *  items to be rated, which is the section columns times the staterooms of the ship.
     */
    private fun setInspectionProgress() {
        // The empty string is passed as the sectionId filter value; the list size is the number of
        // inspection items each stateroom gets.
        val inspectionItemList = syncDBTransaction.getSectionColumnList(SectionColumn::class.java, "sectionId", "") as Collection<SectionColumn>

        val inspectionItems = inspectionItemList.size
        val cabinSize = (syncDBTransaction.getDynamicRealmListObject(Stateroom::class.java, "ship", selectedShip.shipcode!!) as Collection<Stateroom>).size
        // Converted to Double so that the later division is floating-point. With Int values, 75 /
        // 300 would truncate to 0.
        val itemMustBeRated = inspectionItems.toDouble() * cabinSize

        // Example: 12 section columns and 25 staterooms give 300 items; 75 good inspections give
        // 75 / 300 * 100 = 25.0, so the bar shows 25.
        val result = syncDBTransaction.getInspectionList(StateroomInspection::class.java, "statusId", CommonConstants.KEY_STATUS_GOOD, applicationClass.shipId!!).size

        // nothing to rate yet: no progress
        val total = if (itemMustBeRated > 0) (result / itemMustBeRated) * 100 else 0.0
        findViewById<ProgressBar>(R.id.pbCabin).progress = total.roundToInt()
    }

    private fun initSearchListener(searchView: SearchView) {

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // The list is filtered again on every keystroke, and the latest text is kept in
                // searchText.
                adapterCabin.filter(newText)
                searchText = newText
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the SearchView's default handling.
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so with a ship selected the local reload, the count refresh and
        // the sync service start all repeat each time the screen comes back.
        checkPermission()

        // Called for its side effect of refilling the three unsynced lists; the Boolean result is
        // not needed here.
        hasToBeSynced()
        tvActionItem.text = stateroomInspectionList.size.toString()
        tvAttachmentItem.text = attachmentList.size.toString()
        tvCommentItem.text = stateroomCommentList.size.toString()
    }

    /**
     * Reloads the unsynced inspections, comments and attachments from Realm into their fields. It
     * returns true if any of them, or any attachment marked deleted, exists. Deleted attachments
     * make this true but do not appear in any drawer count.
     */
    private fun hasToBeSynced(): Boolean {
        var isSyncable = false

        stateroomInspectionList.clear()
        stateroomInspectionList.addAll(syncDBTransaction.getUnsyncObjects(StateroomInspection::class.java) as Collection<StateroomInspection>)
        if(stateroomInspectionList.size > 0)
            isSyncable = true
        stateroomCommentList.clear()
        stateroomCommentList.addAll(syncDBTransaction.getUnsyncObjects(StateroomComment::class.java) as Collection<StateroomComment>)
        if(stateroomCommentList.size > 0)
            isSyncable = true
        attachmentList.clear()
        attachmentList.addAll(syncDBTransaction.getUnsyncObjects(Attachment::class.java) as Collection<Attachment>)
        if(attachmentList.size > 0)
            isSyncable = true
        if((syncDBTransaction.getDeletedObjects(Attachment::class.java) as List<Attachment>).isNotEmpty())
            isSyncable = true

        return isSyncable
    }

    private fun requestViaService() {
        // With no connection nothing starts, even though the drawer listener has already shown the
        // syncing message.
        if(ConnectivityReceiver.isConnected()) {
            val intent = Intent(this, DashboardAPIRequestService::class.java)
            startService(intent)
        }
    }

    private fun handleSelectedShip(ship: Ship) {
        this.selectedShip = ship

        // Stores the ship in the application so that later resumes take the checkPermission path
        // for a known ship.
        this.applicationClass.saveShipId(selectedShip.shipname!!, selectedShip.shipcode!!)
        findViewById<CustomTextViewBold>(R.id.tvProject).text = selectedShip.shipcode
    }

    override fun onRecyclerItemClick(position: Int, `object`: Any) {
        // Any object that is neither a Stateroom nor a Ship is ignored.
        if(`object` is Stateroom)
            goToLineDetails(`object`.id!!)
        else if(`object` is Ship) {
            handleSelectedShip(`object`)
            // Starts the per-ship chain: staterooms, then grouping values, then comments and a
            // local reload.
            requestGetStateRoomList(selectedShip.shipcode!!)
        }
    }

    private fun goToLineDetails(id: String) {
        var intent = Intent(applicationContext, ActivityCabinDetails::class.java)
        // The extra key is a string literal, so the screen that reads it must use exactly
        // "key-id".
        intent.putExtra("key-id", id)
        startActivity(intent)
    }

    private fun showProjectSelection() {
        var bundle = Bundle()
        // Option type and calling activity are passed as ints, and the dialog fragment reads them
        // to know what to list and who asked.
        bundle.putInt(CommonConstants.DATA_KEY_OPTION_TYPE, CommonConstants.OPTION_TYPE_PROJECT)
        bundle.putInt(CommonConstants.DATA_KEY_ACTIVITY, CommonConstants.ACTIVITY_CABIN_LIST)
        showOption(bundle)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // No item ids are handled here; it only closes the drawer.
        when (item.itemId) {

        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        return true
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first; only a closed drawer lets it leave the
        // screen.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_cabin_list, menu)
        // The search view comes from the toolbar's menu filled in initActionBar, not from the menu
        // parameter inflated just above.
        val searchView = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch).actionView as SearchView

        (searchView.findViewById<View>(android.support.v7.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete).setTextColor(ContextCompat.getColor(applicationContext, R.color.grey_text))
        (searchView.findViewById<View>(android.support.v7.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete).setHintTextColor(ContextCompat.getColor(applicationContext, R.color.grey_300_50))
        // The query field's text and hint are recoloured through the appcompat id of its inner
        // text view before the listener is attached.
        initSearchListener(searchView)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onClick(view: View) {
        // Base handling runs first, then this screen's own ids.
        super.onClick(view)
        when(view.id) {
            R.id.ivClose -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }

            R.id.tvProject -> {
                showProjectSelection()
            }

            R.id.tvLogout -> {
                drawerLayout.closeDrawers()
                showLogoutDialog()
            }
        }
    }

    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.logout))
        builder.setMessage(getString(R.string.dashboard_logout_message))
        builder.setPositiveButton(getString(R.string.logout), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, int: Int) {
                // The local database is deleted before logout runs, so no stored data stays behind
                // for the next user.
                deleteDB()
                logout()
            } })
        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun showOption(bundle: Bundle) {
        DialogFragmentOptionSelection.createInstance(bundle ).show(supportFragmentManager, "create dialog")
    }

    private fun showPermissionDialog() {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle("Permission Denied")
        builder.setMessage("Permission needed to use the app.")
        builder.setPositiveButton("Retry", object: DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Retry re-runs checkPermission, which requests the missing permissions again.
                checkPermission()
            }
        })
        builder.setNegativeButton("Exit app", object: DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Exit finishes only this activity.
                finish()
            }
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == REQUEST_CODE_PERMISSIONS) {
            var isGranted = true
            // A single denied result is enough to show the dialog. An empty grantResults array
            // leaves isGranted true, so no dialog appears.
            for(result in grantResults) {
                if(result == PackageManager.PERMISSION_DENIED)
                    isGranted = false
            }
            if(!isGranted)
                showPermissionDialog()

        }
    }

    private fun checkPermission() {
        // Logs true when at least one permission is still missing.
        Log.i("TAG", PermissionHelper.hasPermissions(applicationContext, PERMISSIONS).not().toString())
        // Three outcomes: request the missing permissions; open the stored ship and sync; or, with
        // no ship stored, start the ship download chain.
        if(PermissionHelper.hasPermissions(applicationContext, PERMISSIONS).not()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        else if (applicationClass.shipId != null) {
            // The stored shipId is looked up as a shipcode to rebuild selectedShip. Everything
            // after this line reads selectedShip.
            selectedShip = syncDBTransaction.getDynamicRealmObject(Ship::class.java, "shipcode", applicationClass.shipId!!) as Ship
            findViewById<CustomTextViewBold>(R.id.tvProject).text = selectedShip.shipcode
            loadLocalStateroomList()
            setInspectionCount()
            // Sync starts only after the local list and counts are shown, so the screen fills in
            // first.
            requestViaService()
        }
        else
        requestGetShips()
    }

    override fun handleRefreshToken() {

    }

    override fun handleNotification(message: String) {

    }

    override fun handleCommonAPI(requestCode: Int) {

    }

    private fun showLoader(isVisible: Boolean, message: String) {
        findViewById<TextView>(R.id.tvLoaderLabel).text = message
        // The loader label is set even when hiding; callers pass an empty string then.
        findViewById<LinearLayout>(R.id.llLoaderContainer).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showMessage(message: String) {
        // The snackbar is anchored to the loader container and styled as white text on black.
        val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.llLoaderContainer), message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view

        snackBarView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.black))
        val textView = snackBarView.findViewById<View>(android.support.design.R.id.snackbar_text) as TextView
        textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))

        snackbar.show()
    }

    override fun onSuccess(requestCode: Int, `object`: Any) {
        super.onSuccess(requestCode, `object`)
        // The loader is hidden before the next request in the chain shows it again with its own
        // message.
        showLoader(false, "")
        when (requestCode) {
            // First chain: ships, status, sections, section columns, then the project picker. Each
            // step stores its list before requesting the next.
            APIRequestCode.CODE_GET_SHIP -> {
                handleListResponse(`object`)
                requestGetStatus()
            }

            APIRequestCode.CODE_GET_SECTIONS -> {
                handleListResponse(`object`)
                requestGetSectionColumns("")
            }

            APIRequestCode.CODE_GET_SECTION_COLUMNS -> {
                handleListResponse(`object`)
                showProjectSelection()
            }

            APIRequestCode.CODE_GET_STATUS -> {
                handleListResponse(`object`)
                requestGetSections()
            }

            APIRequestCode.CODE_GET_STATE_ROOM_LIST -> {
                handleListResponse(`object`)
                // Uses the ship id stored by handleSelectedShip, while onFailed uses
                // selectedShip.shipcode for the same step.
                requestGetStateRoomListGroupingValues(applicationClass.shipId!!, "")
            }

            APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES -> {
                handleListResponse(`object`)
                requestGetComments("")
                // The stateroom list is reloaded from Realm right after the grouping values are
                // stored, without waiting for the comments request.
                loadLocalStateroomList()
                setInspectionCount()
            }

            APIRequestCode.CODE_GET_COMMENTS -> {
                handleListResponse(`object`)
            }
        }
    }

    override fun onFailed(requestCode: Int, message: String) {
        super.onFailed(requestCode, message)
        showLoader(false, "")
        // A failed step moves on to the same next request as a success, so one failed download
        // does not stop the chain. Section columns and comments have no case here, so their
        // failures end the chain with only the loader hidden.
        when(requestCode) {
            APIRequestCode.CODE_GET_SHIP ->
                requestGetStatus()

            APIRequestCode.CODE_GET_SECTIONS ->
                requestGetSectionColumns("")

            APIRequestCode.CODE_GET_STATUS ->
                requestGetSections()

            APIRequestCode.CODE_GET_STATE_ROOM_LIST ->
                requestGetStateRoomListGroupingValues(selectedShip.shipcode!!, "")

            APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES -> {
                loadLocalStateroomList()
                requestGetComments("")
            }
        }
    }

    private fun handleListResponse(list: Any) {
        // Only the List type is checked at runtime; the elements are not checked against
        // RealmObject until SyncDBTransaction uses them.
        syncDBTransaction.add(list as List<RealmObject>)
    }

    private fun requestGetShips() {
        showLoader(true, "Downloading ships...")
        // The shared error handler is given this request's code before the request is queued.
        // Since it is one object, it always holds the code of the most recent request.
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SHIP
        var request = CommonAPI.getShips(APIRequestCode.CODE_GET_SHIP, this, errorResponseHandler)
        // Every request from this screen carries the same tag, so Volley's cancelAll can cancel
        // them all together.
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetSections() {
        showLoader(true, "Downloading sections...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SECTIONS
        var request = ShipShapeAPI.getSections(APIRequestCode.CODE_GET_SECTIONS, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetSectionColumns(section: String) {
        showLoader(true, "Downloading section column...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SECTION_COLUMNS
        var request = ShipShapeAPI.getSectionColumns(APIRequestCode.CODE_GET_SECTION_COLUMNS, section, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetStatus() {
        showLoader(true, "Downloading status...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_STATUS
        var request = ShipShapeAPI.getStatus(APIRequestCode.CODE_GET_STATUS, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetStateRoomList(shipCode: String) {
        showLoader(true, "Downloading staterooms...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_STATE_ROOM_LIST
        var request = ShipShapeAPI.getStateroomList(APIRequestCode.CODE_GET_STATE_ROOM_LIST, shipCode, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetStateRoomListGroupingValues(shipCode: String, section: String) {
        showLoader(true, "Downloading stateroom values...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES
        var request = ShipShapeAPI.getStateRoomGroupingListValues(APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES, shipCode, section, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun requestGetComments(listId: String) {
        showLoader(true, "Downloading comments...")
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_COMMENTS
        var request = ShipShapeAPI.getComments(APIRequestCode.CODE_GET_COMMENTS, listId, this, errorResponseHandler)
        request.setTag("CABIN-LIST-TAG")
        requestQueue.add(request)
    }

    private fun loadLocalStateroomList() {
        cabinList.clear()
        // Rows are matched on the "ship" field against the selected ship's code. The adapter's
        // copy is then reset so that later filtering starts from the full list.
        cabinList.addAll(syncDBTransaction.getDynamicRealmListObject(Stateroom::class.java, "ship", selectedShip.shipcode!!) as Collection<Stateroom>)
        adapterCabin.setItemsCopy(cabinList)
        adapterCabin.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        // Layout resource for this screen, used by the base activity.
        return R.layout.activity_cabin_list
    }
}
