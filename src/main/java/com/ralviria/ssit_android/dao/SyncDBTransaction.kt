/*
 * Implements the data-access contract on Realm's default instance and opens a realm on each call.
 * Writes go through copyToRealmOrUpdate inside executeTransaction, so an object whose primary key
 * already exists is overwritten rather than duplicated. Query helpers build a query on the given
 * class, add equalTo filters for the field names they receive, and return either the first match
 * or the results. Sync state lives in the isSync and isDeleted fields: the unsynced and deleted
 * queries read them, and deleteUploadFileOffline sets them.
 */
package com.ralviria.ssit_android.dao

import android.content.Context

import com.ralviria.ssit_android.constants.DatabaseConstants
import com.ralviria.ssit_android.models.Attachment

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort

class SyncDBTransaction<T : RealmObject>(private val context: Context) : DBTransaction<T>() {

    override fun add(`object`: T): Boolean {
        val realm = Realm.getDefaultInstance()

        // copyToRealmOrUpdate inserts or replaces by primary key, so adding the same key twice
        // leaves one record.
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(`object`) }

        realm.close()

        return false
    }

    override fun add(objects: List<T>): Boolean {

        val realm = Realm.getDefaultInstance()

        // The whole list is written in one transaction, so if the block throws, none of the items
        // are stored.
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(objects) }

        realm.close()

        return false
    }

    override fun delete(className: Class<out T>, `object`: T): Boolean {

        Realm.getDefaultInstance()

        return false
    }

    override fun update(`object`: T): Boolean {

        val realm = Realm.getDefaultInstance()

        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(`object`) }

        realm.close()

        return false
    }

    override fun isExisting(className: Class<out T>, `object`: Any): Boolean {

        val realm = Realm.getDefaultInstance()
        // The id is cast to String, so any other type throws ClassCastException; matching uses the
        // KEY_ID field.
        val value: RealmResults<T>? = realm.where(className).equalTo(DatabaseConstants.KEY_ID, `object` as String).findAll()
        // One matching row gives size 1 and true, and no match gives an empty result and false.
        val isExisting = value!!.size > 0

        // The count is read before closing because results from a closed realm can no longer be
        // read.
        realm.close()

        return isExisting
    }

    override fun getAll(className: Class<out T>): List<T> {

        val realm = Realm.getDefaultInstance()

        // The realm is not closed here because the returned live results can only be read while it
        // is open.
        val value = realm.where(className).findAll()

        return value
    }

    fun getFirstObject(className: Class<out T>): T? {

        val realm = Realm.getDefaultInstance()

        // findFirst gives null when the class has no rows.
        val value = realm.where<T>(className).findFirst()

        return value
    }

    override fun deleteAll(className: Class<out T>) {
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction {
            it.delete(className)
        }
        realm.close()
    }

    fun getDynamicRealmObject(className: Class<out T>, key: String, value: Any): T? {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(className)

        // Only String and Boolean values add a filter; with any other type the query stays
        // unfiltered and returns the first row of the class.
        if (value is String) {
            query.equalTo(key, value)
        } else if (value is Boolean)
            query.equalTo(key, value)

        return query.findFirst()
    }

    fun getDynamicRealmObject(className: Class<out T>, key: String, id: String, key2: String, value2: String): T?{
        val realm = Realm.getDefaultInstance()
        return realm.where(className).equalTo(key,id).equalTo(key2,value2).findFirst()
    }

    fun getDynamicRealmListObject(className: Class<out T>, key: String, id: String): List<T> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(className)
        // An empty id skips the filter, so every row of the class is returned.
        if (!id.equals("")) {
            query.equalTo(key, id)
        }
        return query.findAll()
    }

    fun getInspectionList(className: Class<out T>, key: String, id: String,shipCode: String): List<T> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(className)
        if (!id.equals("")) {
            query.equalTo(key, id)
        }
        // The ship code filter applies even when id is empty, so results are limited to that ship.
        query.equalTo("shipcode",shipCode)
        return query.findAll()
    }

    fun getDynamicRealmListObject(className: Class<out T>, key: String, id: Boolean): List<T> {
        val realm = Realm.getDefaultInstance()
        return realm.where(className).equalTo(key, id).findAll()
    }

    fun getRoomValues(className: Class<out T>, key: String, id: String,
                      key2: String, value2: String): List<T>?{
        val realm = Realm.getDefaultInstance()
        val query =  realm.where(className)
        // Each empty value drops its filter; with both empty, every row comes back sorted by
        // colName.
        if (id.isNotEmpty()) {
            query.equalTo(key, id)
        }
        if (value2.isNotEmpty()){
            query.equalTo(key2, value2)
        }
        // sort returns a new result set in ascending colName order, and that field must exist on
        // the class.
        return query.findAll().sort("colName", Sort.ASCENDING)
    }

    fun getSectionColumnList(className: Class<out T>, key: String, id: String): List<T>{
        val realm = Realm.getDefaultInstance()
        val query = realm.where(className)
        if (!id.equals("")){
            query.equalTo(key, id)
        }
        // Follows the same empty-id rule as getDynamicRealmListObject, ordered by columnName.
        return query.findAll().sort("columnName", Sort.ASCENDING)
    }

    fun getAttachmentList(className: Class<out T>, key: String, id: String, attachmentType: String):List<T>{
        val realm = Realm.getDefaultInstance()
        // Rows must match both the key value and the given type field.
        return realm.where(className).equalTo(key,id).equalTo("type",attachmentType).findAll()
    }


    fun copyRealmObject(`object`: T): T{
        val realm = Realm.getDefaultInstance()
        // copyFromRealm returns a detached copy, so edits to it are stored only through add or
        // update.
        return realm.copyFromRealm(`object`)
    }

    fun copyRealmList(objects: List<T>): List<T>{
        val realm = Realm.getDefaultInstance()
        return realm.copyFromRealm(objects)
    }

    fun getUnsyncObjects(className: Class<out T>): List<T> {
        val realm = Realm.getDefaultInstance()
        // Selects rows whose isSync is false; the two unsynced delete helpers reuse this query.
        return realm.where(className).equalTo("isSync", false).findAll()
    }

    fun getUnsyncAttachments(className: Class<out T>): List<T> {
        val realm = Realm.getDefaultInstance()
        // Rows flagged isDeleted are excluded, so attachments marked for deletion are left out.
        return realm.where(className).equalTo("isSync", false).equalTo("isDeleted", false).findAll()
    }

    fun deleteRealmObject(className: Class<out T>,id: String,key: String){
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // The lookup runs inside the transaction because deleteFromRealm needs an open write;
            // when nothing matches, nothing is deleted.
            val def = it.where(className).equalTo(key,id).findFirst()
            def?.deleteFromRealm()
        }
        realm.close()
    }

    fun deleteRealmList(className: Class<out T>, list: RealmList<T>){
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction{
            // deleteAllFromRealm removes every object in the list from the database, not only from
            // the list.
            list.deleteAllFromRealm()
        }
        realm.close()
    }

    fun deleteUnsynInspections(className: Class<out T>){
        val realm = Realm.getDefaultInstance()
        // The cast holds because getUnsyncObjects returns findAll results, which
        // deleteAllFromRealm requires.
        val list  = getUnsyncObjects(className) as RealmResults<T>
        // An empty result skips the write transaction entirely.
        if (!list.isEmpty()){
            realm.executeTransaction{
                list.deleteAllFromRealm()
            }
        }
        realm.close()
    }

    fun deleteUnsynComments(className: Class<out T>){
        val realm = Realm.getDefaultInstance()
        val list  = getUnsyncObjects(className) as RealmResults<T>
        if (!list.isEmpty()){
            realm.executeTransaction{
                list.deleteAllFromRealm()
            }
        }
        realm.close()
    }

    fun getDeletedObjects(className: Class<out T>): List<T>{
        val realm = Realm.getDefaultInstance()
        // Returns rows flagged isDeleted, such as attachments marked by deleteUploadFileOffline.
        return realm.where(className).equalTo("isDeleted", true).findAll()
    }

    fun deleteUploadFileOffline(className: Class<out T>,uplaodedId: String){
        val realm = Realm.getDefaultInstance()
         // The lookup uses KEY_ID, and the cast throws if no row matches or the row is not an
         // Attachment.
         val attachement = getDynamicRealmObject(className,
             DatabaseConstants.KEY_ID,uplaodedId) as Attachment
        // Marked as deleted and unsynced instead of removed, so the deletion can be synced later
        realm.executeTransaction{
            // The object is managed, so its flags can only change inside a write transaction.
            attachement.isDeleted = true
            attachement.isSync = false
        }

        realm.close()
    }
}
