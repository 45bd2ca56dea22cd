// Stand-in for the app's server (app.brivoza.api.Api) and Unsplash's photo list: a JDK HttpServer
// on a free 127.0.0.1 port answering from stubs/data (catalogue.json, placeholder PNGs, fonts) and
// from what it is sent. Every file URL it answers points back at this server.
package app.brivoza.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService, data: File) {
    private class Catalogue(val categories: List<Cat>, val stickers: List<StickerCat>, val fonts: List<String>, val photos: List<Photo>)
    private class Cat(val id: String, val name: String, val posters: List<Poster>)
    private class Poster(val id: String, val name: String, val type: String, val art: String)
    private class StickerCat(val id: String, val name: String, val art: List<String>)
    private class Photo(val id: String, val author: String, val art: String)

    val url = "http://127.0.0.1:${http.address.port}/"
    private val gson = Gson()
    private val files = HashMap<String, File>()   // URL path -> file served there
    private val users = ConcurrentHashMap<String, String>()   // email -> password
    /** Every non-blank suggestion received, in order. */
    val suggestions: MutableList<String> = CopyOnWriteArrayList()
    /** Calls a test marks as failing; each is answered 503, as by a server that is down. */
    val down: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val cat = gson.fromJson(File(data, "catalogue.json").readText(), Catalogue::class.java)
    private val posters = cat.categories.associate { c ->
        c.id to c.posters.map { p ->
            mapOf("id" to p.id, "name" to p.name, "type" to p.type,
                "image" to serve("posters/${p.id}.png", File(data, "img/${p.art}.png")),
                "thumb_image" to serve("thumbs/${p.id}.png", File(data, "img/${p.art}.png")))
        }
    }
    private val home = mapOf("category" to cat.categories.map {
        mapOf("id" to it.id, "category_name" to it.name, "poster_image" to posters[it.id])
    })
    private val stickers = cat.stickers.map { c ->
        mapOf("category_id" to c.id, "category_name" to c.name, "sticker" to c.art.mapIndexed { i, art ->
            val id = "s${c.id}_${i + 1}"
            mapOf("sticker_id" to id, "sticker_name" to "${c.name} ${i + 1}",
                "image_path" to serve("stickers/${c.name}/$id.png", File(data, "img/$art.png")))
        })
    }
    private val fonts = mapOf("Fonts" to cat.fonts.mapIndexed { i, name ->
        serve("fonts/$name", File(data, "fonts/$name"))
        mapOf("id" to "${i + 1}", "font_name" to name)
    })
    /**
     * Each photo carries only thumb and regular URLs and the user's name and portfolio, far fewer
     * fields than Unsplash's photo objects, which also give raw, full and small URLs.
     */
    private val photos = cat.photos.map { p ->
        val png = File(data, "img/${p.art}.png")
        mapOf("id" to p.id,
            "urls" to mapOf("thumb" to serve("photos/${p.id}_thumb.png", png), "regular" to serve("photos/${p.id}.png", png)),
            "user" to mapOf("name" to p.author, "portfolio_url" to url + "portfolio/${p.id}"))
    }

    private fun serve(path: String, file: File): String {
        files[path] = file
        return url + path
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val q = form(ex.requestURI.rawQuery) + form(String(ex.requestBody.readBytes()))
        if (path in down) return send(ex, "text/plain", "Service unavailable".toByteArray(), 503)
        when (path) {
            "home" -> json(ex, home)
            "poster_list" -> json(ex, mapOf("poster_image" to (posters[q["category_id"]] ?: emptyList())))
            "sticker_list" -> json(ex, stickers)
            "font_list" -> json(ex, fonts)
            "unsplash/photos" -> {
                // No client_id or Authorization header is checked and per_page has no upper cap,
                // unlike Unsplash, which rejects unauthenticated calls and caps per_page at 30;
                // here page=2&per_page=50 skips 50 photos and returns up to 50.
                val per = q["per_page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
                val from = ((q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * per
                json(ex, photos.drop(from).take(per))
            }
            "login" -> {
                val email = q["email"].orEmpty().trim().lowercase()
                val password = q["password"].orEmpty()
                val known = users.putIfAbsent(email, password)
                json(ex, when (known) {
                    null -> answer(1, "Registered $email")
                    password -> answer(1, "Welcome back")
                    else -> answer(0, "Wrong password for $email")
                })
            }
            "suggestion" -> {
                val message = q["message"].orEmpty()
                if (message.isBlank()) json(ex, answer(0, "Please write your suggestion first"))
                else {
                    suggestions.add(message)
                    json(ex, answer(1, "Thank you for your suggestion!"))
                }
            }
            else -> {
                val file = files[path]
                when {
                    file != null -> send(ex, if (path.endsWith(".png")) "image/png" else "font/ttf", file.readBytes())
                    path.startsWith("portfolio/") -> send(ex, "text/html", "<h1>${cat.photos.firstOrNull { "portfolio/${it.id}" == path }?.author}</h1>".toByteArray())
                    else -> send(ex, "text/plain", "Not found".toByteArray(), 404)
                }
            }
        }
    }

    private fun answer(status: Int, message: String) = mapOf("status" to status, "message" to message)

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val kv = it.split('=', limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun json(ex: HttpExchange, body: Any) = send(ex, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray, code: Int = 200) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts a server on a free localhost port, serving the data in [data]. */
        @JvmStatic
        @JvmOverloads
        fun start(data: File = File("stubs/data")): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            val server = StubServer(http, pool, data)
            http.createContext("/") { ex ->
                try {
                    server.handle(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runCatching { ex.sendResponseHeaders(500, -1) }
                } finally {
                    ex.close()
                }
            }
            http.executor = pool
            http.start()
            return server
        }
    }
}
