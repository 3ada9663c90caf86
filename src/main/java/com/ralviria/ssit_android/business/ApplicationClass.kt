/*
 * Application subclass that sets up state shared by the whole process. On creation it stores
 * itself as the singleton instance, initialises Realm and installs the default Realm configuration
 * with its schema version and migration. It lazily builds two Volley request queues, plus an image
 * loader that uses the default queue and a custom bitmap cache. Session values such as access and
 * refresh tokens, Firebase tokens, and device, user and ship ids are kept as strings in the
 * default SharedPreferences under private keys. They are read through properties and written
 * through save methods. The companion's refreshToken reads the stored tokens from the singleton
 * and queues a refresh request.
 */
package com.ralviria.ssit_android.business

import android.app.Application
import android.preference.PreferenceManager

import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.ralviria.ssit_android.api.UserAPI
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.constants.DatabaseConstants
import com.ralviria.ssit_android.customviews.CustomLRUBitmapCache
import com.ralviria.ssit_android.dao.DatabaseMigration
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.OAuthentication
import com.ralviria.ssit_android.receivers.ConnectivityReceiver

import io.realm.Realm
import io.realm.RealmConfiguration

class ApplicationClass : Application() {

    /**
     * Default Volley queue, created on the first getRequestQueue call and reused after that; the
     * image loader and the companion's refreshToken also send through it.
     */
    private var requestQueue: RequestQueue? = null

    fun getRequestQueue(): RequestQueue {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(applicationContext)
        return requestQueue!!
    }

    private var requestQueueStack: RequestQueue? = null

    fun getRequestQueueStack(): RequestQueue {
        if (requestQueueStack == null)
            // This queue is built with an explicit HurlStack, so its requests go through
            // HttpURLConnection; it is separate from the default queue and is created only when
            // first asked for.
            requestQueueStack = Volley.newRequestQueue(applicationContext, HurlStack())
        return requestQueueStack!!
    }

    private var imageLoader: ImageLoader? = null

    fun getImageLoader(): ImageLoader {
        if (imageLoader == null)
            // The loader is tied to the default queue, so image requests share that queue with API
            // calls.
            imageLoader = ImageLoader(getRequestQueue(), CustomLRUBitmapCache())
        return imageLoader as ImageLoader
    }

    val accessToken: String?
        get() {
            // Reads through the singleton instance, which onCreate sets; each getter returns null
            // until the matching save method has stored a value.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance)
            return sharedPreferences.getString(ACCESS_TOKEN, null)
        }

    val newFirebaseToken: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(NEW_FIREBASE_TOKEN, null)
        }

    val oldFirebaseToken: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(OLD_FIREBASE_TOKEN, null)
        }

    val projectId: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(PROJECT_ID, null)
        }

    /**
     * Renames the JVM getter to getDeviceId_2, and userId below likewise, so Java callers must use
     * those names.
     */
    @get:JvmName("getDeviceId_2")
    val deviceId: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(DEVICE_ID, null)
        }

    @get:JvmName("getUserId_2")
    val userId: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(USER_ID, null)
        }

    val email: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(USER_EMAIL, null)
        }

    val shipId: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(SHIP_ID, null)
        }

    val shipName: String?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
            return prefs.getString(SHIP_NAME, null)
        }

    val refreshToken: String?
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            return sharedPreferences.getString(REFRESH_TOKEN, null)
        }

    /**
     * Checks only whether the old-token key exists, so it becomes true after the first
     * saveOldFirebaseToken call, whatever the value.
     */
    val isUpdateFirebaseToken: Boolean
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            return sharedPreferences.contains(OLD_FIREBASE_TOKEN)
        }

    /**
     * Checks only for the key that saveNewFirebaseToken writes.
     */
    val isWithOldFirebaseToken: Boolean
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            return sharedPreferences.contains(NEW_FIREBASE_TOKEN)
        }

    /**
     * Only the key's presence counts, not its value, so after setFirebaseTokenSaved("false") this
     * still returns true.
     */
    val isFirebaseTokenSavedToServer: Boolean
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            return sharedPreferences.contains(IS_TOKEN_SAVED)
        }


    /**
     * Login state rests on the access-token key alone; deleteTokens removes that key, which turns
     * this false.
     */
    val isLoggedIn: Boolean
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            return sharedPreferences.contains(ACCESS_TOKEN)
        }

    override fun onCreate() {
        super.onCreate()
        // Set first so that the preference getters and the companion's refreshToken, which all go
        // through instance, work from here on.
        instance = this
        // Realm.init must run before the configuration builder below is used.
        Realm.init(applicationContext)
        setPORealmConfiguration()
    }

    /**
     * After this, Realm.getDefaultInstance opens the named file at
     * DatabaseConstants.SCHEMA_VERSION, and DatabaseMigration upgrades files stored at an older
     * version.
     */
    private fun setPORealmConfiguration() {
        val config = RealmConfiguration.Builder()
                .name(REALM_NAME)
                .schemaVersion(DatabaseConstants.SCHEMA_VERSION)
                .migration(DatabaseMigration())
                .build()

        Realm.setDefaultConfiguration(config)
    }

    /**
     * The refresh token defaults to the one already stored, so saveToken(newAccess) keeps the
     * current refresh token; if none is stored, null is put, which SharedPreferences treats as
     * removing the key.
     */
    fun saveToken(accessToken: String, refreshToken: String? = this.refreshToken) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(ACCESS_TOKEN, accessToken)
        edit.putString(REFRESH_TOKEN, refreshToken)
        // commit writes synchronously on the calling thread and its boolean result is ignored; the
        // same holds for the other save methods.
        edit.commit()
    }

    fun saveNewFirebaseToken(accessToken: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(NEW_FIREBASE_TOKEN, accessToken)
        edit.commit()
    }

    fun saveOldFirebaseToken(accessToken: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(OLD_FIREBASE_TOKEN, accessToken)
        edit.commit()
    }

    fun saveDeviceId(deviceId: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(DEVICE_ID, deviceId)
        edit.commit()
    }

    fun saveUserId(userId: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(USER_ID, userId)
        edit.commit()
    }

    /**
     * The projectId argument is stored under the ship-id key, not PROJECT_ID, so shipId returns it
     * and projectId stays unchanged.
     */
    fun saveShipId(shipName: String, projectId: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(SHIP_NAME, shipName)
        edit.putString(SHIP_ID, projectId)
        edit.commit()
    }

    fun saveUserEmail(userEmail: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        edit.putString(USER_EMAIL, userEmail)
        edit.commit()
    }

    fun setFirebaseTokenSaved(isSaved: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(instance)
        val edit = prefs.edit()
        edit.putString(IS_TOKEN_SAVED, isSaved)
        edit.commit()
    }

    /**
     * Each key is removed in its own commit, and only when it is present; the email, device id,
     * Firebase tokens and saved flag are not touched, so they survive this call.
     */
    fun deleteTokens() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (sharedPreferences.contains(ACCESS_TOKEN)) {
            val editAccessToken = sharedPreferences.edit()
            editAccessToken.remove(ACCESS_TOKEN)
            editAccessToken.commit()
        }

        if (sharedPreferences.contains(REFRESH_TOKEN)) {
            val editRefreshToken = sharedPreferences.edit()
            editRefreshToken.remove(REFRESH_TOKEN)
            editRefreshToken.commit()
        }

        if (sharedPreferences.contains(SHIP_ID)) {
            val edit = sharedPreferences.edit()
            edit.remove(SHIP_ID)
            edit.commit()
        }

        if (sharedPreferences.contains(SHIP_NAME)) {
            val edit = sharedPreferences.edit()
            edit.remove(SHIP_NAME)
            edit.commit()
        }

        if (sharedPreferences.contains(PROJECT_ID)) {
            val edit = sharedPreferences.edit()
            edit.remove(PROJECT_ID)
            edit.commit()
        }

        if (sharedPreferences.contains(USER_ID)) {
            val edit = sharedPreferences.edit()
            edit.remove(USER_ID)
            edit.commit()
        }
    }

    /**
     * Passes the listener to a static setter on ConnectivityReceiver and does not depend on this
     * instance.
     */
    fun setConnectivityListener(listener: ConnectivityReceiver.ConnectivityReceiverListener) {
        ConnectivityReceiver.setConnectivityReceiverListener(listener)
    }

    companion object {
        val REQUEST_CODE_REFRESH_TOKEN = 404
        const private val PROJECT_ID = "project_id"
        const private val DEVICE_ID = "device_id"
        const private val OLD_FIREBASE_TOKEN = "oldFirebaseToken"
        const private val NEW_FIREBASE_TOKEN = "newFirebaseToken"
        const private val IS_TOKEN_SAVED = "isTokenSaved"
        const private val ACCESS_TOKEN = "accessToken"
        const private val REFRESH_TOKEN = "refreshToken"
        const private val USER_ID = "userId"
        const private val USER_EMAIL = "user_email"
        const private val SHIP_ID = "selectedShipId"
        const private val SHIP_NAME = "selectedShipName"
        const private val MT_REALM_NAME = "myMTRealm.realm"
        const private val REALM_NAME = "myrealm.realm"

        /**
         * Singleton
         */
        var instance: ApplicationClass? = null
            private set

        // the system property ssit.domain points the app at another server, such as the stand-in in stubs/
        val domain: String
            get() = System.getProperty("ssit.domain") ?: "https://dev.api.example/mobileApi"

        /**
         * Appends /Upload/download to domain, so setting ssit.domain moves image downloads as
         * well.
         */
        val imageDomain: String
            get() = "$domain/Upload/download"

        val refreshSecretKey: String
            get() = "YOUR_REFRESH_SECRET_KEY"

        val signInSecretKey: String
            get() = "YOUR_SIGN_IN_SECRET_KEY"

        val weatherDomain: String
            get() = "http://api.openweathermap.org/data/2.5"

        /**
         * Must run after onCreate has set instance, because me!! throws on null; the request
         * carries the stored refresh and access tokens, with refreshSecretKey as the client
         * secret.
         */
        fun refreshToken(handler: VolleyResponseHandler) {
            val me = ApplicationClass.instance

            val authentication = OAuthentication()
            authentication.clientSecret = ApplicationClass.refreshSecretKey
            authentication.refreshToken = me!!.refreshToken
            authentication.accessToken = me.accessToken

            // The same handler gets successes directly and failures through the
            // ErrorResponseHandler, and both are tagged with CODE_REFRESH_TOKEN.
            val stringRequest = UserAPI.refreshToken(APIRequestCode.CODE_REFRESH_TOKEN, authentication, handler,
                    ErrorResponseHandler(APIRequestCode.CODE_REFRESH_TOKEN, handler))

            // The request is queued on the default queue and its result arrives asynchronously;
            // this method stores nothing itself.
            me.getRequestQueue().add(stringRequest)
        }
    }
}
