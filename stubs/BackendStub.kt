// A stand-in for the app's back end, which cannot be had here: a small HTTP server on a loopback
// port that keeps its state in memory, loaded from backend-data.json (or the file named by the
// stub.data property), and computes every answer from that state. Compiled with the tests.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Serializable
class Phone(val type: String, val number: String)

@Serializable
class ResidentState(
    val id: String, val firstname: String, val lastname: String, val bed: String? = null, val room: String,
    var isPresent: Boolean = true, val computedPhotoUrl: String = "",
    val phones: List<Phone> = emptyList(), val cares: List<JsonObject> = emptyList(), val call: JsonObject? = null,
)

@Serializable
class RoomState(
    val number: String, var door: Boolean = false, var light: Boolean = false,
    val phones: List<Phone> = emptyList(), val acts: JsonArray = JsonArray(emptyList()),
    val interventions: JsonArray = JsonArray(emptyList()), val requests: MutableList<String> = mutableListOf(),
)

/** An entity a run may open: a resident (id of a resident) or a room (id of a room's number). */
@Serializable
class EntityEntry(val id: String, val name: String, val type: String, val roomNumber: String, val statusCodes: List<String> = emptyList())

/** A button offered to the given entity types (and status codes, when listed); state names the room or resident state that switches it to iconOn and labelOn. */
@Serializable
class ButtonRule(
    val id: String, val label: String, val icon: String, val activeColor: String, val entityTypes: List<String>,
    val statusCodes: List<String>? = null, val state: String? = null, val iconOn: String? = null, val labelOn: String? = null,
    val disabled: Boolean = false,
)

/** A service and the devices that chose it; its count is theirs. */
@Serializable
class ServiceState(val id: String, val name: String, val devices: MutableSet<String> = mutableSetOf())

@Serializable
class StubData(
    val entities: List<EntityEntry>, val residents: List<ResidentState>, val rooms: List<RoomState>,
    val buttons: List<ButtonRule>, val services: List<ServiceState>,
)

class NotFound(message: String) : Exception(message)

class BackendStub(dataFile: File = File(System.getProperty("stub.data") ?: "stubs/backend-data.json")) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    val data: StubData = json.decodeFromString(dataFile.readText())
    /** Acts recorded per call id. */
    val performedActs = mutableMapOf<String, JsonElement>()
    private lateinit var server: HttpServer

    /** Starts on a free loopback port and returns the base address. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    fun resident(id: String) = data.residents.find { it.id == id } ?: throw NotFound("résident inconnu : $id")
    fun room(number: String) = data.rooms.find { it.number == number } ?: throw NotFound("chambre inconnue : $number")

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val path = exchange.requestURI.path.trim('/').split("/").map { URLDecoder.decode(it, "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val (status, response) = try {
            200 to route(exchange.requestMethod, path, query, body)
        } catch (e: NotFound) {
            404 to buildJsonObject { put("error", e.message) }
        } catch (e: Exception) {
            400 to buildJsonObject { put("error", e.toString()) }
        }
        val bytes = response.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: String): JsonElement {
        val ok = buildJsonObject { put("status", "ok") }
        return when {
            method == "GET" && path == listOf("buttons") -> buttons(query.getValue("entityId"), query.getValue("entityType"), query["statusCode"])
            method == "GET" && path.size == 2 && path[0] == "residents" -> residentJson(resident(path[1]))
            method == "GET" && path.size == 3 && path[0] == "residents" -> when (path[2]) {
                "call" -> resident(path[1]).call ?: throw NotFound("aucun appel en cours")
                "cares" -> JsonArray(resident(path[1]).cares.map(::withDateEnd))
                else -> throw NotFound(path.joinToString("/"))
            }
            method == "POST" && path.size == 3 && path[0] == "residents" && path[2] == "absence" -> {
                val resident = resident(path[1])
                resident.isPresent = !json.parseToJsonElement(body).jsonObject.getValue("isPresent").jsonPrimitive.boolean
                residentJson(resident)
            }
            method == "GET" && path == listOf("phones") -> {
                val phones = room(query.getValue("room")).phones + (query["residentId"]?.let { resident(it).phones } ?: emptyList())
                json.encodeToJsonElement(phones)
            }
            method == "GET" && path.size == 3 && path[0] == "rooms" -> when (path[2]) {
                "acts" -> room(path[1]).acts
                "interventions" -> room(path[1]).interventions
                else -> throw NotFound(path.joinToString("/"))
            }
            method == "POST" && path.size == 3 && path[0] == "rooms" -> {
                val room = room(path[1])
                when (path[2]) {
                    "door" -> room.door = !room.door
                    "light" -> room.light = !room.light
                    "backup", "handling" -> room.requests += path[2]
                    else -> throw NotFound(path.joinToString("/"))
                }
                ok
            }
            path.size == 3 && path[0] == "calls" && path[2] == "acts" -> {
                if (method == "POST") performedActs[path[1]] = json.parseToJsonElement(body)
                performedActs[path[1]] ?: JsonArray(emptyList())
            }
            path == listOf("services") -> {
                val device = query.getValue("deviceId")
                if (method == "POST") {
                    val chosen = json.parseToJsonElement(body) as JsonArray
                    val ids = chosen.map { it.jsonObject.getValue("id").jsonPrimitive.content }.toSet()
                    data.services.forEach { if (it.id in ids) it.devices += device else it.devices -= device }
                }
                JsonArray(data.services.map { service ->
                    buildJsonObject { put("id", service.id); put("name", service.name); put("count", service.devices.size) }
                })
            }
            else -> throw NotFound("$method /${path.joinToString("/")}")
        }
    }

    private fun residentJson(resident: ResidentState) = buildJsonObject {
        put("id", resident.id); put("firstname", resident.firstname); put("lastname", resident.lastname)
        put("bed", resident.bed); put("room", resident.room); put("computedPhotoUrl", resident.computedPhotoUrl)
        put("isPresent", resident.isPresent)
    }

    /** The buttons of the entity's type and status code, switched by its room's and resident's state. */
    private fun buttons(entityId: String, entityType: String, statusCode: String?): JsonElement {
        val resident = if (entityType == "RESIDENT") resident(entityId) else null
        val room = room(resident?.room ?: entityId)
        val rules = data.buttons.filter { entityType in it.entityTypes && (it.statusCodes == null || statusCode in it.statusCodes) }
        return JsonArray(rules.map { rule ->
            val on = when (rule.state) {
                "door" -> room.door
                "light" -> room.light
                "absence" -> resident?.isPresent == false
                else -> false
            }
            buildJsonObject {
                put("id", rule.id)
                put("icon", if (on) rule.iconOn ?: rule.icon else rule.icon)
                put("activeColor", rule.activeColor)
                put("label", if (on) rule.labelOn ?: rule.label else rule.label)
                put("count", room.requests.count { it == rule.id })
                put("disabled", rule.disabled)
            }
        })
    }

    /** A care whose end is given in minutes from now gets that date. */
    private fun withDateEnd(care: JsonObject): JsonObject {
        val minutes = care["dateEndInMinutes"]?.jsonPrimitive?.content?.toLong() ?: return care
        val dateEnd = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(Date(System.currentTimeMillis() + minutes * 60_000))
        return JsonObject(care + ("delay" to buildJsonObject { put("dateEnd", dateEnd) }))
    }
}
