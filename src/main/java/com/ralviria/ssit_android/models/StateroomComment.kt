/*
 * Realm-stored comment on a stateroom, filled from JSON by Gson and keyed by id; every field,
 * dates included, is kept as a raw string.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StateroomComment : RealmObject(){

    @SerializedName("col_id")
    var colId:String? = null

    @SerializedName("comments")
    var comments:String? = null

    @SerializedName("created_by")
    var createdBy:String? = null

    @SerializedName("created_date")
    var createdDate:String? = null

    @SerializedName("id")
    @PrimaryKey
    var id:String? = null

    @SerializedName("listid")
    var listid:String? = null

    @SerializedName("modified_by")
    var modifiedBy:String? = null

    @SerializedName("modified_date")
    var modifiedDate:String? = null

    @SerializedName("tag")
    var tag:String? = null

    /**
     * isSync has no SerializedName, so Gson maps it under its own name; a newly built object
     * starts as true.
     */
    var isSync : Boolean = true

}
