// Stand-in for the app's OTP login server (not here), which the app reaches through retrofit.AppService.
// POST otp/request (msisdn) makes a one-time code and "sends" it: the code goes to an outbox that stands in for
// the SMS. POST otp/submit (msisdn, otp) checks it. Start it on 127.0.0.1 and point the app at baseUrl
// with the system property hiapp.baseUrl.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class OtpServer private constructor(private val server: HttpServer) {
    private val pendingCodes = ConcurrentHashMap<String, String>()
    private val outbox = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The last code texted to this number, as the SMS would carry it. */
    fun sentCode(msisdn: String): String? = outbox[msisdn]

    fun stop() = server.stop(0)

    private fun requestOtp(form: Map<String, String>): Pair<Int, Answer> {
        val msisdn = form["msisdn"].orEmpty()
        if (!msisdn.matches(Regex("\\d{8,15}"))) return 400 to Answer(false, "Invalid mobile number")
        val code = String.format("%06d", random.nextInt(1_000_000))
        pendingCodes[msisdn] = code
        outbox[msisdn] = code
        return 200 to Answer(true, "OTP sent to $msisdn")
    }

    private fun submitOtp(form: Map<String, String>): Pair<Int, Answer> {
        val msisdn = form["msisdn"].orEmpty()
        val expected = pendingCodes[msisdn] ?: return 200 to Answer(false, "No OTP was requested for $msisdn")
        if (expected != form["otp"]) return 200 to Answer(false, "Invalid OTP")
        pendingCodes.remove(msisdn)
        return 200 to Answer(true, "OTP verified for $msisdn")
    }

    private fun handle(exchange: HttpExchange, action: (Map<String, String>) -> Pair<Int, Answer>) {
        exchange.use {
            val (status, answer) = if (it.requestMethod == "POST") action(readForm(it)) else 405 to Answer(false, "POST only")
            val body = Gson().toJson(answer).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(status, body.size.toLong())
            it.responseBody.write(body)
        }
    }

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private class Answer(val status: Boolean, val message: String)

    companion object {
        fun start(): OtpServer {
            val otpServer = OtpServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
            otpServer.server.createContext("/otp/request") { otpServer.handle(it, otpServer::requestOtp) }
            otpServer.server.createContext("/otp/submit") { otpServer.handle(it, otpServer::submitOtp) }
            otpServer.server.start()
            return otpServer
        }
    }
}
