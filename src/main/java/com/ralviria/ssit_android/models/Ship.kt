/*
 * Realm-stored ship record that Gson fills from JSON; when Gson is built to require Expose, only
 * the four marked fields are read or written.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Ship : RealmObject() {

    /**
     * isSelected has no Expose mark, so such a Gson skips it, yet Realm still stores it.
     */
    var isSelected : Boolean = false

    @Expose
    @SerializedName("shipbrand")
    var shipbrand: String? = null

    @Expose
    @SerializedName("shipcode")
    var shipcode: String? = null

    /**
     * shipid is the primary key, so rows with equal ids cannot coexist.
     */
    @Expose
    @SerializedName("shipid")
    @PrimaryKey
    var shipid: String? = null

    @Expose
    @SerializedName("shipname")
    var shipname: String? = null


}
