/*
 * Immutable auth UI state: a loading flag plus an optional string-resource error.
 */
package app.alrinor.vpn.ui

import androidx.annotation.StringRes

data class AuthUiState(
    val loading: Boolean = false,
    @param:StringRes val errorRes: Int? = null,
)
