/*
 * Realm-stored status definition keyed by id and filled by Gson from JSON, with every field kept
 * as a string.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Status : RealmObject() {

    @SerializedName("alias")
    var alias: String? = null

    @SerializedName("colorcode")
    var colorcode: String? = null

    @SerializedName("id")
    @PrimaryKey
    var id: String? = null

    /**
     * isDeleted is a raw string, so any check on it must compare text.
     */
    @SerializedName("is_deleted")
    var isDeleted: String? = null

    /**
     * order and statusNum are strings, so sorting them without parsing is lexical, which puts "10"
     * before "2".
     */
    @SerializedName("order")
    var order: String? = null

    @SerializedName("status_name")
    var statusName: String? = null

    @SerializedName("status_num")
    var statusNum: String? = null

    @SerializedName("tag")
    var tag: String? = null
}
