/*
 * Groups string resource ids for an update prompt's title, message and action.
 */
package app.alrinor.vpn.ui

import androidx.annotation.StringRes

internal data class UpdateCopy(
    @param:StringRes val title: Int,
    @param:StringRes val message: Int,
    @param:StringRes val action: Int
)
