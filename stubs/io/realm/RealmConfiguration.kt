/*
 * Stand-in for Realm's RealmConfiguration: the stand-in store keeps one default database in memory,
 * so the settings are only held.
 */
package io.realm

class RealmConfiguration private constructor(val name: String?, val schemaVersion: Int, val migration: RealmMigration?) {

    class Builder {
        private var name: String? = null
        private var schemaVersion = 0
        private var migration: RealmMigration? = null

        fun name(name: String) = apply { this.name = name }
        fun schemaVersion(schemaVersion: Int) = apply { this.schemaVersion = schemaVersion }
        fun migration(migration: RealmMigration) = apply { this.migration = migration }
        fun build() = RealmConfiguration(name, schemaVersion, migration)
    }
}
