/*
 * Stand-in for the card-payment SDK's auth backend (OAuth 2 server, base and service URL
 * discovery, user configuration API), which cannot be had here. It listens on 127.0.0.1 and does
 * the real exchange the SDK performs: the authorization step issues a code bound to the PKCE
 * challenge, the token endpoint checks the verifier against it and issues signed tokens it
 * remembers, refresh tokens renew them, and the API answers from the account data it holds. The
 * account's payment back end (CardPaymentBackend) is served on the same address.
 */
package com.zalsavel.android.auth.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class OAuthServer(
    /** The account the server signs in: its user info in the API's wire form. */
    val account: Account = Account()
) : AutoCloseable {

    class Account(
        val username: String = "driver@example.org",
        val password: String = "secret",
        val userUuid: String = UUID.nameUUIDFromBytes("user".toByteArray()).toString(),
        val organizationUuid: String = UUID.nameUUIDFromBytes("organization".toByteArray()).toString(),
        val publicName: String = "AltaVo Taxi",
        val currency: String = "EUR",
        val countryId: String = "DE",
        val timeZoneId: String = "EUROPE_BERLIN",
        val terminalLocale: String = "de_DE",
        val supportedReaders: List<String> = listOf("com.zalsavel.reader.datecs.2", "com.zalsavel.reader.miura.a.b"),
        /** The smallest and the largest card payment the account takes, in minor units. */
        val minAmount: Long = 100,
        val maxAmount: Long = 500000,
        /** How a customer adds a tip on the reader (EXTRA_AMOUNT or TOTAL_AMOUNT), or none. */
        val gratuityType: String? = "EXTRA_AMOUNT",
        val gratuityMinimumVersion: String = "1.0.8.1"
    )

    private class Code(val clientId: String, val redirectUri: String, val challenge: String)
    private class Grant(val clientId: String, val scopes: List<String>)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val random = SecureRandom()
    private val secret = ByteArray(32).also(random::nextBytes)
    /**
     * An authorization code is consumed when it is exchanged, but a code that is never exchanged
     * stays valid indefinitely here, whereas OAuth 2 has authorization codes expire shortly after
     * they are issued.
     */
    private val codes = ConcurrentHashMap<String, Code>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, Grant>()

    /** Seconds until an access token expires, as told to the client. */
    @Volatile
    var accessTokenLifetimeSeconds: Int = 3600

    /** Token requests answered, by grant type. */
    val grants = ConcurrentHashMap<String, AtomicInteger>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    /** The account's payment back end, served below /planet (card payments) and /api/resources. */
    val payments = CardPaymentBackend(account)

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, JSONObject().put("error", e.toString()))
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): OAuthServer = apply { server.start() }

    override fun close() = server.stop(0)

    /** Ends every access token issued so far, as their expiry would. */
    fun expireAccessTokens() = accessTokens.clear()

    /** Withdraws every refresh token, as a sign-out elsewhere would. */
    fun revokeRefreshTokens() = refreshTokens.clear()

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val get = exchange.requestMethod == "GET"
        when {
            get && path == "/base-urls" -> respond(exchange, 200, servicesJson(baseServices()))
            get && path == "/service-urls" -> authorized(exchange) {
                respond(exchange, 200, servicesJson(baseServices()))
            }
            get && path == "/oauth/authorize" -> authorize(exchange)
            !get && path == "/oauth/token" -> token(exchange, form(exchange))
            !get && path == "/oauth/one-time-token" -> authorized(exchange) {
                respond(exchange, 200, JSONObject().put("token", newToken()))
            }
            !get && path == "/api/revisit" -> authorized(exchange) {
                respond(exchange, 200, JSONObject().put("payload", JSONObject()
                    .put("USER_INFO_HASH", hash(userInfo()))
                    .put("TRANSACTION_CONFIG_HASH", hash(transactionConfig()))))
            }
            !get && path == "/api/user-config" -> authorized(exchange) {
                respond(exchange, 200, JSONObject().put("payload", userConfig()))
            }
            path.startsWith("/planet/") -> authorized(exchange) {
                val (code, json) = payments.planet(path.removePrefix("/planet/"), payments.body(exchange))
                respond(exchange, code, json)
            }
            path.startsWith("/api/resources/") -> authorized(exchange) {
                val values = parse(exchange.requestURI.rawQuery.orEmpty()) + form(exchange)
                val (code, json) = payments.resources(path.removePrefix("/api/resources/"), values)
                respond(exchange, code, json)
            }
            else -> respond(exchange, 404, JSONObject().put("error", "not_found"))
        }
    }

    private fun baseServices() = mapOf("OAUTH2_SERVICE" to "$baseUrl/oauth", "API" to "$baseUrl/api", "CARD_PAYMENT" to "$baseUrl/planet")

    private fun servicesJson(urls: Map<String, String>) =
        JSONObject().put("services", JSONObject().apply { urls.forEach { (name, url) -> put(name, JSONArray().put(url)) } })

    /**
     * The authorization step: the account approves at once, and the browser is sent to the
     * redirect URI with a code that only the holder of the PKCE verifier can exchange.
     */
    private fun authorize(exchange: HttpExchange) {
        val query = parse(exchange.requestURI.rawQuery.orEmpty())
        val redirect = query["redirect_uri"]
        val challenge = query["code_challenge"]
        if (query["response_type"] != "code" || query["code_challenge_method"] != "S256" || redirect == null ||
            challenge == null || query["client_id"] == null || query["state"] == null) {
            return respond(exchange, 400, JSONObject().put("error", "invalid_request"))
        }
        val code = newToken()
        codes[code] = Code(query.getValue("client_id"), redirect, challenge)
        val location = "$redirect${if ('?' in redirect) '&' else '?'}code=${encode(code)}&state=${encode(query.getValue("state"))}"
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun token(exchange: HttpExchange, form: Map<String, String>) {
        val type = form["grant_type"].orEmpty()
        grants.getOrPut(type) { AtomicInteger() }.incrementAndGet()
        val clientId = form["client_id"] ?: return invalid(exchange, "invalid_client")
        val grant = when (type) {
            "authorization_code" -> {
                val code = codes.remove(form["code"].orEmpty()) ?: return invalid(exchange, "invalid_grant")
                val verifier = form["code_verifier"] ?: return invalid(exchange, "invalid_request")
                val challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
                if (challenge != code.challenge || code.clientId != clientId || code.redirectUri != form["redirect_uri"]) {
                    return invalid(exchange, "invalid_grant")
                }
                // The account grants the client its scopes, whatever the request names (as for a
                // password grant).
                Grant(clientId, ALL_SCOPES)
            }
            "refresh_token" -> refreshTokens[form["refresh_token"].orEmpty()]?.takeIf { it.clientId == clientId }
                ?: return invalid(exchange, "invalid_grant")
            "password" -> if (form["username"] == account.username && form["password"] == account.password) {
                Grant(clientId, ALL_SCOPES)
            } else return invalid(exchange, "invalid_grant")
            else -> return invalid(exchange, "unsupported_grant_type")
        }
        val access = jwt(grant.scopes)
        accessTokens[access] = grant
        val response = JSONObject().put("access_token", access).put("expires_in", accessTokenLifetimeSeconds).put("token_type", "Bearer")
        if (type != "refresh_token") {
            val refresh = newToken()
            refreshTokens[refresh] = grant
            response.put("refresh_token", refresh)
        }
        respond(exchange, 200, response)
    }

    private fun invalid(exchange: HttpExchange, error: String) = respond(exchange, 400, JSONObject().put("error", error))

    private inline fun authorized(exchange: HttpExchange, block: () -> Unit) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || !accessTokens.containsKey(token)) respond(exchange, 401, JSONObject().put("error", "invalid_token"))
        else block()
    }

    /** A signed JWT naming the user and the granted scopes. */
    private fun jwt(scopes: List<String>): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(JSONObject().put("sub", account.userUuid).put("scopes", JSONArray(scopes))
            .put("jti", newToken()).toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return "$header.$payload.${encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))}"
    }

    private fun userInfo() = JSONObject()
        .put("PUBLIC_NAME", account.publicName)
        .put("USER_FULL_NAME", account.username)
        .put("IS_OWNER_ACCOUNT", true)
        .put("TIME_ZONE_ID", account.timeZoneId)
        .put("CURRENCY", account.currency)
        .put("EMAIL_ADDRESS", account.username)
        .put("USES_VAT", true)
        .put("TERMINAL_LOCALE", account.terminalLocale)
        .put("COUNTRY_ID", account.countryId)
        .put("USER_UUID", account.userUuid)
        .put("ORGANIZATION_UUID", account.organizationUuid)
        .put("ENABLED_PAYMENT_TYPES", JSONArray(listOf("CARD", "CASH")))

    private fun transactionConfig() = JSONObject()
        .put("CONFIG_BY_CURRENCY", JSONObject().put(account.currency, JSONObject().put("EMV", JSONObject()
            .put("MIN_TRANSACTION_AMOUNT", account.minAmount).put("MAX_TRANSACTION_AMOUNT", account.maxAmount))))
        .put("PAYMENT_SESSION_MAX_IDLE_TIME_MS", 120000)
        .put("SUPPORTED_READERS", JSONArray(account.supportedReaders))

    private fun userConfig() = JSONObject()
        .put("USER_INFO", userInfo())
        .put("USER_INFO_HASH", hash(userInfo()))
        .put("TRANSACTION_CONFIG", transactionConfig())
        .put("TRANSACTION_CONFIG_HASH", hash(transactionConfig()))

    private fun hash(json: JSONObject) =
        MessageDigest.getInstance("SHA-256").digest(json.toString().toByteArray()).joinToString("") { "%02x".format(it) }

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun form(exchange: HttpExchange) = parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))

    private fun parse(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun respond(exchange: HttpExchange, code: Int, json: JSONObject) {
        val body = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private val ALL_SCOPES = listOf("READ:PAYMENT", "WRITE:PAYMENT", "WRITE:REFUND", "READ:USERINFO")
    }
}
