/*
 * Inspection row model that Gson fills from JSON and that can be passed between Android components
 * as a Parcelable. Every field is a nullable string, and writeToParcel and the Parcel constructor
 * handle them in one fixed order. Only comments has no JSON name.
 */
package com.ralviria.ssit_android.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class InspectionData() : Parcelable {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("listid")
    var listid: String? = null
    @SerializedName("section_id")
    var sectionId: String? = null
    @SerializedName("section_name")
    var sectionName: String? = null
    @SerializedName("col_id")
    var colId: String? = null
    @SerializedName("col_name")
    var colName: String? = null
    @SerializedName("status_id")
    var statusId: String? = null
    @SerializedName("status_txt")
    var statusTxt: String? = null
    @SerializedName("tag")
    var tag: String? = null
    @SerializedName("created_date")
    var createdDate: String? = null
    @SerializedName("modified_date")
    var modifiedDate: String? = null
    var comments: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one place but not the other shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        listid = parcel.readString()
        sectionId = parcel.readString()
        sectionName = parcel.readString()
        colId = parcel.readString()
        colName = parcel.readString()
        statusId = parcel.readString()
        statusTxt = parcel.readString()
        tag = parcel.readString()
        createdDate = parcel.readString()
        modifiedDate = parcel.readString()
        comments = parcel.readString()
    }

    /**
     * flags is unused; each field is written as a possibly null string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(listid)
        parcel.writeString(sectionId)
        parcel.writeString(sectionName)
        parcel.writeString(colId)
        parcel.writeString(colName)
        parcel.writeString(statusId)
        parcel.writeString(statusTxt)
        parcel.writeString(tag)
        parcel.writeString(createdDate)
        parcel.writeString(modifiedDate)
        parcel.writeString(comments)
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InspectionData> {
        override fun createFromParcel(parcel: Parcel): InspectionData {
            return InspectionData(parcel)
        }

        /**
         * The elements stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<InspectionData?> {
            return arrayOfNulls(size)
        }
    }
}
