/*
 * Realm-stored section record filled from JSON, with id as primary key.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Section : RealmObject() {
    @PrimaryKey
    @SerializedName("id")
    var id: String?=null
    @SerializedName("class_name")
    var className: String?=null
    @SerializedName("col_name")
    var colName: String?=null
    @SerializedName("col_num")
    var colNum: String?=null
    @SerializedName("icons")
    var icons: String?=null
    /**
     * Kept as a string, unlike the Boolean flag in Attachment; colNum is also a string.
     */
    @SerializedName("is_deleted")
    var isDeleted: String?=null
}
