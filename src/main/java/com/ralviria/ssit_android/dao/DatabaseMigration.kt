/*
 * Supplies the migration hook Realm calls with old and new schema versions, then reads the
 * editable schema.
 */
package com.ralviria.ssit_android.dao

import io.realm.DynamicRealm
import io.realm.RealmMigration

class DatabaseMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // DynamicRealm exposes an editable schema
        val schema = realm.schema
    }
}
