/*
 * Holds the fixed strings used to build server requests: endpoint path segments, request parameter
 * names, header names and their fixed values, and the error texts shown to the user. Base domains
 * and secret keys are not written here; they are copied from ApplicationClass. The `const val`
 * entries are compile-time strings that Kotlin copies into each caller. The plain `val` entries
 * are fields read through the object and set the first time APIConstants is accessed.
 */
package com.ralviria.ssit_android.constants

import com.ralviria.ssit_android.business.ApplicationClass

/**
 * Defines the API constants for communication
 */
object APIConstants {
    /**
     * Copied once, when APIConstants is first accessed. If ApplicationClass.domain is assigned
     * after that, this field keeps the earlier value.
     */
    val DOMAIN = ApplicationClass.domain

    const val API_MODULE = "Module"

    /**
     * Captured in the same way as DOMAIN, so it holds whatever ApplicationClass.imageDomain was
     * when this object first loaded.
     */
    val DOWNLOAD_IMAGE_URL = ApplicationClass.imageDomain

    const val API_UPLOAD = "Upload"
    const val API_DOWNLOAD = "downloads"
    const val API_ATTACHMENTS = "attachments"
    const val API_GET = "get"

    /**
     * A multi-segment path kept as one string, slashes included, so callers append it whole.
     */
    const val API_SHIP_SHAPE = "new_building/CTrain/CTrainSsIT"

    /**
     * Login API
     */
    val LOGIN_API_LOGIN = "Login_v2"
    val LOGIN_API_AUTH = "Auth"
    val LOGIN_API_SIGNIN = "signin"
    val LOGIN_API_REFRESH_TOKEN = "refreshAccessToken"

    /**
     * Both keys are read from ApplicationClass at object initialization rather than written inline
     * here.
     */
    val API_SIGN_IN_SECRET_KEY = ApplicationClass.signInSecretKey
    val API_REFRESH_SECRET_KEY = ApplicationClass.refreshSecretKey


    /**
     * Get API endpoints
     */
    const val API_GET_SHIPS = "getShips"
    const val API_GET_SECTIONS = "getSections"
    const val API_GET_SECTION_COLUMNS = "getSectionColumns"
    const val API_GET_STATUS = "getStatus"
    const val API_GET_STATE_ROOM_LIST = "getStateRoomLists"
    /**
     * The name says grouping list, but the endpoint string is "getValues", so callers should use
     * the constant rather than build the path from the name.
     */
    const val API_GET_STATE_ROOM_GROUPING_LIST = "getValues"
    const val API_UPDATE_STATUS = "update_status"
    const val API_GET_COMMENTS = "getComments"
    const val API_ADD_COMMENT = "addComment"
    const val API_BULK_STATUS_MULTIPLE = "updateStatusMultiple"
    const val API_BULK_COMMENT_MULTIPLE = "addCommentMultiple"

    /**
     * Attachment endpoints and request params
     */
    val ATTACHMET_API_GET_ATTACHMENT = "get/attachments"

    const val PARAM_SHIP_CODE = "shipcode"
    const val PARAM_SECTION = "section"
    const val PARAM_COLUMN_ID = "columnid"
    const val PARAM_MY_FILE = "my_file"
    const val PARAM_LIST_ID = "listid"
    const val PARAM_STATUS = "status"
    const val PARAM_SECTION_ID = "sectionid"
    const val PARAM_ID = "id"
    const val PARAM_TYPE = "type"
    const val PARAM_TAG = "tag"
    const val PARAM_TAG_VALUE = "2"

    val HEADER_VALUE_IS_MOBILE = "true"
    val HEADER_PLATFORM = "Platform"
    val HEADER_VALUE_PLATFORM = "Android"
    val HEADER_GLOBAL_USER_ID = "Global_user_id"
    val HEADER_GLOBAL_PROJECT_ID = "Global_project_id"
    val HEADER_DEVICE_ID = "Device_id"
    val HEADER_MODULE_NAME = "Module_name"
    val HEADER_VALUE_MODULE_NAME = "module.ssit"
    val HEADER_IS_I_95_MOBILE = "Isi95mobile"

    val ATTACHMENT_PARAM_PARENT_ID = "parent_id"
    const val ATTACHMENT_PARAM_TYPE = "type"
    val ATTACHMENT_PARAM_MODULE = "module"
    val ATTACHMENT_PARAM_ID = "id"
    val ATTACHMENT_PARAM_MY_FILE = "my_file"
    val ATTACHMENT_PARAM_FILENAME = "filename"

    /**
     * Same text as API_ATTACHMENTS and DatabaseConstants.ATTACHMENT_VALUE_ATTACHMENTS, but each is
     * its own literal, so changing one leaves the others as they are.
     */
    const val ATTACHMENT_PARAM_TYPE_VALUE = "attachments"
    val ATTACHMENT_PARAM_MODULE_VALUE = "ssit"

    val ATTACHMENT_API_DELETE_ATTACHMENT = "deleteAttachment"
    val ATTACHMENT_API_UPLOAD_ATTACHMENT = "uploadAttachment"

    val LOGIN_PARAM_EMAIL = "email"
    val LOGIN_PARAM_PASSWORD = "password"
    val LOGIN_PARAM_ACCESS_TOKEN = "access_token"
    val LOGIN_PARAM_REFRESH_TOKEN = "refresh_token"
    val LOGIN_PARAM_CLIENT_SECRET = "secret_key"

    /**
     * API Error Handling
     */

    val ERROR_CONNECTION_PROBLEM = "Problem Connecting to Server"
    val ERR_WRONG_USERNAME_PASSWORD = "WRONG USERNAME/PASSWORD"
    val ERR_EXPIRED_TOKEN = "Expired token"
    val ERR_SESSION_EXPIRED = "Session Expired. Please logout your account."
    val ERR_FORBIDDEN = "Not authorized for the action."
    val ERR_CONNECTION_PROBLEM = "Problem Connecting to Server"
    val ERR_ERROR = "Error"
    val ERR_OFFLINE_MODE = "No Internet Connection."

    /***
     * API upload Bulk uploads
     */
    const val BULK_PARAM_TAG = "tag"
    const val BULK_PARAM_DATA = "data"
    const val BULK_PARAM_COMMENTS = "comments"

    /****
     * FIREBASE Endpoints
     */
    val FIREBASE_API_UPDATE_FIREBASE_TOKEN = "updateFirebaseToken"
    val FREBASE_API_DELETE_FIREBASE_TOKEN = "deleteFirebaseToken"
    val FIREBASE_API_SAVE_FIREBASE_TOKEN = "saveFirebaseToken"

    val FIREBASE_PARAM_MODULE = "module"
    val FIREBASE_PARAM_TOKEN = "token"
    val FIREBASE_PARAM_NEW_TOKEN = "new_token"
    val FIREBASE_PARAM_OLD_TOKEN = "old_token"

    /**
     * A module string separate from HEADER_VALUE_MODULE_NAME and ATTACHMENT_PARAM_MODULE_VALUE, so
     * each request family sends its own module value.
     */
    val FIREBASE_VALUE_MODULE_VALUE = "PunchListItem Log"

}
