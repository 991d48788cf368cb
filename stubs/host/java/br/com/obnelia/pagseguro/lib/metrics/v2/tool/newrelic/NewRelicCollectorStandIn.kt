package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.InflaterInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the New Relic mobile collector (HTTP, on this machine): takes the harvests posted to
 * /mobile/v3/data with the application token of its account, keeps their analytics events (the
 * harvest's last array), and refuses any other token with 403.
 */
class NewRelicCollectorStandIn(private val applicationToken: String) {

    /** The events received, in order, each with its attributes. */
    val events = CopyOnWriteArrayList<JSONObject>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/mobile/v3/data", ::harvest)
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private fun harvest(exchange: HttpExchange) {
        exchange.use {
            if (it.requestHeaders.getFirst("X-App-License-Key") != applicationToken) {
                it.sendResponseHeaders(403, -1)
                return
            }
            val body = if (it.requestHeaders.getFirst("Content-Encoding") == "deflate") {
                InflaterInputStream(it.requestBody)
            } else {
                it.requestBody
            }
            val harvest = JSONArray(body.readBytes().decodeToString())
            val received = harvest.getJSONArray(harvest.length() - 1)
            for (i in 0 until received.length()) events.add(received.getJSONObject(i))
            val answer = "{}".toByteArray()
            it.sendResponseHeaders(200, answer.size.toLong())
            it.responseBody.write(answer)
        }
    }
}
