/*
 * Names local database columns and filter values, plus attachment type strings. Several column
 * names match request parameter strings exactly, but others differ only in letter case.
 */
package com.ralviria.ssit_android.constants

object DatabaseConstants {


    /**
     * Db columns
     */
    val KEY_ID = "id"
    /**
     * Same text as APIConstants.PARAM_SHIP_CODE. In contrast, KEY_SECTION_ID below is "sectionId",
     * while the request parameter is "sectionid".
     */
    const val KEY_SHIP_CODE = "shipcode"
    const val KEY_LIST_ID = "listid"
    const val KEY_COL_NAME = "colName"
    const val KEY_SECTION_ID = "sectionId"
    /**
     * Holds the same string as APIConstants.ATTACHMENT_PARAM_TYPE.
     */
    const val KEY_ATTACHMENT_TYPE = "type"
    const val KEY_PARENT_ID = "parentId"
    const val KEY_IS_SYNC = "isSync"
    const val KEY_IS_DELETED = "isDeleted"
    const val KEY_STATUS_ID = "statusId"
    const val KEY_STATUS_TEXT = "statusTxt"
    const val KEY_SHIP = "ship"
    const val KEY_COLUMN_NAME = "columnName"

    /***
     * Values
     */
    val ALL = "All"

    /**
     * Kept as a String, not a number, and paired with the ALL label above.
     */
    val ALL_VALUE = "-1000"

    val SCHEMA_VERSION = 1


    /**
     * Attachment value type
     */
    const val ATTACHMENT_VALUE_HEADER = "Header"
    const val ATTACHMENT_VALUE_EMPTY = "EMPTY"
    /**
     * Matches APIConstants.ATTACHMENT_PARAM_TYPE_VALUE.
     */
    const val ATTACHMENT_VALUE_ATTACHMENTS = "attachments"
    const val ATTACHMENT_VALUE_COMMERCIAL_INVOICE = "commercial_invoice"


}
