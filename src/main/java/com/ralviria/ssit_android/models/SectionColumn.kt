/*
 * Realm-stored column of a section, linked by sectionId, with order kept as a string.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SectionColumn : RealmObject() {
    @PrimaryKey
    @SerializedName("id")
    var id: String?=null
    @SerializedName("column_name")
    var columnName: String?=null
    @SerializedName("section_id")
    var sectionId: String?=null
    @SerializedName("order")
    var order: String?=null
    var isSync: Boolean = false

    /**
     * Sets isSync to true for each instance built by this constructor, overriding the false
     * initializer.
     */
    init {
        isSync = true
    }
}
