/*
 * Checks how UpdateOptionsMapper picks an update option. Each case builds a RemoteUpdateInfo with
 * info() and maps it with map(). The cases treat map()'s fixed 106 as the installed version, since
 * vc 106 is up to date and vc 107 is not.
 */
package shell

import com.alrofen.common.updater.mvp.domain.RemoteUpdateInfo
import com.alrofen.common.updater.mvp.domain.UpdateOptions
import mapping.UpdateOptionsMapper
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of the update file: up to date, available or forced, and from where. */
class UpdateRulesTest {

    /**
     * Only the flags and the two version codes vary between cases; the package name and both URLs
     * are what the expected options carry.
     */
    private fun info(vc: Long, fuvc: Long, gp: Boolean = true, web: Boolean = false, debugOnly: Boolean = false) =
        RemoteUpdateInfo(debugOnly, gp, web, "app.pkg", vc, fuvc, "https://apk", "https://page", 1)

    private fun map(info: RemoteUpdateInfo, disabled: Boolean = false) = UpdateOptionsMapper.map(info, disabled, 106, 34)

    @Test
    fun mapsTheUpdateFile() {
        assertEquals(UpdateOptions.UpToDate, map(info(vc = 106, fuvc = 1)))
        assertEquals(UpdateOptions.UpToDate, map(info(vc = 107, fuvc = 1), disabled = true))
        assertEquals(UpdateOptions.UpToDate, map(info(vc = 107, fuvc = 1, debugOnly = true)))
        assertEquals(UpdateOptions.AvailableGooglePlay("app.pkg"), map(info(vc = 107, fuvc = 106)))
        // fuvc 107 is above 106, so the update is forced; with fuvc 106, on the line above, it is
        // only offered.
        assertEquals(UpdateOptions.ForceGooglePlay("app.pkg"), map(info(vc = 107, fuvc = 107)))
        assertEquals(UpdateOptions.AvailableExternal("https://apk"), map(info(vc = 107, fuvc = 1, gp = false, web = true)))
        assertEquals(UpdateOptions.ForceWeb("https://page"), map(info(vc = 107, fuvc = 200, gp = false)))
    }
}
