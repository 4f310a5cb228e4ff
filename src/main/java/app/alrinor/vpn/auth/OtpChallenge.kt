package app.alrinor.vpn.auth

/** Параметры отправленного одноразового кода. */
data class OtpChallenge(
    val email: String,
    /** TTL кода, сек. */
    val expiresInSeconds: Int,
    /** Минимальный интервал до повторной отправки, сек. */
    val resendInSeconds: Int,
)
