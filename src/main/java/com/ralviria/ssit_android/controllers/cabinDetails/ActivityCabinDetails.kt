/*
 * Shows one stateroom's inspection checklist, grouped into section tabs, and lets the user record
 * statuses and add remarks. initData loads the ship, the stateroom and a synthetic "All" section
 * from the local database before initViews builds the toolbar, list and tabs. Choosing a tab
 * rebuilds the shared stateRoomInspectionList in place, pairing each column of the section with
 * its stored inspection or a fresh default one. Tapping an inspection that has a non-default
 * status writes it back as unsynced and refreshes the count shown in tvPercentage.
 */
package com.ralviria.ssit_android.controllers.cabinDetails

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View

import com.android.volley.RequestQueue
import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseActivity
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.constants.DatabaseConstants
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.helpers.DateHelper
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Section
import com.ralviria.ssit_android.models.SectionColumn
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.StateroomInspection

import io.realm.RealmObject

import kotlinx.android.synthetic.main.activity_cabin_details.*

import java.util.ArrayList

class ActivityCabinDetails : BaseActivity(), RecyclerViewClickListener<Any>, TabLayout.OnTabSelectedListener {
  // PROPERTIES
  private var itemCount                               = 1
  private lateinit var adapterInspectionItem          : AdapterInspectionItem<StateroomInspection>
  private lateinit var applicationClass               : ApplicationClass
  private lateinit var errorResponseHandler           : ErrorResponseHandler
  private lateinit var requestQueue                   : RequestQueue
  private lateinit var sectionList                    : MutableList<Section>
  private lateinit var sectionColumnList              : MutableList<SectionColumn>
  private lateinit var selectedSection                : Section
  private lateinit var selectedShip                   : Ship
  private lateinit var selectedStateroom              : Stateroom
  /**
   * The adapter keeps this exact list, so it is cleared and refilled in place rather than
   * reassigned.
   */
  private lateinit var stateRoomInspectionList        : MutableList<StateroomInspection>
  private lateinit var syncDBTransaction              : SyncDBTransaction<RealmObject>

  override fun getLayoutId(): Int { return R.layout.activity_cabin_details }

  override fun handleCommonAPI(requestCode: Int) {}

  override fun handleNotification(message: String) {}

  override fun handleRefreshToken() {}

  override fun initData(data: Intent) {
    // initData runs before initViews, which reads selectedStateroom, selectedShip and
    // selectedSection.
    this.applicationClass       = ApplicationClass.instance!!
    this.syncDBTransaction      = SyncDBTransaction<RealmObject>(this.applicationContext)
    this.requestQueue           = this.applicationClass.getRequestQueue()
    this.errorResponseHandler   = ErrorResponseHandler(this)
    this.sectionColumnList      = ArrayList()
    this.sectionList            = ArrayList()
    this.stateRoomInspectionList= ArrayList()

    if (this.applicationClass.shipId != null) {
      this.selectedShip         = this.syncDBTransaction.getDynamicRealmObject(Ship::class.java, "shipcode",
        this.applicationClass.shipId!!) as Ship
    }
    // The stateroom is looked up by the id passed under "key-id", the same key onClick later hands
    // to the remark dialog.
    this.selectedStateroom      = this.syncDBTransaction.getDynamicRealmObject(Stateroom::class.java, DatabaseConstants.KEY_ID, data.getStringExtra("key-id")!!) as Stateroom
    // The screen starts on the "All" section, matching tab 0 built in initTabLayoutItems.
    this.selectedSection        = this.addAllTabSection()
  }

    override fun initViews() {
      this.tvCabinNumber.text = this.selectedStateroom.stateroom
      this.tvProject.text = this.selectedShip.shipname
      this.initActionBar()
      // The adapter must exist before loadLocalColumnList calls notifyDataSetChanged on it.
      this.initInspectionRecyclerView()
      this.initListeners()
      this.initTabLayoutItems()
      this.loadLocalColumnList()
      this.setPercentage()
    }

  // IMPLEMENTED METHODS
  override fun onClick(v: View) {
    super.onClick(v)

    when(v.id) {
      R.id.fabAdd -> {
        val data = Bundle()
        // The remark dialog receives the stateroom id under the same "key-id" key this activity
        // was opened with.
        data.putString("key-id", this.selectedStateroom.id)
        this.showAddRemarkDialog(data)
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when(item.itemId) {
      android.R.id.home -> {
        this.onBackPressed()
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onRecyclerItemClick(position: Int, obj: Any) {
    val item = obj as StateroomInspection

    // Only inspections that already have a status are saved
    if (item.statusId!! != CommonConstants.KEY_STATUS_DEFAULT) {
      // Clearing isSync flags the record as not yet sent, and the ship code ties it to the current
      // ship before it is stored.
      item.isSync  = false
      item.shipcode= this.applicationClass.shipId
      this.syncDBTransaction.add(item)
      this.setPercentage()
    }
  }

  override fun onTabReselected(tab: TabLayout.Tab?) {}
  override fun onTabUnselected(tab: TabLayout.Tab?) {}
  override fun onTabSelected(tab: TabLayout.Tab?) {
    // Tab positions line up with sectionList indexes because initTabLayoutItems adds one tab per
    // entry in list order, with "All" at index 0.
    this.selectedSection = this.sectionList[tab!!.position]
    this.loadLocalColumnList()
  }

  // PRIVATE METHODS
  private fun initActionBar() {
    setSupportActionBar(this.toolbar)
    this.supportActionBar!!.setHomeButtonEnabled(true)
    this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    this.supportActionBar!!.title = this.selectedShip.shipcode
  }

  private fun initInspectionRecyclerView() {
    val linearLayoutManager = LinearLayoutManager(this.applicationContext, RecyclerView.VERTICAL, false)
    this.adapterInspectionItem = AdapterInspectionItem(this.application, stateRoomInspectionList, this)
    this.rvInspection.layoutManager = linearLayoutManager
    this.rvInspection.adapter = this.adapterInspectionItem
    this.rvInspection.setHasFixedSize(true)
  }

  private fun initListeners() {
    this.fabAdd.setOnClickListener(this)
  }

  private fun initTabLayoutItems() {
    this.sectionList.clear()
    this.sectionList.addAll(this.syncDBTransaction.getAll(Section::class.java) as List<Section>)
    // The synthetic "All" section is inserted first so it becomes the leftmost tab.
    this.sectionList.add(0, this.addAllTabSection())
    this.sectionList.forEach{this.tabs.addTab(this.tabs.newTab().setText(it.colName))}
    this.tabs.addOnTabSelectedListener(this)
  }

  private fun setPercentage() {
    // Queries stored inspections for this stateroom using the same section id that the "All" tab
    // section carries.
    val realmList = this.syncDBTransaction.getRoomValues(StateroomInspection::class.java,
      "listid",
      this.selectedStateroom.id!!,
      "sectionId",
      "") as Collection<StateroomInspection>

    // Displays only the number of records found followed by a space, not a ratio.
    this.tvPercentage.text = "%d ".format(realmList.size)
  }

  private fun addAllTabSection(): Section {
    val tmp  = Section()
    // This id is passed unchanged as the section filter when the "All" tab is selected.
    tmp.id = ""
    tmp.colName = this.getString(R.string.cabin_details_all)
    return tmp
  }

  private fun showAddRemarkDialog(data: Bundle) {
    DialogFragmentAddRemark.createInstance(data).show(this.supportFragmentManager, "create dialog")
  }

  private fun loadLocalColumnList() {
    this.sectionColumnList.clear()
    // Both lists are emptied first because generateColumnInspection only appends to them.
    this.stateRoomInspectionList.clear()
    this.generateColumnInspection()
  }

  private fun generateColumnInspection() {
    val columnInspectionList: MutableList <StateroomInspection>     = ArrayList()
    val tabInspectionList   : MutableList <StateroomInspection>     = ArrayList()
    val sectionId           : String  ?                             = this.selectedSection.id

    this.sectionColumnList.addAll(this.syncDBTransaction.getSectionColumnList(SectionColumn::class.java, "sectionId", sectionId!!) as List<SectionColumn>)
    tabInspectionList.addAll(this.syncDBTransaction.getRoomValues(
      StateroomInspection::class.java,
      "listid",
      this.selectedStateroom.id!!,
      "sectionId",
      this.selectedSection.id!!) as List<StateroomInspection>)
    // Matching works on copies, so removing entries from columnInspectionList leaves the queried
    // records untouched.
    columnInspectionList.addAll(this.syncDBTransaction.copyRealmList(tabInspectionList) as List<StateroomInspection>)

    // Use the stored inspection of each column, or create an empty one when none matches
    for (tmp in this.sectionColumnList) {
      // With no stored inspections left, every remaining column gets a new default item.
      if (columnInspectionList.isEmpty()) {
        this.createNewInspectionObject(tmp.sectionId!!, tmp.id!!, tmp.columnName!!)
      }
      else {
        var index = 0
        // Each column takes the first stored inspection with its colId, or a new item once the
        // scan reaches the end without a match; for columns A, B, C with stored inspections for A
        // and C, A is matched and removed, B is compared against the single remaining C, index
        // reaches 1, which equals the size, so a new B is created, then C is matched, giving A,
        // new B, C.
        for (value in columnInspectionList) {
          if (value.colId == tmp.id) {
            this.stateRoomInspectionList.add(value)
            // Removing the match inside the loop is followed at once by break, so iteration does
            // not continue over the modified list.
            columnInspectionList.remove(value)
            break
          }
          else {
            index++
            if (index == columnInspectionList.size) {
              this.createNewInspectionObject(tmp.sectionId!!, tmp.id!!, tmp.columnName!!)
            }
          }
        }
      }
    }
    // Stored inspections whose colId matched no column are still shown, appended after the
    // column-ordered items.
    this.stateRoomInspectionList.addAll(columnInspectionList)
    this.adapterInspectionItem.notifyDataSetChanged()
  }

  private fun createNewInspectionObject(sectionId: String, columnId: String, columnName: String) {
    val tmpInspection = StateroomInspection()
    // The id is the millisecond value followed by itemCount; if getMillisDate returned X and
    // itemCount were 3, the id would be X3.
    tmpInspection.id        = String.format("%s%s", DateHelper.getMillisDate(), itemCount)
    tmpInspection.sectionId = sectionId
    tmpInspection.colId     = columnId
    tmpInspection.colName   = columnName
    // The default status keeps this item out of the database until the user changes it, as checked
    // in onRecyclerItemClick.
    tmpInspection.statusId  = CommonConstants.KEY_STATUS_DEFAULT
    tmpInspection.listid    = this.selectedStateroom.id
    this.stateRoomInspectionList.add(tmpInspection)
    this.itemCount++
  }
}
