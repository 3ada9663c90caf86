/*
 * Declares the generic data-access contract for Realm objects: adding single objects or lists,
 * updating, deleting, checking existence and fetching every row of a class.
 */
package com.ralviria.ssit_android.dao

import io.realm.RealmObject

abstract class DBTransaction<T : RealmObject> {

    abstract fun add(`object`: T): Boolean

    abstract fun add(objects: List<T>): Boolean

    abstract fun delete(className: Class<out T>, `object`: T): Boolean

    abstract fun deleteAll(className: Class<out T>)

    abstract fun update(`object`: T): Boolean

    abstract fun isExisting(className: Class<out T>, `object`: Any): Boolean

    abstract fun getAll(className: Class<out T>): List<T>

}
