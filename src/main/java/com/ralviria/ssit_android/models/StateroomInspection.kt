/*
 * Realm-stored inspection result for one list, section and column, which Gson fills from JSON and
 * toJSON turns back into a smaller payload.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

open class StateroomInspection : RealmObject() {

    @SerializedName("col_id")
    var colId: String? = null

    @SerializedName("col_name")
    var colName: String? = null

    @SerializedName("created_date")
    var createdDate: String? = null

    @SerializedName("id")
    @PrimaryKey
    var id: String? = null

    @SerializedName("listid")
    var listid: String? = null

    @SerializedName("modified_date")
    var modifiedDate: String? = null

    @SerializedName("section_id")
    var sectionId: String? = null

    @SerializedName("section_name")
    var sectionName: String? = null

    @SerializedName("shipcode")
    var shipcode: String? = null

    @SerializedName("status_id")
    var statusId: String? = null

    @SerializedName("status_txt")
    var statusTxt: String? = null

    @SerializedName("tag")
    var tag: String? = null

    var isSync : Boolean = true

    /**
     * Builds a four-key object with key names of its own: status from statusTxt, sectionid from
     * sectionId, columnid from colId; ids, dates, names and statusId are left out.
     */
    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // Putting a null value removes the key, so a null field is absent from the result
            // rather than JSON null.
            jsonObject.put("status", statusTxt)
            jsonObject.put("listid", listid)
            jsonObject.put("sectionid", sectionId)
            jsonObject.put("columnid", colId)
        } catch (e: JSONException) {
            // A failed put is only printed, and the object is still returned with the keys added
            // before it.
            e.printStackTrace()
        }
        return jsonObject
    }
}
