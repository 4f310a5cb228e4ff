/*
 * Runs an Android VPN service that opens a TUN interface and hands its descriptor and a JSON
 * config to LibXrayBridge, with a foreground notification while it runs. Callers use the
 * companion's startBlocking, which sends a start intent and waits on a latch that handleStart
 * releases through completeStart, passing null or the failure. The companion fields
 * activeInstance, startLatch and startError link the calling thread to the service instance, and
 * the latch fields are guarded by lifecycleLock. Stop requests are posted to the main looper and
 * end in shutdownRuntime, which stops the bridge and closes the interface.
 */
package app.alrinor.vpn.tunnel

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import app.alrinor.vpn.R
import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.split.SplitTunnelMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import libXray.DialerController

/**
 * As a DialerController it answers protectFd through VpnService.protect, which keeps that socket's
 * traffic out of this VPN's routing.
 */
class XrayVpnService : VpnService(), DialerController {
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Set once in handleStop and never reset, so any later ACTION_STOP sent to the same instance
     * is ignored.
     */
    private var stopping = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> handleStart(intent)
            ACTION_STOP -> handleStop()
        }
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        if (activeInstance === this) activeInstance = null
        shutdownRuntime()
        // Releases any startBlocking caller that is still waiting, so it throws this error instead
        // of waiting out the full timeout.
        completeStart(IllegalStateException("XRay VPN service was destroyed."))
        super.onDestroy()
    }

    override fun onRevoke() {
        shutdownRuntime()
        stopSelf()
        super.onRevoke()
    }

    /**
     * The Long descriptor is narrowed to Int, the type that protect takes.
     */
    override fun protectFd(fd: Long): Boolean = protect(fd.toInt())

    private fun handleStart(intent: Intent) {
        activeInstance = this
        ensureNotificationChannel()
        // Goes foreground before any setup work, because a service started with
        // startForegroundService must call startForeground promptly.
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.notif_connecting_xray)))

        runCatching {
            // Tears down an earlier runtime first, so a repeated START replaces the previous
            // interface and bridge instead of leaving them open.
            shutdownRuntime()
            val config = intent.getStringExtra(EXTRA_CONFIG_JSON)
                ?: throw IllegalArgumentException("Missing XRay config.")
            val split = SplitTunnelConfig(
                mode = SplitTunnelMode.fromStorage(intent.getStringExtra(EXTRA_SPLIT_MODE)),
                packages = intent.getStringArrayExtra(EXTRA_SPLIT_PACKAGES)?.toSet().orEmpty()
            )
            vpnInterface = createInterface(LibXrayBridge.readDnsServer(config), split)
            LibXrayBridge.touch()
            // The interface must be established before configureTun, and the non-null assertion
            // relies on the assignment two lines above.
            LibXrayBridge.configureTun(this, vpnInterface!!.fd, LibXrayBridge.readDnsServer(config))
            LibXrayBridge.runFromJson(this, config)
            startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.notif_connected_xray)))
        }.onSuccess {
            completeStart(null)
        }.onFailure { throwable ->
            shutdownRuntime()
            completeStart(throwable)
            stopSelf()
        }
    }

    private fun handleStop() {
        if (stopping) return
        stopping = true
        if (activeInstance === this) activeInstance = null
        shutdownRuntime()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun createInterface(dnsServer: String?, split: SplitTunnelConfig): ParcelFileDescriptor {
        val builder = Builder()
            .setSession("AlriNor XRay")
            .setMtu(1280)
            .addAddress("172.19.0.1", 30)
            .addRoute("0.0.0.0", 0)

        // If readDnsServer returns null or blank, no DNS server is set on the interface.
        if (!dnsServer.isNullOrBlank()) {
            builder.addDnsServer(dnsServer)
        }

        applySplitTunnel(builder, split)
        return builder.establish()
            ?: throw IllegalArgumentException("Android VpnService failed to establish TUN interface.")
    }

    private fun applySplitTunnel(builder: Builder, split: SplitTunnelConfig) {
        when (split.mode) {
            SplitTunnelMode.OFF -> Unit
            SplitTunnelMode.EXCLUDE -> {
                // The app's own package is never excluded, even if the stored list contains it.
                split.packages
                    .filterNot { it == packageName }
                    .forEach { packageName ->
                        safeAddApp(builder, packageName, disallowed = true)
                    }
            }
            // The app's own package is always added to the allowed list. For example, packages {a}
            // yields allowed {a, own}, and the set union prevents adding it twice.
            SplitTunnelMode.INCLUDE -> {
                (split.packages + packageName).forEach { packageName ->
                    safeAddApp(builder, packageName, disallowed = false)
                }
            }
        }
    }

    // Packages that are not installed are skipped; any other failure is rethrown.
    private fun safeAddApp(
        builder: Builder,
        packageName: String,
        disallowed: Boolean
    ) {
        runCatching {
            if (disallowed) {
                builder.addDisallowedApplication(packageName)
            } else {
                builder.addAllowedApplication(packageName)
            }
        }.onFailure { throwable ->
            if (throwable !is PackageManager.NameNotFoundException) {
                throw throwable
            }
        }
    }

    private fun shutdownRuntime() {
        LibXrayBridge.stopQuietly()
        // A failure while closing is ignored, and the field is still cleared so a later start does
        // not reuse a stale descriptor.
        runCatching { vpnInterface?.close() }
        vpnInterface = null
    }

    private fun ensureNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        // Creates the channel only when it does not exist yet, so repeated starts do not recreate
        // it.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "AlriNor VPN", NotificationManager.IMPORTANCE_LOW)
        )
    }

    private fun buildNotification(contentText: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("AlriNor VPN")
            .setContentText(contentText)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val ACTION_START = "app.alrinor.vpn.action.START_XRAY"
        private const val ACTION_STOP = "app.alrinor.vpn.action.STOP_XRAY"
        private const val EXTRA_CONFIG_JSON = "config_json"
        private const val EXTRA_SPLIT_MODE = "split_mode"
        private const val EXTRA_SPLIT_PACKAGES = "split_packages"
        private const val CHANNEL_ID = "alrinor_xray"
        private const val NOTIFICATION_ID = 1001
        private const val START_TIMEOUT_SECONDS = 20L

        /**
         * Volatile because isRunning and stop read it from caller threads while the service writes
         * it on the main thread.
         */
        @Volatile
        private var activeInstance: XrayVpnService? = null
        private val lifecycleLock = Any()
        private var startLatch: CountDownLatch? = null
        private var startError: Throwable? = null

        // Starts the service and waits until it reports success, failure or the timeout elapses.
        fun startBlocking(context: Context, configJson: String, split: SplitTunnelConfig = SplitTunnelConfig.OFF) {
            // A fresh latch and a cleared error are set before the intent is sent, so the
            // completeStart call for this start lands on the new latch.
            synchronized(lifecycleLock) {
                startLatch = CountDownLatch(1)
                startError = null
            }

            val intent = Intent(context, XrayVpnService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_CONFIG_JSON, configJson)
                .putExtra(EXTRA_SPLIT_MODE, split.mode.storageValue)
                .putExtra(EXTRA_SPLIT_PACKAGES, split.packages.toTypedArray())
            context.startForegroundService(intent)

            // await returns false if 20 seconds pass without completeStart.
            val completed = requireNotNull(startLatch).await(START_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            synchronized(lifecycleLock) {
                startLatch = null
                // A reported error is thrown ahead of the timeout check, so a failure that arrives
                // late still surfaces as itself.
                startError?.let { throw it }
            }

            if (!completed) {
                throw IllegalStateException("Timed out while starting XRay VPN service.")
            }
        }

        fun isRunning(): Boolean = activeInstance != null

        fun stop(context: Context) {
            // Does nothing when no instance is active. Otherwise handleStop runs on the main
            // thread, where the service's lifecycle callbacks also run.
            activeInstance?.let { service ->
                Handler(Looper.getMainLooper()).post { service.handleStop() }
            }
        }

        private fun completeStart(error: Throwable?) {
            synchronized(lifecycleLock) {
                startError = error
                // When no caller is waiting, the latch is null and only the error is stored; the
                // next startBlocking clears it.
                startLatch?.countDown()
            }
        }
    }
}
