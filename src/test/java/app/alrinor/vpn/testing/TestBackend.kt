package app.alrinor.vpn.testing

import android.os.Looper
import app.alrinor.vpn.server.StandInApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in API server for Robolectric tests. Call [start] from a `@BeforeClass` (it runs in the
 * sandbox before the AlriNorApplication builds its AppContainer): it installs the test key store and
 * points the app's base URL at the server, which lives as long as the sandbox.
 */
object TestBackend {
    val server: StandInApiServer by lazy { StandInApiServer().start() }

    fun start(): StandInApiServer {
        FakeAndroidKeyStore.install()
        System.setProperty("alrinor.api.base_url", server.baseUrl)
        return server
    }
}

/** Runs [block] off the main thread while the main looper keeps turning, for DataStore edits a view model may share. */
fun runIdling(block: suspend () -> Unit) {
    val job = CoroutineScope(Dispatchers.IO).launch { block() }
    while (!job.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
