/*
 * Stand-in for Realm's RealmResults: the stored objects that a query found.
 */
package io.realm

class RealmResults<E : RealmObject> internal constructor(private val objects: List<E>) : AbstractList<E>() {

    override val size: Int get() = objects.size

    override fun get(index: Int): E = objects[index]

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        if (objects.isEmpty()) return this
        val field = Realm.field(objects[0].javaClass, fieldName)
        // Compares string forms, so 10 sorts before 9; Realm compares numbers numerically.
        val sorted = objects.sortedWith(compareBy(nullsFirst()) { field.get(it)?.toString() })
        return RealmResults(if (sortOrder == Sort.ASCENDING) sorted else sorted.reversed())
    }

    fun deleteAllFromRealm(): Boolean {
        objects.forEach { it.deleteFromRealm() }
        return objects.isNotEmpty()
    }
}
