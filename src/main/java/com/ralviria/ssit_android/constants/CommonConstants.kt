/*
 * Collects shared app values: inspection status labels and their key strings, intent data keys,
 * camera and gallery request codes, and loading-dialog messages.
 */
package com.ralviria.ssit_android.constants

object CommonConstants {
    const val STATUS_FAIR = "Fair"
    const val STATUS_GOOD = "Good"
    const val STATUS_POOR = "Poor"


    /**
     * The keys do not follow the order of the labels above. Good is "1", Fair is "2", Poor is "3",
     * and the default is "0".
     */
    const val KEY_STATUS_FAIR = "2"
    const val KEY_STATUS_GOOD = "1"
    const val KEY_STATUS_POOR = "3"
    const val KEY_STATUS_DEFAULT = "0"

    const val KEY_COMMENT_ID = "key-comment-id"
    const val KEY_ID = "key-id"
    /**
     * Camera/ Gallery
     */
    const val IMAGE_FILE_FORMAT = "png"
    /**
     * The two codes are different, so a result handler comparing requestCode can tell a gallery
     * pick from a camera capture.
     */
    val GALLERY_TARGET_REQUEST_CODE = 222
    val CAMERA_TARGET_REQUEST_CODE = 333

    const val OPTION_TYPE_PROJECT = 1001


    const val ACTIVITY_CABIN_LIST = 2001


    /**
     * Loader Message
     */
    const val LOADER_GET_SHIPS = "Downloading ships..."
    const val LOADER_GET_SECTION_LIST = "Downloading sections..."
    const val LOADER_GET_SECTION_COLUMN = "Downloading section column..."
    const val LOADER_GET_STATE_ROOM = "Downloading staterooms..."
    const val LOADER_GET_STATUS = "Downloading status..."
    const val LOADER_GET_STATE_ROOM_LIST_VALUES = "Downloading stateroom values..."
    const val LOADER_GET_COMMENTS = "Downloading comments..."


    /**
     * Extra keys for passing option and activity values between screens.
     */
    const val DATA_KEY_OPTION_TYPE = "option-type"
    const val DATA_KEY_ACTIVITY = "activity-type"


}
