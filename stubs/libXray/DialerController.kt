// Stand-in for libXray's DialerController (gomobile callback the Xray core uses to protect its sockets).
package libXray

/** Implemented by the VPN service; returns whether the socket was kept out of the tunnel. */
interface DialerController {
    fun protectFd(fd: Long): Boolean
}
