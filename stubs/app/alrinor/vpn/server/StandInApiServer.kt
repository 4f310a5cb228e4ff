/*
 * Answers requests from one HttpServer context on the loopback address. handle holds the instance
 * lock while it logs each request into calls, closes it unanswered while a dropConnections count
 * lasts, or dispatches in route on the "METHOD path" string. Protected endpoints go through
 * authed, which maps the bearer token to an unexpired Grant and its User. A BadRequest becomes a
 * 400 and any other RuntimeException a 500. The @Synchronized test controls share that lock with
 * request handling. start must run before requests are served, and with port 0 baseUrl gives the
 * port the system picked.
 */
package app.alrinor.vpn.server

import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.api.dto.ActiveSession
import app.alrinor.vpn.api.dto.ActiveSessionResponse
import app.alrinor.vpn.api.dto.AdRewardRequest
import app.alrinor.vpn.api.dto.AdRewardResponse
import app.alrinor.vpn.api.dto.AuthResponse
import app.alrinor.vpn.api.dto.AwgParams
import app.alrinor.vpn.api.dto.AwgTransport
import app.alrinor.vpn.api.dto.BillingLinkCodeResponse
import app.alrinor.vpn.api.dto.BillingPlan
import app.alrinor.vpn.api.dto.ConnectRequest
import app.alrinor.vpn.api.dto.ConnectResponse
import app.alrinor.vpn.api.dto.DeviceAuthRequest
import app.alrinor.vpn.api.dto.DisconnectRequest
import app.alrinor.vpn.api.dto.DisconnectResponse
import app.alrinor.vpn.api.dto.EmailLoginRequest
import app.alrinor.vpn.api.dto.EmailRegisterRequest
import app.alrinor.vpn.api.dto.EmailVerifyRequest
import app.alrinor.vpn.api.dto.EmailVerifyResponse
import app.alrinor.vpn.api.dto.LogoutRequest
import app.alrinor.vpn.api.dto.LogoutResponse
import app.alrinor.vpn.api.dto.OkResponse
import app.alrinor.vpn.api.dto.OtpChallengeResponse
import app.alrinor.vpn.api.dto.PasswordResetConfirmRequest
import app.alrinor.vpn.api.dto.PasswordResetRequest
import app.alrinor.vpn.api.dto.PlansResponse
import app.alrinor.vpn.api.dto.PushTokenRequest
import app.alrinor.vpn.api.dto.PushTokenResponse
import app.alrinor.vpn.api.dto.QuotaActiveSession
import app.alrinor.vpn.api.dto.QuotaResponse
import app.alrinor.vpn.api.dto.QuotaSubscription
import app.alrinor.vpn.api.dto.RefreshRequest
import app.alrinor.vpn.api.dto.RefreshResponse
import app.alrinor.vpn.api.dto.ServerAlternative
import app.alrinor.vpn.api.dto.ServerItem
import app.alrinor.vpn.api.dto.ServerListResponse
import app.alrinor.vpn.api.dto.SubscriptionDetails
import app.alrinor.vpn.api.dto.SubscriptionResponse
import app.alrinor.vpn.api.dto.UpdateManifestResponse
import app.alrinor.vpn.api.dto.UserMeResponse
import app.alrinor.vpn.api.dto.VpnReportRequest
import app.alrinor.vpn.api.dto.XrayTransport
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the AlriNor back end (the real API server is out of reach here): serves every
 * endpoint of AlriNorApi and UpdateApi over HTTP on 127.0.0.1 from one in-memory state, with the
 * JSON of the app's own DTOs. Device and e-mail accounts, rotating tokens, one-time codes (the
 * "mail" is printed to stdout and kept for [lastCodeFor]), free/premium tiers, ad rewards, VPN
 * sessions, push tokens, billing (always unpaid unless a test calls [makePremium]) and the update
 * manifest with its APK. The public vars/functions below are the test controls.
 */
class StandInApiServer(port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    /** Every request received: method, path and the Authorization header (null when absent). */
    data class Call(val method: String, val path: String, val authorization: String?)
    val calls = CopyOnWriteArrayList<Call>()
    /** Every VPN outcome report received. */
    val reports = CopyOnWriteArrayList<VpnReportRequest>()
    /** The APK behind the manifest's apk_url; its SHA-256 goes into the manifest. */
    @Volatile var servedApk: ByteArray = ByteArray(0)

    private class User(val id: String, val deviceId: String?) {
        var email: String? = null
        var password: String? = null
        var verified = false
        var sub: SubscriptionDetails? = null
        var pushToken: String? = null
        var adGranted = false
    }
    /** One sign-in (device or e-mail): its tokens rotate on refresh, its sessions count as one device. */
    private class Grant(val userId: String, val login: String, var expiresAt: Long)
    private class Session(
        val userId: String, val login: String, val serverId: String, val key: String?, val response: ConnectResponse,
    ) {
        val started: Instant = Instant.now()
    }
    private class Node(val item: ServerItem, val host: String, val awgParams: AwgParams) {
        val awgKey: String = Base64.getEncoder().encodeToString(x25519Public())
        val realityKey: String = Base64.getUrlEncoder().withoutPadding().encodeToString(x25519Public())
        val shortId = hex(4)
        var down = false
        val unavailable = mutableSetOf<Int>()
    }
    private class Mail(val code: String, val sentAt: Long)
    private class Reply(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json")
    private class BadRequest : RuntimeException()

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val users = LinkedHashMap<String, User>()
    private val access = HashMap<String, Grant>()
    private val refresh = HashMap<String, Grant>()
    private val codes = HashMap<String, Mail>()
    private val sessions = LinkedHashMap<String, Session>()
    private val usedRewardIds = HashSet<String>()
    private var drops = 0
    private var dropPath: String? = null
    private var nextIp = 0
    private var manifest = UpdateManifestResponse(
        BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, 1, "", "", BuildConfig.EXPECTED_SIGNING_CERT_SHA256, null,
    )
    private val plans = listOf(
        BillingPlan("month", "1 month", 3, 30, 299.0, 1),
        BillingPlan("half_year", "6 months", 3, 182, 1490.0, 6),
        BillingPlan("year", "12 months", 5, 365, 2490.0, 12, isBest = true),
    )
    private val nodes = listOf(
        node("nl-ams-1", "Netherlands", "NL", "Amsterdam", free = true, recommended = true, listOf(0, 1)),
        node("de-fra-1", "Germany", "DE", "Frankfurt", free = true, recommended = false, listOf(0)),
        node("fi-hel-1", "Finland", "FI", "Helsinki", free = false, recommended = false, listOf(0, 1)),
        node("us-nyc-1", "United States", "US", "New York", free = false, recommended = false, listOf(1)),
    ).associateBy { it.item.id }

    init {
        http.createContext("/") { ex -> handle(ex) }
    }

    fun start(): StandInApiServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** The one-time code last mailed to [email] and not yet used. */
    @Synchronized fun lastCodeFor(email: String): String? = codes[email]?.code

    /** Gives [userId] a subscription ending in [days] days; a negative count leaves it expired. */
    @Synchronized fun makePremium(userId: String, days: Int = 30, planId: String = "month") {
        val plan = plans.first { it.id == planId }
        val end = Instant.now().plus(days.toLong(), ChronoUnit.DAYS)
        users.getValue(userId).sub = SubscriptionDetails(
            hex(8), plan.id, plan.name, plan.maxDevices, 1, end.minus(plan.durationDays.toLong(), ChronoUnit.DAYS).toString(),
            end.toString(), null, null, null,
        )
    }

    /** Every access token issued so far answers 401 from now on (refresh tokens stay valid). */
    @Synchronized fun expireAccessTokens() = access.values.forEach { it.expiresAt = 0 }

    @Synchronized fun setNodeDown(serverId: String, down: Boolean) { nodes.getValue(serverId).down = down }

    @Synchronized fun setProtocolUnavailable(serverId: String, protocol: Int, unavailable: Boolean) {
        nodes.getValue(serverId).unavailable.apply { if (unavailable) add(protocol) else remove(protocol) }
    }

    /** Another device of [userId] holds a session, as when the account is signed in elsewhere. */
    @Synchronized fun connectOtherDevice(userId: String, serverId: String = "nl-ams-1") {
        val node = nodes.getValue(serverId)
        val response = connectResponse(node, ConnectRequest(null, serverId, protocol = node.item.preferredProtocol), null)
        sessions[response.sessionId] = Session(userId, "other-" + hex(4), serverId, null, response)
    }

    @Synchronized fun pushTokenOf(userId: String): String? = users[userId]?.pushToken

    /** The next [count] requests (to [path] alone, if given) get their connection closed without an answer. */
    @Synchronized fun dropConnections(count: Int, path: String? = null) { drops = count; dropPath = path }

    /** Announces build [versionCode] served as [apk]; below [minSupported] an update is forced. */
    @Synchronized fun announceUpdate(
        versionCode: Int,
        versionName: String,
        apk: ByteArray = servedApk,
        minSupported: Int = 1,
        signingCertSha256: String = BuildConfig.EXPECTED_SIGNING_CERT_SHA256,
        changelog: String? = null,
    ) {
        servedApk = apk
        manifest = manifest.copy(
            latestVersionCode = versionCode, latestVersionName = versionName, minSupportedVersionCode = minSupported,
            signingCertSha256 = signingCertSha256, changelog = changelog,
        )
    }

    /** Service status 1 operational, 2 degraded, 3 maintenance; [blockConnect] tells the app not to connect. */
    @Synchronized fun setMaintenance(
        status: Int,
        blockConnect: Boolean = false,
        messageRu: String? = null,
        messageEn: String? = null,
        eta: String? = null,
        infoUrl: String? = null,
    ) {
        manifest = manifest.copy(
            serviceStatus = status, blockConnect = blockConnect, statusMessageRu = messageRu,
            statusMessageEn = messageEn, statusEta = eta, statusInfoUrl = infoUrl,
        )
    }

    private fun handle(ex: HttpExchange) {
        val reply = synchronized(this) {
            calls += Call(ex.requestMethod, ex.requestURI.path, ex.requestHeaders.getFirst("Authorization"))
            if (drops > 0 && dropPath in listOf(null, ex.requestURI.path)) {
                drops--
                null
            } else {
                try {
                    route(ex)
                } catch (_: BadRequest) {
                    fail(400, "bad_request")
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    fail(500, "internal_error")
                }
            }
        }
        if (reply == null) return ex.close()
        ex.responseHeaders.add("Content-Type", reply.type)
        // No keep-alive: every request comes on a fresh connection, so a dropped one is never
        // retried silently by the client's connection pool.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(ex: HttpExchange): Reply = when ("${ex.requestMethod} ${ex.requestURI.path}") {
        "POST /api/v1/auth/device" -> {
            val deviceId = ex.body<DeviceAuthRequest>().deviceId.ifBlank { throw BadRequest() }
            val user = users.values.firstOrNull { it.deviceId == deviceId }
                ?: User(UUID.randomUUID().toString(), deviceId).also { users[it.id] = it }
            ok(signIn(user))
        }
        "POST /api/v1/auth/refresh" -> {
            val old = refresh.remove(ex.body<RefreshRequest>().refreshToken)
            if (old == null || old.userId !in users) fail(401, "invalid_refresh_token")
            else signIn(users.getValue(old.userId), old.login)
                .let { ok(RefreshResponse(it.accessToken, it.refreshToken, it.expiresIn)) }
        }
        "POST /api/v1/auth/logout" -> {
            val grant = refresh.remove(ex.body<LogoutRequest>().refreshToken)
            access.values.removeIf { it.login == grant?.login }
            ok(LogoutResponse(true))
        }
        "POST /api/v1/auth/email/register" -> authed(ex) { user, _ ->
            val req = ex.body<EmailRegisterRequest>()
            checkCredentials(req.email, req.password)
            if (users.values.any { it.email == req.email && (it.verified || it !== user) }) fail(409, "email_taken")
            else {
                user.email = req.email
                user.password = req.password
                user.verified = false
                mail(req.email)
            }
        }
        "POST /api/v1/auth/email/verify" -> {
            val req = ex.body<EmailVerifyRequest>()
            val user = users.values.firstOrNull { it.email == req.email && !it.verified }
            val valid = user != null && codeMatches(req.email, req.code)
            if (valid) user!!.verified = true
            ok(EmailVerifyResponse(valid))
        }
        "POST /api/v1/auth/email/resend" -> authed(ex) { user, _ ->
            val email = user.email?.takeIf { !user.verified } ?: throw BadRequest()
            mail(email)
        }
        "POST /api/v1/auth/email/login" -> {
            val req = ex.body<EmailLoginRequest>()
            val user = users.values.firstOrNull { it.email == req.email && it.verified && it.password == req.password }
            if (user == null) fail(401, "invalid_credentials") else ok(signIn(user))
        }
        "POST /api/v1/auth/email/password/reset-request" -> {
            val email = ex.body<PasswordResetRequest>().email
            checkCredentials(email)
            // Unknown addresses get the same answer, so the endpoint tells nobody who has an account.
            if (users.values.any { it.email == email && it.verified }) mail(email)
            else ok(OtpChallengeResponse(email, CODE_TTL, RESEND_AFTER))
        }
        "POST /api/v1/auth/email/password/reset-confirm" -> {
            val req = ex.body<PasswordResetConfirmRequest>()
            checkCredentials(req.email, req.newPassword)
            val user = users.values.firstOrNull { it.email == req.email && it.verified }
            val valid = user != null && codeMatches(req.email, req.code)
            if (valid) user!!.password = req.newPassword
            ok(OkResponse(valid))
        }
        "GET /api/v1/user/me" -> authed(ex) { user, _ ->
            val planId = user.sub?.planId?.takeIf { tier(user) == 1 }
            ok(UserMeResponse(user.id, tier(user), user.deviceId, planId, user.email, user.verified))
        }
        "DELETE /api/v1/user/me" -> authed(ex) { user, _ ->
            users.remove(user.id)
            access.values.removeIf { it.userId == user.id }
            refresh.values.removeIf { it.userId == user.id }
            sessions.values.removeIf { it.userId == user.id }
            Reply(204)
        }
        "GET /api/v1/user/quota" -> authed(ex) { user, grant ->
            val timed = liveSessions(user.id)
                .firstOrNull { it.login == grant.login && it.response.sessionExpiresAt != null }
            ok(QuotaResponse(
                tier(user),
                timed?.let {
                    val end = Instant.parse(it.response.sessionExpiresAt)
                    QuotaActiveSession(
                        it.response.sessionId, it.started.toString(), end.toString(), secondsUntil(end), FREE_SESSION_SECONDS,
                    )
                },
                user.sub?.let { QuotaSubscription(it.planId, it.expiresAt, it.daysRemaining()) },
            ))
        }
        "POST /api/v1/user/push-token" -> authed(ex) { user, _ ->
            user.pushToken = ex.body<PushTokenRequest>().token.ifBlank { throw BadRequest() }
            ok(PushTokenResponse(true))
        }
        "DELETE /api/v1/user/push-token" -> authed(ex) { user, _ ->
            user.pushToken = null
            ok(PushTokenResponse(true))
        }
        "POST /api/v1/ads/reward" -> authed(ex) { user, _ ->
            val requestId = ex.body<AdRewardRequest>().requestId.ifBlank { throw BadRequest() }
            val fresh = usedRewardIds.add(requestId)
            if (fresh) user.adGranted = true
            ok(AdRewardResponse(fresh))
        }
        "GET /api/v1/vpn/servers" -> authed(ex) { user, _ ->
            ok(ServerListResponse(nodes.values.map { it.item.copy(locked = !it.item.availableOnFree && tier(user) == 0) }))
        }
        "GET /api/v1/vpn/session/active" -> authed(ex) { user, grant ->
            val s = liveSessions(user.id).firstOrNull { it.login == grant.login }
            ok(ActiveSessionResponse(s?.let {
                val node = nodes.getValue(it.serverId)
                val end = it.response.sessionExpiresAt?.let(Instant::parse)
                ActiveSession(
                    it.response.sessionId, it.response.protocol, node.item.id, node.item.country, node.item.countryCode,
                    it.started.toString(), end?.toString(), end?.let(::secondsUntil),
                )
            }))
        }
        "POST /api/v1/vpn/connect" -> authed(ex) { user, grant -> connect(user, grant, ex.body()) }
        "POST /api/v1/vpn/disconnect" -> authed(ex) { user, _ ->
            val s = sessions[ex.body<DisconnectRequest>().sessionId]?.takeIf { it.userId == user.id }
            if (s == null) fail(404, "session_not_found")
            else {
                sessions.remove(s.response.sessionId)
                ok(DisconnectResponse(s.response.sessionId, -secondsUntil(s.started)))
            }
        }
        "POST /api/v1/vpn/report" -> authed(ex) { _, _ ->
            reports += ex.body<VpnReportRequest>()
            Reply(204)
        }
        "GET /api/v1/billing/plans" -> authed(ex) { _, _ -> ok(PlansResponse(plans)) }
        "GET /api/v1/billing/subscription" -> authed(ex) { user, _ -> ok(SubscriptionResponse(user.sub?.let {
            it.copy(status = if (it.isActive()) 1 else 2, daysRemaining = it.daysRemaining())
        })) }
        "POST /api/v1/billing/link-code" -> authed(ex) { _, _ ->
            val code = hex(4).uppercase()
            val expires = Instant.now().plus(15, ChronoUnit.MINUTES).toString()
            ok(BillingLinkCodeResponse(code, "https://t.me/alrinor_billing_bot?start=$code", expires))
        }
        "GET /api/v1/app/version" -> {
            val apkUrl = "${baseUrl}download/alrinor-${manifest.latestVersionCode}.apk"
            ok(manifest.copy(apkUrl = apkUrl, apkSha256 = sha256(servedApk), directInstallUrl = apkUrl))
        }
        else ->
            if (ex.requestMethod == "GET" && ex.requestURI.path.startsWith("/download/") && servedApk.isNotEmpty()) {
                Reply(200, servedApk, "application/vnd.android.package-archive")
            } else {
                fail(404, "not_found")
            }
    }

    private fun connect(user: User, grant: Grant, req: ConnectRequest): Reply {
        val node = nodes[req.serverId] ?: return fail(404, "server_not_found")
        val premium = tier(user) == 1
        if (!node.item.availableOnFree && !premium) {
            return if (user.sub != null) fail(402, "subscription_expired") else fail(403, "server_locked")
        }
        if (node.down) return fail(503, "node_unavailable")
        if (req.protocol !in node.item.supportedProtocols || req.protocol in node.unavailable) {
            // This server's other protocols first, then other reachable servers with the asked one.
            val alternatives = nodes.values.filter { !it.down && (premium || it.item.availableOnFree) }
                .flatMap { n ->
                    n.item.supportedProtocols.filter { it !in n.unavailable && (n === node || it == req.protocol) }
                        .map { ServerAlternative(n.item.id, it) }
                }
                .sortedBy { it.serverId != node.item.id }
            return json(503, mapOf("error" to "protocol_unavailable", "alternatives" to alternatives))
        }
        // An AWG peer needs the client's Curve25519 public key.
        if (req.protocol == 0 && runCatching { Base64.getDecoder().decode(req.publicKey).size }.getOrNull() != 32) {
            throw BadRequest()
        }
        val live = liveSessions(user.id)
        live.firstOrNull { req.idempotencyKey != null && it.key == req.idempotencyKey }?.let { return ok(it.response) }
        val maxDevices = if (premium) user.sub!!.maxDevices else 1
        val otherDevices = live.map { it.login }.filter { it != grant.login }.distinct()
        if (otherDevices.size >= maxDevices) return fail(409, "device_limit")
        if (!premium) {
            if (!user.adGranted) return fail(402, "ad_required")
            user.adGranted = false
        }
        sessions.values.removeIf { it.userId == user.id && it.login == grant.login }
        // Free sessions are timed; premium ones run until disconnected.
        val expires = if (premium) null else Instant.now().plusSeconds(FREE_SESSION_SECONDS.toLong())
        val response = connectResponse(node, req, expires)
        sessions[response.sessionId] = Session(user.id, grant.login, node.item.id, req.idempotencyKey, response)
        return ok(response)
    }

    private fun connectResponse(node: Node, req: ConnectRequest, expires: Instant?): ConnectResponse {
        val awg = req.protocol == 0
        val ip = nextIp++
        return ConnectResponse(
            UUID.randomUUID().toString(), req.protocol, listOf("1.1.1.1", "1.0.0.1"), expires?.toString(),
            if (!awg) null else AwgTransport(
                node.awgKey, "${node.host}:51820", "10.66.${ip / 250}.${ip % 250 + 2}/32",
                listOf("0.0.0.0/0", "::/0"), node.awgParams,
            ),
            if (awg) null else XrayTransport(
                UUID.randomUUID().toString(), "${node.host}:443", "www.example.com", node.realityKey, node.shortId,
                "xtls-rprx-vision", "tcp", "reality", "chrome", "/",
            ),
            null,
        )
    }

    private fun liveSessions(userId: String): List<Session> {
        val now = Instant.now()
        sessions.values.removeIf { s -> s.response.sessionExpiresAt?.let { Instant.parse(it) < now } == true }
        return sessions.values.filter { it.userId == userId }
    }

    private fun signIn(user: User, login: String = UUID.randomUUID().toString()): AuthResponse {
        val grant = Grant(user.id, login, System.currentTimeMillis() + ACCESS_TTL * 1000L)
        access.values.removeIf { it.login == login }
        val accessToken = "at_" + hex(24)
        val refreshToken = "rt_" + hex(32)
        access[accessToken] = grant
        refresh[refreshToken] = grant
        return AuthResponse(accessToken, refreshToken, ACCESS_TTL, user.id)
    }

    private fun authed(ex: HttpExchange, block: (User, Grant) -> Reply): Reply {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val grant = access[token]?.takeIf { it.expiresAt > System.currentTimeMillis() }
        val user = grant?.let { users[it.userId] } ?: return fail(401, "unauthorized")
        return block(user, grant)
    }

    private fun mail(email: String): Reply {
        if (codes[email]?.let { System.currentTimeMillis() - it.sentAt < RESEND_AFTER * 1000L } == true) {
            return fail(429, "too_many_requests")
        }
        val code = (SecureRandom().nextInt(900_000) + 100_000).toString()
        codes[email] = Mail(code, System.currentTimeMillis())
        println("StandInApiServer: mail to $email: your code is $code")
        return ok(OtpChallengeResponse(email, CODE_TTL, RESEND_AFTER))
    }

    private fun codeMatches(email: String, code: String): Boolean {
        val mail = codes[email] ?: return false
        if (mail.code != code || System.currentTimeMillis() - mail.sentAt > CODE_TTL * 1000L) return false
        codes.remove(email)
        return true
    }

    private fun checkCredentials(email: String, password: String? = null) {
        if (!EMAIL.matches(email) || (password != null && password.length < 8)) throw BadRequest()
    }

    private fun tier(user: User) = if (user.sub?.isActive() == true) 1 else 0

    private fun SubscriptionDetails.isActive() = expiresAt == null || secondsUntil(Instant.parse(expiresAt)) > 0

    /** Whole days left, a started day counting as one; 0 once expired. */
    private fun SubscriptionDetails.daysRemaining() =
        expiresAt?.let { maxOf(0, Math.floorDiv(secondsUntil(Instant.parse(it)) + 86_399, 86_400)) }

    private fun secondsUntil(end: Instant) = (end.epochSecond - Instant.now().epochSecond).toInt()

    private inline fun <reified T> HttpExchange.body(): T {
        val text = requestBody.readBytes().decodeToString()
        return runCatching { moshi.adapter(T::class.java).fromJson(text) }.getOrNull() ?: throw BadRequest()
    }

    private fun ok(value: Any) = json(200, value)

    private fun fail(status: Int, error: String) = json(status, mapOf("error" to error))

    private fun json(status: Int, value: Any) =
        Reply(status, moshi.adapter(Any::class.java).toJson(value).toByteArray())

    private companion object {
        const val ACCESS_TTL = 3600
        const val CODE_TTL = 600
        const val RESEND_AFTER = 60
        const val FREE_SESSION_SECONDS = 3600
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

        fun hex(size: Int) = hex(ByteArray(size).also { SecureRandom().nextBytes(it) })

        fun sha256(bytes: ByteArray) = hex(MessageDigest.getInstance("SHA-256").digest(bytes))

        /** A fresh Curve25519 public key, raw 32 bytes (the tail of its X.509 encoding). */
        fun x25519Public(): ByteArray =
            KeyPairGenerator.getInstance("X25519").generateKeyPair().public.encoded.takeLast(32).toByteArray()

        fun node(
            id: String, country: String, code: String, city: String, free: Boolean, recommended: Boolean, protocols: List<Int>,
        ): Node {
            val r = SecureRandom()
            val h = List(4) { 5L + r.nextInt(Int.MAX_VALUE - 5) }
            return Node(
                ServerItem(id, country, code, city, free, recommended, !free, protocols, protocols.first()),
                "$id.nodes.service.example",
                AwgParams(
                    4 + r.nextInt(5), 40, 70, 15 + r.nextInt(100), 15 + r.nextInt(100), h1 = h[0], h2 = h[1], h3 = h[2], h4 = h[3],
                ),
            )
        }
    }
}

/**
 * Runs the stand-in on its own: `[port] [apk-file version-code version-name]`; with an APK it
 * announces that build as the newer one.
 */
fun main(args: Array<String>) {
    val server = StandInApiServer(args.getOrNull(0)?.toInt() ?: 0).start()
    if (args.size >= 4) server.announceUpdate(args[2].toInt(), args[3], File(args[1]).readBytes())
    println("StandInApiServer listening on ${server.baseUrl}")
}
