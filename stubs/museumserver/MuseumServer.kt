// Stand-in for the museum API server that ApiService talks to: written from this app's calls.
package museumserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

typealias Txt = Map<String, String>

class Exhibition(val id: Int, val temporary: Boolean, val img: String, val date: String, val name: Txt, val address: Txt)
class Exhibit(val id: Int, val exhibition: Int, val num: String, val audio: String, val audiotime: String, val like: Int,
              val look: Int, val imgs: List<String>, val name: Txt, val text: Txt)
class Floor(val id: Int, val width: Int, val height: Int)
class Poi(val map: Int, val x: Double, val y: Double, val autonum: Int, val exhibits: List<Int>)
class Service(val map: Int, val x: Double, val y: Double, val img: String)
class Page(val id: Int, val title: Txt, val text: Txt)
class Notice(val id: Int, val time: String, val title: Txt, val content: Txt)
class Data(val exhibitions: List<Exhibition>, val exhibits: List<Exhibit>, val maps: List<Floor>, val pois: List<Poi>,
           val services: List<Service>, val banner: List<String>, val home: List<Int>, val questions: List<Page>,
           val notices: List<Notice>, val pages: Map<String, Page>)

class User(val uid: Int, val email: String, val password: String, val openid: String, val from: String, var nickname: String) {
    val token: String = UUID.randomUUID().toString().replace("-", "")
    var phone = ""
    var avatar = ""
}

class Visit(val uid: Int, val exhibit: Int, val date: String)
class Feedback(val content: String, val phone: String, val img: String)
class Fail(msg: String) : Exception(msg)

/** [seed]: JSON whose top-level keys replace those of data.json, e.g. {"questions": []}. */
class MuseumServer(seed: String = "{}") {
    private val data = javaClass.getResourceAsStream("data.json")!!.reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
        .apply { JsonParser().parse(seed).asJsonObject.entrySet().forEach { add(it.key, it.value) } }.let { Gson().fromJson(it, Data::class.java) }
    private val gson = Gson()
    private val users = mutableListOf<User>()
    private val likes = mutableSetOf<Pair<Int, Int>>()                     // (uid, exhibit)
    private val collections = LinkedHashMap<Pair<Int, Int>, String>()     // (uid, exhibit) -> datetime
    private val likeNum = data.exhibits.associate { it.id to it.like }.toMutableMap()
    private val lookNum = data.exhibits.associate { it.id to it.look }.toMutableMap()
    private val visits = mutableListOf<Visit>()
    private val listed = mutableSetOf<Pair<Int, Int>>()                    // (uid, notice) already listed
    private val feedbacks = mutableListOf<Feedback>()
    private val uploads = HashMap<String, ByteArray>()
    private val images = (data.exhibitions.map { it.img } + data.exhibits.flatMap { it.imgs } + data.banner + data.services.map { it.img }).toSet()
    private var base = ""
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    fun start() {
        pool = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 18765), 0).apply {
            createContext("/") { ex ->
                try {
                    handle(ex)
                } finally {
                    ex.close()
                }
            }
            executor = pool
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val p = form(ex.requestURI.rawQuery)
        val files = HashMap<String, ByteArray>()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        if (type.startsWith("application/x-www-form-urlencoded")) p += form(String(body, Charsets.UTF_8))
        if (type.startsWith("multipart/form-data")) multipart(body, type, files)
        val path = ex.requestURI.path
        synchronized(this) {
            base = "http://" + ex.requestHeaders.getFirst("Host")
            val lang = p["language"]?.toIntOrNull()
            val num = path.substringAfterLast('/').toIntOrNull()
            val web = Regex("/api/(museum_introduction_detail|tour_guide_content|traffic_info_content|service_facilities_content)/\\d+|/api/(home_ar_url|yszc)").matchEntire(path)
            when {
                web != null -> data.pages[web.groupValues[1] + web.groupValues[2]]!!.let { send(ex, html(t(it.title, lang), t(it.text, lang))) }
                path.startsWith("/api/exhibit_content/") ->
                    exhibitOrNull(num)!!.let { e -> send(ex, html(t(e.name, lang), t(e.text, lang), e.imgs.joinToString("") { "<img src=\"$base$it\" width=\"100%\">" })) }
                path.startsWith("/api/question_content/") ->
                    data.questions.first { it.id == num }.let { send(ex, html(t(it.title, lang), t(it.text, lang))) }
                path.startsWith("/api/") -> {
                    val reply = try {
                        mapOf("status" to 200, "msg" to "ok", "data" to api(path.removePrefix("/api/"), p, files))
                    } catch (f: Fail) {
                        mapOf("status" to 400, "msg" to f.message)
                    }
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
                }
                else -> send(ex, 200, mime(path), file(path) ?: return send(ex, 404, "text/plain", byteArrayOf()))
            }
        }
    }

    /** The data of an API answer, or null for an unknown path; a broken rule throws Fail. */
    private fun api(name: String, p: Map<String, String>, files: Map<String, ByteArray>): Any? {
        val lang = p["language"]?.toIntOrNull()
        fun need(key: String, msg: String) = p[key]?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(msg)
        fun user() = users.find { it.token == p["api_token"] }
        fun me() = user() ?: throw Fail("请先登录")
        fun exhibit() = exhibitOrNull(p["exhibit_id"]?.toIntOrNull()) ?: throw Fail("展品不存在")
        fun <T> page(list: List<T>) = list.drop(p["skip"]?.toIntOrNull() ?: 0).take(p["take"]?.toIntOrNull() ?: Int.MAX_VALUE)
        val mapId = p["map_id"]?.toIntOrNull() ?: 0
        return when (name) {
            "users/register" -> {
                val email = need("email", "请输入邮箱")
                val password = need("password", "请输入密码")
                if (users.any { it.email.equals(email, true) }) throw Fail("该邮箱已注册")
                userJson(User(users.size + 1, email, password, "", "", email.substringBefore('@')).also { users += it })
            }
            "users/login" -> {
                val u = users.find { it.email.equals(need("email", "请输入邮箱"), true) } ?: throw Fail("该邮箱未注册")
                if (u.password != need("password", "请输入密码")) throw Fail("密码错误")
                userJson(u)
            }
            "users/register_bind" -> {
                val openid = need("openid", "缺少 openid")
                val from = need("b_from", "缺少 b_from")
                val u = users.find { it.openid == openid && it.from == from }
                    ?: User(users.size + 1, "", "", openid, from, "").also { users += it }
                u.nickname = p["b_nickname"]!!
                userJson(u)
            }
            "users/info" -> userJson(me())
            "users/nickname" -> me().run { nickname = need("nickname", "请输入昵称"); nickname }
            "users/phone" -> me().run { phone = need("phone", "请输入手机号"); phone }
            "users/avatar" -> me().run { avatar = store("avatar", files.getValue("avatar")); avatar }
            "send_email" -> need("email", "请输入邮箱").also { e -> users.find { it.email.equals(e, true) } ?: throw Fail("该邮箱未注册") }
            "home" -> mapOf("banner" to data.banner.map { base + it }, "theme" to themes(false, lang),
                "exhibit" to data.home.map { exhibitJson(exhibitOrNull(it)!!, lang, null) })
            "question/question_list" -> data.questions.map { mapOf("url" to "$base/api/question_content/${it.id}?language=$lang") }
            "exhibition_list" -> mapOf("theme" to themes(false, lang), "temporary" to themes(true, lang))
            "exhibit_list" -> {
                val id = p["exhibition_id"]?.toIntOrNull() ?: 0
                page(data.exhibits.filter { id == 0 || it.exhibition == id }.map { exhibitJson(it, lang, user()) })
            }
            "exhibit_search" -> {
                val keyword = need("keyword", "请输入关键词")
                data.exhibits.filter { t(it.name, lang).contains(keyword, true) }.map { exhibitJson(it, lang, user()) }
            }
            "exhibit_info" -> exhibitJson(exhibit(), lang, user())
            "visit_exhibit" -> {
                val u = me()
                val e = exhibit()
                visits += Visit(u.uid, e.id, now("yyyy-MM-dd"))
                lookNum[e.id] = lookNum[e.id]!! + 1
                lookNum[e.id]
            }
            "do_like" -> {
                val u = me()
                val e = exhibit()
                val key = u.uid to e.id
                when (p["type"]) {
                    "1" -> if (likes.remove(key)) 0.also { likeNum[e.id] = likeNum[e.id]!! - 1 } else 1.also { likes += key; likeNum[e.id] = likeNum[e.id]!! + 1 }
                    else -> if (collections.remove(key) != null) 0 else 1.also { collections[key] = now("yyyy-MM-dd HH:mm") }
                }
            }
            "my_collection" -> {
                val u = me()
                page(collections.entries.filter { it.key.first == u.uid }.reversed()
                    .map { exhibitJson(exhibitOrNull(it.key.second)!!, lang, u) + ("datetime" to it.value) })
            }
            "my_looked" -> {
                val u = me()
                page(visits.filter { it.uid == u.uid }.reversed().groupBy { it.date }.toSortedMap(reverseOrder()).map { (date, day) ->
                    val seen = day.map { exhibitOrNull(it.exhibit)!! }.distinct()
                    mapOf("date" to date, "exhibition_count" to seen.map { it.exhibition }.distinct().size,
                        "exhibit_count" to seen.size, "list" to seen.map { exhibitJson(it, lang, u) })
                })
            }
            "sys_notice_list" -> {
                val u = me()
                data.notices.reversed().map {
                    listed += u.uid to it.id
                    mapOf("title" to t(it.title, lang), "content" to t(it.content, lang), "time" to it.time)
                }
            }
            "is_newnotice" -> me().let { u -> if (data.notices.any { (u.uid to it.id) !in listed }) 1 else 0 }
            "feedback/feedback_img" -> me().let { store("feedback", files.getValue("feedback")) }
            "feedback/feedback_save" -> {
                me()
                feedbacks += Feedback(need("content", "请输入留言内容"), p["phone"] ?: "", p["img"] ?: "")
                feedbacks.size
            }
            "map_list" -> data.maps.map { mapOf("map_id" to it.id, "width" to it.width, "height" to it.height) }
            "road_list" -> data.maps.filter { it.id == mapId }.map { mapOf("road_img" to "$base/map/${it.id}/road.png") }
            "map_service_point" -> data.services.filter { it.map == mapId }.map { mapOf("img" to base + it.img, "x" to it.x, "y" to it.y) }
            "map_exhibit" -> data.pois.map { poi ->
                mapOf("x" to poi.x, "y" to poi.y, "autonum" to poi.autonum,
                    "exhibit_count" to poi.exhibits.size, "exhibit" to poi.exhibits.map { exhibitJson(exhibitOrNull(it)!!, lang, null) })
            }
            else -> null
        }
    }

    private fun exhibitOrNull(id: Int?) = data.exhibits.find { it.id == id }

    /** One exhibit with the fields of both Exhibit and ExhibitBean (lists, detail, POIs, footprints). */
    private fun exhibitJson(e: Exhibit, lang: Int?, u: User?): Map<String, Any> {
        val poi = data.pois.first { e.id in it.exhibits }
        val imgs = e.imgs.map { base + it }
        val page = "$base/api/exhibit_content/${e.id}?language=${lang ?: 1}"
        return mapOf("exhibit_id" to e.id, "exhibit_num" to e.num, "exhibit_name" to t(e.name, lang),
            "exhibit_img" to imgs[0], "exhibit_icon1" to imgs[0], "exhibit_list_app" to imgs[0], "exhibit_imgs" to imgs,
            "exhibition_name" to t(data.exhibitions.first { it.id == e.exhibition }.name, lang),
            "map_id" to poi.map, "x" to poi.x, "y" to poi.y, "auto_string" to poi.autonum.toString(),
            "content" to t(e.text, lang), "desc" to t(e.text, lang), "timelong" to "", "audiotime" to e.audiotime,
            "audio" to (if (e.audio.isEmpty()) "" else base + e.audio), "like_num" to likeNum[e.id]!!, "look_num" to lookNum[e.id]!!,
            "content_url" to page, "share_url" to page,
            "is_like" to (if (u != null && (u.uid to e.id) in likes) 1 else 0),
            "is_collection" to (if (u != null && (u.uid to e.id) in collections) 1 else 0))
    }

    private fun themes(temporary: Boolean, lang: Int?) = data.exhibitions.filter { it.temporary == temporary }.map {
        mapOf("exhibition_id" to it.id, "exhibition_name" to t(it.name, lang), "exhibition_img" to base + it.img,
            "exhibition_address" to t(it.address, lang), "exhibition_date" to it.date)
    }

    private fun userJson(u: User) = mapOf("uid" to u.uid, "nickname" to u.nickname, "phone" to u.phone, "avatar" to u.avatar,
        "api_token" to u.token)

    /** Keeps an uploaded image and returns its path, served back under BASE_URL_IMG. */
    private fun store(kind: String, bytes: ByteArray): String {
        val path = "/upload/${kind}_${uploads.size + 1}." + if (bytes[0] == 0xFF.toByte()) "jpg" else "png"
        uploads[path] = bytes
        return path
    }

    private fun file(path: String): ByteArray? {
        if (path in images) return png(80, 60, 0xFF000000.toInt() or (path.hashCode() and 0xFFFFFF))
        uploads[path]?.let { return it }
        if (data.exhibits.any { it.audio == path }) return ByteArray(417).also { byteArrayOf(-1, -5, -112, 100).copyInto(it) }
        val m = Regex("/map/(\\d+)/(img|road)\\.png").matchEntire(path) ?: return null
        val floor = data.maps.find { it.id == m.groupValues[1].toInt() } ?: return null
        return when (m.groupValues[2]) {
            "img" -> png(floor.width / 10, floor.height / 10, 0xFFE8E0D0.toInt())
            else -> png(floor.width / 10, floor.height / 10, 0x60FF4020)
        }
    }

    private fun mime(path: String) = when (path.substringAfterLast('.')) {
        "mp3" -> "audio/mpeg"
        "jpg" -> "image/jpeg"
        else -> "image/png"
    }

    private fun send(ex: HttpExchange, html: String) = send(ex, 200, "text/html; charset=utf-8", html.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        private val langs = mapOf(1 to "zh", 2 to "en", 3 to "ja", 4 to "ko")

        /** The text in language 1 zh, 2 en, 3 ja, 4 ko; ja and ko fall back to en. */
        fun t(text: Txt, lang: Int?) = text[langs[lang] ?: "zh"] ?: text["en"]!!

        fun now(pattern: String): String = SimpleDateFormat(pattern).format(Date())

        fun html(title: String, text: String, extra: String = "") = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head><body>" +
            "<h1>$title</h1>$extra<p>$text</p></body></html>"

        fun form(s: String?): MutableMap<String, String> = (s ?: "").split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            .toMutableMap()

        /** Splits a multipart/form-data body; the app's parts are all files. */
        fun multipart(body: ByteArray, type: String, files: MutableMap<String, ByteArray>) {
            val mark = "--" + type.substringAfter("boundary=")
            val s = String(body, Charsets.ISO_8859_1)
            var i = s.indexOf(mark)
            while (!s.startsWith("--", i + mark.length)) {
                val end = s.indexOf("\r\n$mark", i + mark.length)
                val part = s.substring(i + mark.length + 2, end)
                val name = Regex("\\bname=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))!!.groupValues[1]
                files[name] = part.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1)
                i = end + 2
            }
        }

        /** A solid w x h RGBA PNG of the colour argb. */
        fun png(w: Int, h: Int, argb: Int): ByteArray {
            val row = ByteArray(1 + 4 * w)
            for (x in 0 until w) byteArrayOf((argb shr 16).toByte(), (argb shr 8).toByte(), argb.toByte(), (argb ushr 24).toByte()).copyInto(row, 1 + 4 * x)
            val pixels = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { z -> repeat(h) { z.write(row) } } }.toByteArray()
            val out = ByteArrayOutputStream()
            val d = DataOutputStream(out)
            fun chunk(name: String, bytes: ByteArray) {
                d.writeInt(bytes.size)
                val typed = name.toByteArray() + bytes
                d.write(typed)
                d.writeInt(CRC32().apply { update(typed) }.value.toInt())
            }
            d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(byteArrayOf(8, 6, 0, 0, 0)).array())
            chunk("IDAT", pixels)
            chunk("IEND", byteArrayOf())
            return out.toByteArray()
        }
    }
}

/** Starts the stand-in server on 127.0.0.1:18765 and blocks. */
fun main() {
    MuseumServer().start()
    println("museum stand-in server on http://127.0.0.1:18765/")
    Thread.currentThread().join()
}
