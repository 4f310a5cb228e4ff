/*
 * Checks UpdateRepository's decision for a running build 17 against manifests from a fake
 * UpdateApi. On the direct channel, a newer build is an optional self-install, and a build below
 * the minimum is forced. On the play channel, a newer build opens the store listing. An inactive
 * store channel turns the answer into a migration, either to the direct install URL or to the
 * download page.
 */
package app.alrinor.vpn.update

import app.alrinor.vpn.api.UpdateApi
import app.alrinor.vpn.api.dto.UpdateManifestResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateRepositoryTest {
    /**
     * The APK URL and both digests stay fixed; they reappear in the expected ApkInstallMeta.
     */
    private fun manifest(latest: Int, min: Int = 1, playActive: Boolean = true, direct: String? = null) =
        UpdateManifestResponse(latest, "v$latest", min, "https://dl/a.apk", "aa", "bb", null, playChannelActive = playActive, directInstallUrl = direct)

    /** The update decision of build 17 on [channel] for [m]. */
    private fun resolve(m: UpdateManifestResponse, channel: String = "direct") = runBlocking {
        val api = object : UpdateApi {
            override suspend fun appVersion(platform: String, channel: String) = m
        }
        // The two trailing strings are the store and download targets the play-channel cases
        // expect in OpenExternal.url.
        UpdateRepository(api, channel, 17, "store-listing", "download-page").checkForUpdate().update
    }

    @Test
    fun newerBuildIsOptionalAndOnlyABuildBelowTheMinimumIsForced() {
        assertEquals(UpdateStatus.UpToDate, resolve(manifest(17, min = 17)))
        val optional = resolve(manifest(18, min = 17)) as UpdateStatus.SelfInstall
        assertFalse(optional.forced)
        assertEquals(ApkInstallMeta(18, "v18", "https://dl/a.apk", "aa", "bb"), optional.meta)
        // A minimum of 18 above build 17 forces the update even though latest 17 is not newer.
        assertTrue((resolve(manifest(17, min = 18)) as UpdateStatus.SelfInstall).forced)
    }

    @Test
    fun playBuildGoesToTheStoreOrMigratesWhenTheStoreChannelIsInactive() {
        assertEquals(UpdateStatus.OpenExternal("store-listing", 18, "v18", null, false), resolve(manifest(18), "play"))
        // An inactive store channel migrates even a build that is up to date.
        val migration = resolve(manifest(17, playActive = false), "play") as UpdateStatus.OpenExternal
        assertTrue(migration.migration)
        assertEquals("download-page", migration.url)
        // When directInstallUrl is set, the migration points there rather than at the download
        // page.
        assertEquals("https://direct/a.apk", (resolve(manifest(17, playActive = false, direct = "https://direct/a.apk"), "play") as UpdateStatus.OpenExternal).url)
    }
}
