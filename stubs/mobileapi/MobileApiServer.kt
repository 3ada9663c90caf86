/*
 * Stand-in for the company's mobile API (ApplicationClass.domain), which can't be had here.
 * A small HTTP server on 127.0.0.1 that keeps users, ships, statuses, sections, section columns and
 * staterooms loaded from seed.json beside it, and the inspections, comments and attachments that
 * the app sends. It checks credentials and access tokens and answers each call the app makes in
 * the app's shape: {"success", "message", "data"}.
 */
package mobileapi

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

typealias Row = MutableMap<String, Any?>

class MobileApiServer(private val seedFile: File = File("stubs/mobileapi/seed.json")) {

    /** How long the access tokens issued from now on live; a call with an expired one answers 400. */
    @Volatile
    var tokenLifetimeMillis: Long = 3_600_000

    private class Token(val userId: String, val expires: Long)
    private class Refused(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val lock = Any()
    private var server: HttpServer? = null
    private lateinit var seed: Map<String, Any?>
    private val tables = HashMap<String, MutableList<Row>>()
    private val tokens = HashMap<String, Token>()
    private val files = HashMap<String, ByteArray>()
    private var nextId = 1000

    val port: Int get() = server!!.address.port
    val domain: String get() = "http://127.0.0.1:$port/mobileApi"

    init {
        reset()
    }

    /** Forgets what the app sent and every token, and reloads the seed data. */
    fun reset() = synchronized(lock) {
        seed = gson.fromJson(seedFile.readText(), object : TypeToken<Map<String, Any?>>() {}.type)
        tables.clear()
        for (name in listOf("users", "ships", "statuses", "sections", "section_columns", "staterooms")) {
            @Suppress("UNCHECKED_CAST")
            tables[name] = (seed[name] as List<Map<String, Any?>>).map { LinkedHashMap(it) }.toMutableList()
        }
        for (name in listOf("inspections", "comments", "attachments")) tables[name] = mutableListOf()
        tokens.clear()
        files.clear()
        nextId = 1000
    }

    fun table(name: String): List<Row> = synchronized(lock) { tables[name]!!.map { LinkedHashMap(it) } }

    fun start(port: Int = 0): MobileApiServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/mobileApi/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { runnable -> Thread(runnable, "mobile-api").apply { isDaemon = true } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var body: ByteArray
        var type = "application/json"
        try {
            val path = exchange.requestURI.path.removePrefix("/mobileApi/")
            val params = params(exchange)
            if (path.startsWith("Upload/download/")) {
                body = synchronized(lock) { download(path.removePrefix("Upload/download/"), params) }
                type = "image/png"
            } else {
                val data = synchronized(lock) { route(path, params) }
                body = gson.toJson(mapOf("success" to true, "message" to "", "data" to data)).toByteArray()
            }
        } catch (refused: Refused) {
            status = refused.status
            body = gson.toJson(mapOf("success" to false, "message" to refused.message, "data" to null)).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun route(path: String, p: Map<String, Any>): Any? = when (path) {
        "Auth/Login_v2" -> login(p)
        "Auth/refreshAccessToken" -> refresh(p)
        "new_building/CTrain/CTrainSsIT/getShips" -> shipsOf(user(p))
        "new_building/CTrain/CTrainSsIT/getStatus" -> { user(p); tables["statuses"] }
        "new_building/CTrain/CTrainSsIT/getSections" -> { user(p); tables["sections"] }
        "new_building/CTrain/CTrainSsIT/getSectionColumns" -> { user(p); tables["section_columns"]!!.filter { p.text("section").isEmpty() || it["section_id"] == p.text("section") } }
        "new_building/CTrain/CTrainSsIT/getStateRoomLists" -> tables["staterooms"]!!.filter { it["ship"] == ship(user(p), p.text("shipcode")) }
        "new_building/CTrain/CTrainSsIT/getValues" -> {
            val ship = ship(user(p), p.text("shipcode"))
            tables["inspections"]!!.filter { it["shipcode"] == ship && (p.text("section").isEmpty() || it["section_id"] == p.text("section")) }
        }
        "new_building/CTrain/CTrainSsIT/getComments" -> {
            val rooms = roomsOf(user(p))
            tables["comments"]!!.filter { it["listid"] in rooms && (p.text("listid").isEmpty() || it["listid"] == p.text("listid")) }
        }
        "new_building/CTrain/CTrainSsIT/updateStatusMultiple" -> updateStatuses(user(p), rows(p))
        "new_building/CTrain/CTrainSsIT/addCommentMultiple" -> addComments(user(p), rows(p))
        "Upload/get/attachments" -> {
            val rooms = roomsOf(user(p))
            tables["attachments"]!!.filter { it["parent_id"] in rooms && (p.text("parent_id").isEmpty() || it["parent_id"] == p.text("parent_id")) }
        }
        "Upload/Module/attachments" -> upload(user(p), p)
        "Upload/deleteAttachment" -> {
            val attachment = attachment(user(p), p.text("id"))
            tables["attachments"]!!.remove(attachment)
            files.remove(attachment["id"])
            mapOf("id" to attachment["id"])
        }
        else -> throw Refused(404, "Unknown call: $path")
    }

    // region Accounts and tokens
    private fun login(p: Map<String, Any>): Any {
        val user = tables["users"]!!.firstOrNull { it["email"] == p.text("email") && it["password"] == p.text("password") }
        if (user == null || p.text("secret_key") != seed["sign_in_secret_key"]) throw Refused(401, "Invalid email or password")
        return mapOf("access_token" to issue(user["id"] as String), "refresh_token" to UUID.randomUUID().toString(),
                "user" to user.filterKeys { it in listOf("id", "first_name", "last_name", "email") })
    }

    private fun refresh(p: Map<String, Any>): Any {
        val old = tokens[p.text("access_token")] ?: throw Refused(401, "Invalid token")
        if (p.text("secret_key") != seed["refresh_secret_key"]) throw Refused(401, "Invalid secret key")
        tokens.remove(p.text("access_token"))
        return mapOf("access_token" to issue(old.userId))
    }

    private fun issue(userId: String): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = Token(userId, System.currentTimeMillis() + tokenLifetimeMillis)
        return token
    }

    private fun user(p: Map<String, Any>): Row {
        val token = tokens[p.text("access_token")] ?: throw Refused(401, "Invalid token")
        if (System.currentTimeMillis() > token.expires) throw Refused(400, "Expired token")
        return tables["users"]!!.first { it["id"] == token.userId }
    }

    private fun shipsOf(user: Row): List<Row> = tables["ships"]!!.filter { it["shipcode"] in (user["ships"] as List<*>) }

    private fun ship(user: Row, shipCode: String): String {
        if (shipsOf(user).none { it["shipcode"] == shipCode }) throw Refused(403, "Not authorized for the action.")
        return shipCode
    }

    private fun roomsOf(user: Row): List<Any?> {
        val ships = shipsOf(user).map { it["shipcode"] }
        return tables["staterooms"]!!.filter { it["ship"] in ships }.map { it["id"] }
    }

    private fun room(user: Row, listId: String): Row {
        val room = tables["staterooms"]!!.firstOrNull { it["id"] == listId } ?: throw Refused(404, "Unknown stateroom $listId")
        ship(user, room["ship"] as String)
        return room
    }
    // endregion

    // region What the app sends
    private fun updateStatuses(user: Row, rows: List<Map<String, String>>): List<Row> = rows.map { row ->
        val room = room(user, row.text("listid"))
        val status = tables["statuses"]!!.firstOrNull { (it["status_name"] as String).equals(row.text("status"), true) }
                ?: throw Refused(404, "Unknown status ${row.text("status")}")
        val column = tables["section_columns"]!!.firstOrNull { it["id"] == row.text("columnid") } ?: throw Refused(404, "Unknown column ${row.text("columnid")}")
        val section = tables["sections"]!!.firstOrNull { it["id"] == column["section_id"] }
        val stored = tables["inspections"]!!.firstOrNull { it["listid"] == room["id"] && it["col_id"] == column["id"] }
                ?: newRow("inspections").apply { put("listid", room["id"]); put("col_id", column["id"]) }
        stored.putAll(mapOf("section_id" to column["section_id"], "section_name" to section?.get("col_name"),
                "col_name" to column["column_name"], "status_id" to status["id"], "status_txt" to status["status_name"],
                "shipcode" to room["ship"], "tag" to "2", "modified_date" to now()))
        LinkedHashMap(stored)
    }

    private fun addComments(user: Row, rows: List<Map<String, String>>): List<Row> = rows.map { row ->
        val room = room(user, row.text("listid"))
        val stored = tables["comments"]!!.firstOrNull { it["listid"] == room["id"] && it["col_id"] == row.text("columnid") }
                ?: newRow("comments").apply { put("listid", room["id"]); put("col_id", row.text("columnid")); put("created_by", user["id"]) }
        stored.putAll(mapOf("comments" to row.text("comments"), "modified_by" to user["id"], "modified_date" to now(), "tag" to "2"))
        LinkedHashMap(stored)
    }

    private fun upload(user: Row, p: Map<String, Any>): Row {
        val room = room(user, p.text("parent_id"))
        val file = p["my_file"] as? Pair<*, *> ?: throw Refused(400, "No file")
        val stored = newRow("attachments")
        stored.putAll(mapOf("parent_id" to room["id"], "filename" to file.first, "filename_path" to "${stored["id"]}.png",
                "type" to p.text("type"), "uploaded_by" to user["id"]))
        files[stored["id"] as String] = file.second as ByteArray
        return LinkedHashMap(stored)
    }

    private fun download(id: String, p: Map<String, Any>): ByteArray = files[attachment(user(p), id)["id"]]!!

    /** The attachment with that id on a cabin of the user's ships. */
    private fun attachment(user: Row, id: String): Row {
        val rooms = roomsOf(user)
        return tables["attachments"]!!.firstOrNull { it["id"] == id && it["parent_id"] in rooms } ?: throw Refused(404, "Unknown attachment $id")
    }

    private fun newRow(table: String): Row {
        val row: Row = linkedMapOf("id" to (nextId++).toString(), "created_date" to now())
        tables[table]!!.add(row)
        return row
    }
    // endregion

    // region Requests
    /** The data[i][field] form fields as one map per i, in order. */
    private fun rows(p: Map<String, Any>): List<Map<String, String>> {
        val rows = sortedMapOf<Int, MutableMap<String, String>>()
        val pattern = Regex("""data\[(\d+)]\[(\w+)]""")
        for ((key, value) in p) {
            val match = pattern.matchEntire(key) ?: continue
            rows.getOrPut(match.groupValues[1].toInt()) { HashMap() }[match.groupValues[2]] = value as String
        }
        return rows.values.toList()
    }

    private fun params(exchange: HttpExchange): Map<String, Any> {
        val params = HashMap<String, Any>()
        exchange.requestURI.rawQuery?.let { params.putAll(form(it)) }
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (contentType.startsWith("multipart/form-data")) {
            params.putAll(multipart(body, contentType.substringAfter("boundary=")))
        } else {
            params.putAll(form(String(body)))
        }
        return params
    }

    private fun form(text: String): Map<String, String> = text.split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Text fields as strings, a file field as the pair of its file name and bytes. */
    private fun multipart(body: ByteArray, boundary: String): Map<String, Any> {
        val parts = HashMap<String, Any>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            parts[name] = if (fileName != null) Pair(fileName, content.toByteArray(Charsets.ISO_8859_1)) else String(content.toByteArray(Charsets.ISO_8859_1))
        }
        return parts
    }

    private fun Map<String, Any>.text(key: String) = this[key] as? String ?: ""

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    // endregion
}
