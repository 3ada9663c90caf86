/*
 * Realm-stored attachment record that Gson fills from JSON, with id as primary key. isDeleted and
 * isSync are local flags with no JSON name.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Attachment : RealmObject() {
    @PrimaryKey
    @SerializedName("id")
    var id: String?=null
    @SerializedName("parent_id")
    var parentId: String?=null
    @SerializedName("filename")
    var filename: String?=null
    @SerializedName("filename_path")
    var filenamePath: String?=null
    @SerializedName("type")
    var type: String?=null
    @SerializedName("uploaded_by")
    var uploadedBy: String?=null
    @SerializedName("date_added")
    var dateAdded: String?=null
    var isDeleted: Boolean=false
    var isSync: Boolean = false

    /**
     * Runs on each construction, so objects built this way start with isSync true despite the
     * false initializer.
     */
    init {
        isSync = true
    }
}
