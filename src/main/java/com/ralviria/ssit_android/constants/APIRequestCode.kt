/*
 * Numbers and tags each server request so that responses can be matched to their calls. Login and
 * token refresh take codes in the 100s. Data fetches and sync calls take consecutive codes from
 * 200 to 211. All codes here are distinct.
 */
package com.ralviria.ssit_android.constants

object APIRequestCode {
    /**
     * Not `const`, unlike the 200-range codes, so it is read as an object field rather than copied
     * into callers.
     */
    val CODE_LOGIN = 100
    val CODE_REFRESH_TOKEN = 101


    const val CODE_GET_SHIP = 200
    const val CODE_GET_SECTIONS = 201
    const val CODE_GET_SECTION_COLUMNS = 202
    const val CODE_GET_STATUS = 203
    const val CODE_GET_STATE_ROOM_LIST = 204
    const val CODE_GET_STATE_ROOM_GROUP_LIST_VALUES = 205
    const val CODE_GET_ATTACHMENTS = 206
    const val CODE_BULK_STATEROOM_INSPECTIONS = 207
    const val CODE_BULK_ADD_COMMENT_MULTIPLE = 208
    const val CODE_UPLOAD_ATTACHMENT = 209
    const val CODE_BULK_SYNC_DELETE_ATTACHMENTS = 210
    const val CODE_GET_COMMENTS = 211




    /**
     * Uses the API request tag
     */
    val TAG_LOGIN = "login-tag"
    val TAG_REFRESH_TOKEN = "refresh-token-tag"

    const val REQUEST_TAG_SERVICE = "SERVICE-REQUEST-TAG"
    const val REQUEST_TAG_CABIN_LIST = "CABIN-LIST-TAG"
}
