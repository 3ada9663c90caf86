/*
 * Stand-in for the Realm database (io.realm), whose native library cannot run off a device.
 * It keeps the objects of each class in memory under their @PrimaryKey, with only the members
 * that the app calls: stored objects are read back live, copies go in and out.
 */
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

class Realm private constructor() {

    /**
     * Unlike Realm, nothing is rolled back here: if the lambda throws, the changes it already made
     * stay in the store.
     */
    fun executeTransaction(transaction: (Realm) -> Unit) {
        transaction(this)
    }

    fun <E : RealmObject> copyToRealmOrUpdate(`object`: E): E {
        val copy = copy(`object`)
        // Unlike Realm, a class without @PrimaryKey doesn't throw here; each such object is stored
        // under its identity hash code.
        table(copy.javaClass)[primaryKey(copy)] = copy
        return copy
    }

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>): List<E> = objects.map { copyToRealmOrUpdate(it) }

    fun <E : RealmObject> copyFromRealm(`object`: E): E = copy(`object`)

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> = objects.map { copy(it) }

    fun <E : RealmObject> where(clazz: Class<out E>): RealmQuery<E> {
        @Suppress("UNCHECKED_CAST")
        return RealmQuery(table(clazz).values.toList() as List<E>)
    }

    fun delete(clazz: Class<out RealmObject>) {
        table(clazz).clear()
    }

    fun close() {}

    companion object {
        private var store = HashMap<Class<*>, LinkedHashMap<Any?, RealmObject>>()
        private var configuration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {
            // Unlike Realm.init, this empties the store of every saved object.
            store = HashMap()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            this.configuration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()

        internal fun table(clazz: Class<*>) = store.getOrPut(clazz) { LinkedHashMap() }

        internal fun remove(`object`: RealmObject) {
            table(`object`.javaClass).remove(primaryKey(`object`))
        }

        internal fun fields(clazz: Class<*>): List<Field> {
            val fields = mutableListOf<Field>()
            var type: Class<*>? = clazz
            while (type != null && type != RealmObject::class.java) {
                type.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
                    .forEach { it.isAccessible = true; fields.add(it) }
                type = type.superclass
            }
            return fields
        }

        internal fun field(clazz: Class<*>, name: String): Field =
            fields(clazz).firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("Invalid field name: '$name' in ${clazz.simpleName}")

        private fun primaryKey(`object`: RealmObject): Any? =
            fields(`object`.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.get(`object`)
                ?: System.identityHashCode(`object`)

        private fun <E : RealmObject> copy(`object`: E): E {
            @Suppress("UNCHECKED_CAST")
            val copy = `object`.javaClass.getDeclaredConstructor().newInstance() as E
            fields(`object`.javaClass).forEach { it.set(copy, it.get(`object`)) }
            return copy
        }
    }
}
