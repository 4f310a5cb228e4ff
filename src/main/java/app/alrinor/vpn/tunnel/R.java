package app.alrinor.vpn.tunnel;

public final class R {
    private R() {}
}
