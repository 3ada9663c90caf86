/*
 * Stand-in for Realm's RealmMigration and DynamicRealm: the in-memory stand-in store starts empty,
 * so no migration is ever run.
 */
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class DynamicRealm {
    val schema: Any = Any()
}
