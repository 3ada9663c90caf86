/*
 * Builds InspectionData payloads from Realm records that are not yet synced: one list from
 * stateroom inspections and one from stateroom comments. Each function first checks that the
 * application singleton exists. It then asks SyncDBTransaction for the unsynced objects of one
 * model class and copies a few fields into a fresh InspectionData for each one. Fields that are
 * not copied keep their defaults.
 */
package com.ralviria.ssit_android.helpers

import android.content.Context
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.InspectionData
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import io.realm.RealmObject

object BulkHelper {

    fun formatBulkInspections(context:Context) : MutableList<InspectionData>
    {
            when {
                // Throws before any database access when the application singleton is not yet set.
                ApplicationClass.instance == null -> throw NullPointerException()
            }

            val syncDBTransaction = SyncDBTransaction<RealmObject>(context)

            // The cast assumes getUnsyncObjects returns objects of the requested class; an empty
            // collection yields an empty list.
            val unSyncedInspections = syncDBTransaction.getUnsyncObjects(StateroomInspection::class.java) as Collection<StateroomInspection>

            val inspections  = mutableListOf<InspectionData>()

            // The result keeps the iteration order of the returned collection, one payload per
            // record.
            for (inspection in unSyncedInspections) {
                val inspectionData = InspectionData()
                inspectionData.statusTxt = inspection.statusTxt
                inspectionData.listid = inspection.listid
                inspectionData.sectionId = inspection.sectionId
                inspectionData.colId = inspection.colId
                inspections.add(inspectionData)
            }
            return inspections
    }

    fun formatBulkStateroomComments(context:Context) : MutableList<InspectionData>
    {
            when {
                ApplicationClass.instance == null -> throw NullPointerException()
            }

            val syncDBTransaction = SyncDBTransaction<RealmObject>(context)

            val unSyncedStateroomComment = syncDBTransaction.getUnsyncObjects(StateroomComment::class.java) as Collection<StateroomComment>

            val inspections  = mutableListOf<InspectionData>()

            for (stateroomComment in unSyncedStateroomComment) {

                // Comment payloads carry comments, listid and colId only, with no statusTxt or
                // sectionId.
                val inspectionData = InspectionData()
                inspectionData.comments = stateroomComment.comments
                inspectionData.listid = stateroomComment.listid
                inspectionData.colId = stateroomComment.colId
                inspections.add(inspectionData)

            }

        return inspections
    }

}
