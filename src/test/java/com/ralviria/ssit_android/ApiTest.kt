/*
 * Exercises the app's API calls against MobileApiServer through the real request queue. Each test
 * logs in first and saves the token. One handler writes either the success object or the failure
 * message into answer, and send waits for it, so a test reads a result and a refusal the same way.
 */
package com.ralviria.ssit_android

import com.android.volley.Request
import com.ralviria.ssit_android.api.BulkAPI
import com.ralviria.ssit_android.api.CommonAPI
import com.ralviria.ssit_android.api.ShipShapeAPI
import com.ralviria.ssit_android.api.UserAPI
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.InspectionData
import com.ralviria.ssit_android.models.Login
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.models.OAuthentication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.io.File
import java.net.URL

/** The app's API calls, each sent as the app sends it, against the stand-in. */
class ApiTest : AppTest() {

    /**
     * Read on each use, so it always follows the ApplicationClass instance of the running test.
     */
    private val app get() = ApplicationClass.instance!!
    /**
     * Holds the last result: the parsed object on success, the message String on failure.
     */
    private var answer: Any? = null

    private val handler = object : VolleyResponseHandler {
        override fun onSuccess(requestCode: Int, `object`: Any) { answer = `object` }
        override fun onFailed(requestCode: Int, message: String) { answer = message }
    }
    private val errors = ErrorResponseHandler(1, handler)

    /**
     * Clearing answer first matters because a non-null leftover would end the wait at once;
     * waitUntil then runs the main looper until Volley delivers or 15 seconds pass.
     */
    private fun send(request: Request<*>): Any {
        answer = null
        app.getRequestQueue().add(request)
        waitUntil { answer != null }
        return answer!!
    }

    /**
     * Login goes through UserAPI with the client secret from APIConstants, and its Login answer
     * carries the access token.
     */
    private fun login(email: String, password: String): Any = send(UserAPI.login(1, OAuthentication().apply {
        this.email = email; this.password = password; clientSecret = APIConstants.API_SIGN_IN_SECRET_KEY
    }, handler))

    /**
     * Every test starts logged in as the seed user, with a fresh token saved in the app.
     */
    @Before
    fun logIn() {
        app.saveToken((login(EMAIL, PASSWORD) as Login).accessToken!!)
    }

    @Test
    fun downloadsTheListsOfTheUsersShips() {
        // The seed user has only ship OV1, so asking for SB2's staterooms comes back as the
        // ERR_FORBIDDEN message rather than a list.
        assertEquals(listOf("OV1"), (send(CommonAPI.getShips(1, handler, errors)) as List<Ship>).map { it.shipcode })
        assertEquals(3, (send(ShipShapeAPI.getStatus(1, handler, errors)) as List<*>).size)
        assertEquals(2, (send(ShipShapeAPI.getSections(1, handler, errors)) as List<*>).size)
        assertEquals(4, (send(ShipShapeAPI.getSectionColumns(1, "", handler, errors)) as List<*>).size)
        assertEquals(listOf("A101", "A102", "B201"),
                (send(ShipShapeAPI.getStateroomList(1, "OV1", handler, errors)) as List<Stateroom>).map { it.stateroom })
        assertEquals(APIConstants.ERR_FORBIDDEN, send(ShipShapeAPI.getStateroomList(1, "SB2", handler, errors)))
    }

    @Test
    fun tokensExpireAndAreRefreshedOrUnknown() {
        // With a lifetime of 0, the refreshed token is already expired; the 5 ms sleep lets the
        // server clock pass its expiry before the next call.
        server.tokenLifetimeMillis = 0
        answer = null
        ApplicationClass.refreshToken(handler)
        waitUntil { answer is Login }
        app.saveToken((answer as Login).accessToken!!)
        Thread.sleep(5)
        assertEquals(APIConstants.ERR_EXPIRED_TOKEN, send(CommonAPI.getShips(1, handler, errors)))
        // Restoring a 60-second lifetime makes the next refreshed token usable, so getShips
        // returns the single ship again.
        server.tokenLifetimeMillis = 60_000
        answer = null
        ApplicationClass.refreshToken(handler)
        waitUntil { answer is Login }
        app.saveToken((answer as Login).accessToken!!)
        assertEquals(1, (send(CommonAPI.getShips(1, handler, errors)) as List<*>).size)
        // A token the server never issued is answered with ERR_SESSION_EXPIRED, which differs from
        // ERR_EXPIRED_TOKEN for an expired one.
        app.saveToken("unknown")
        assertEquals(APIConstants.ERR_SESSION_EXPIRED, send(CommonAPI.getShips(1, handler, errors)))
    }

    @Test
    fun storesRatingsAndCommentsAndAnswersThemWithServerIds() {
        // Rating with the text Fair comes back with statusId 2, and the grouping values for OV1
        // return that same row with shipcode OV1.
        val rating = InspectionData().apply { statusTxt = "Fair"; listid = "100"; sectionId = "1"; colId = "2" }
        val stored = send(BulkAPI.bulkUpdateStatus(1, listOf(rating), handler, errors)) as List<StateroomInspection>
        assertEquals(listOf("2"), stored.map { it.statusId })
        val values = send(ShipShapeAPI.getStateRoomGroupingListValues(1, "OV1", "", handler, errors)) as List<StateroomInspection>
        assertEquals(listOf(stored[0].id), values.map { it.id })
        assertEquals("OV1", values[0].shipcode)

        // A comment posted in bulk must be returned with the same ids when the comments of cabin
        // list id 101 are fetched.
        val comment = InspectionData().apply { comments = "Stain on carpet"; listid = "101"; colId = "0" }
        val comments = send(BulkAPI.bulkUpdateCommentsMultiple(1, listOf(comment), handler, errors)) as List<StateroomComment>
        assertEquals(comments.map { it.id }, (send(ShipShapeAPI.getComments(1, "101", handler, errors)) as List<StateroomComment>).map { it.id })
        assertEquals("Stain on carpet", comments[0].comments)
    }

    @Test
    fun uploadsAPhotoAndServesItBack() {
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 0, 10, 13)) }
        // The upload answers with the server's Attachment record, whose filenamePath is its id
        // plus .png.
        val attachment = send(ShipShapeAPI.uploadAttachments(1, "102", photo.path, handler, errors)) as Attachment
        assertEquals("${attachment.id}.png", attachment.filenamePath)
        assertEquals(listOf(attachment.id), (send(ShipShapeAPI.getAttachments(1, "", handler, errors)) as List<Attachment>).map { it.id })
        // The image download is authorised by the access token in the query string, and the bytes
        // fetched from it must match the uploaded file exactly.
        val url = URL("${APIConstants.DOWNLOAD_IMAGE_URL}/${attachment.id}?access_token=${app.accessToken}")
        assertEquals(photo.readBytes().toList(), url.readBytes().toList())
    }
}
