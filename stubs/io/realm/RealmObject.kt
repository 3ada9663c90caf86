/*
 * Stand-in for Realm's RealmObject: the base of the stored models.
 */
package io.realm

abstract class RealmObject {
    fun deleteFromRealm() {
        Realm.remove(this)
    }
}
