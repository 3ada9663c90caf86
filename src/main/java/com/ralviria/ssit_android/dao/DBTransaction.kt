package com.ralviria.ssit_android.dao

import io.realm.RealmObject

abstract class DBTransaction<T : RealmObject> {

    abstract fun add(`object`: T): Boolean

    abstract fun add(objects: List<T>): Boolean

    abstract fun delete(className: Class<T>, `object`: T): Boolean

    abstract fun deleteAll(className: Class<T>)

    abstract fun update(`object`: T): Boolean

    abstract fun isExisting(className: Class<T>, `object`: Any): Boolean

    abstract fun getAll(className: Class<T>): List<T>

}
