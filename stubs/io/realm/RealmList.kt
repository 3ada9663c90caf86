/*
 * Stand-in for Realm's RealmList: a list of stored objects.
 */
package io.realm

class RealmList<E : RealmObject> : ArrayList<E>() {
    fun deleteAllFromRealm() {
        forEach { it.deleteFromRealm() }
        clear()
    }
}
