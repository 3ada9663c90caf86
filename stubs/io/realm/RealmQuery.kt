/*
 * Stand-in for Realm's RealmQuery: filters the objects of one class by the value of a field.
 */
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private var objects: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = filter(fieldName, value)

    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> = filter(fieldName, value)

    fun findAll(): RealmResults<E> = RealmResults(objects)

    fun findFirst(): E? = objects.firstOrNull()

    private fun filter(fieldName: String, value: Any?): RealmQuery<E> {
        if (objects.isNotEmpty()) {
            val field = Realm.field(objects[0].javaClass, fieldName)
            objects = objects.filter { field.get(it) == value }
        }
        return this
    }
}
