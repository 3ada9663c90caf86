/*
 * Realm-stored stateroom filled from JSON by Gson and keyed by id; ship is a plain string, with no
 * Realm link to a Ship object.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Stateroom : RealmObject() {
    @SerializedName("id")
    @PrimaryKey
    var id: String? = null

    @SerializedName("ship")
    var ship: String? = null

    @SerializedName("stateroom")
    var stateroom: String? = null
}
