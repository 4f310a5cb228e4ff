package app.alrinor.vpn.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.alrinor.vpn.R
import app.alrinor.vpn.ui.theme.Brand

/**
 * Test tags for the account screens' fields and buttons. The e-mail and password tags are shared,
 * since only one of these screens shows at a time.
 */
internal object AccountScreenTags {
    const val Email: String = "auth_email"
    const val Password: String = "auth_password"
    const val ConfirmPassword: String = "auth_confirm_password"
    const val Code: String = "auth_code"
    const val NewPassword: String = "auth_new_password"
    const val SignInButton: String = "auth_sign_in"
    const val ForgotButton: String = "auth_forgot"
    const val RegisterLink: String = "auth_register_link"
    const val RegisterButton: String = "auth_register"
    const val VerifyButton: String = "auth_verify"
    const val ResendButton: String = "auth_resend"
    const val SendCodeButton: String = "auth_send_code"
    const val SaveButton: String = "auth_save_password"
}

/**
 * Sign in by e-mail and password, with links to the password reset and registration screens.
 */
@Composable
fun SignInScreen(
    state: AuthUiState,
    onSignIn: (email: String, password: String) -> Unit,
    onForgot: () -> Unit,
    onRegister: () -> Unit,
    onBack: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    AccountPage(R.string.auth_login_title, stringResource(R.string.auth_login_subtitle), onBack) {
        AccountField(email, { email = it }, R.string.auth_email, AccountScreenTags.Email, KeyboardType.Email)
        AccountField(password, { password = it }, R.string.auth_password, AccountScreenTags.Password, KeyboardType.Password)
        AccountError(state.errorRes)
        AccountButton(R.string.auth_login_button, !state.loading, AccountScreenTags.SignInButton) {
            onSignIn(email, password)
        }
        AccountLink(R.string.auth_forgot, !state.loading, AccountScreenTags.ForgotButton, onForgot)
        Text(stringResource(R.string.auth_no_account), color = Brand.textMuted, fontSize = 13.sp)
        AccountLink(R.string.auth_register, !state.loading, AccountScreenTags.RegisterLink, onRegister)
    }
}

/**
 * Registration: the password is typed twice, and a mismatch is shown here without calling
 * [onRegister].
 */
@Composable
fun RegisterScreen(
    state: AuthUiState,
    onRegister: (email: String, password: String) -> Unit,
    onBack: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var mismatch by remember { mutableStateOf(false) }
    AccountPage(R.string.auth_register_title, stringResource(R.string.auth_register_subtitle), onBack) {
        AccountField(email, { email = it }, R.string.auth_email, AccountScreenTags.Email, KeyboardType.Email)
        AccountField(password, { password = it }, R.string.auth_password, AccountScreenTags.Password, KeyboardType.Password)
        AccountField(confirm, { confirm = it }, R.string.auth_confirm_password, AccountScreenTags.ConfirmPassword, KeyboardType.Password)
        AccountError(if (mismatch) R.string.auth_passwords_mismatch else state.errorRes)
        AccountButton(R.string.auth_register, !state.loading, AccountScreenTags.RegisterButton) {
            mismatch = password != confirm
            if (!mismatch) onRegister(email, password)
        }
    }
}

/**
 * Entry of the code that was mailed to [email], with a resend link.
 */
@Composable
fun VerifyEmailScreen(
    state: AuthUiState,
    email: String,
    onVerify: (code: String) -> Unit,
    onResend: () -> Unit,
    onBack: () -> Unit,
) {
    var code by remember { mutableStateOf("") }
    AccountPage(R.string.auth_verify_email_title, stringResource(R.string.auth_code_sent_to, email), onBack) {
        AccountField(code, { code = it }, R.string.auth_code_from_email, AccountScreenTags.Code, KeyboardType.Number)
        AccountError(state.errorRes)
        AccountButton(R.string.auth_verify_button, !state.loading, AccountScreenTags.VerifyButton) { onVerify(code) }
        AccountLink(R.string.auth_resend_code, !state.loading, AccountScreenTags.ResendButton, onResend)
    }
}

/**
 * Two steps: while [email] is blank the user asks for a code; once the code is sent to [email],
 * the code and the new password are entered and saved.
 */
@Composable
fun ResetPasswordScreen(
    state: AuthUiState,
    email: String,
    onSendCode: (email: String) -> Unit,
    onSave: (email: String, code: String, newPassword: String) -> Unit,
    onBack: () -> Unit,
) {
    var typedEmail by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    val subtitle = if (email.isBlank()) {
        stringResource(R.string.auth_reset_subtitle)
    } else {
        stringResource(R.string.auth_code_we_sent_to, email)
    }
    AccountPage(R.string.auth_reset_title, subtitle, onBack) {
        if (email.isBlank()) {
            AccountField(typedEmail, { typedEmail = it }, R.string.auth_email, AccountScreenTags.Email, KeyboardType.Email)
            AccountError(state.errorRes)
            AccountButton(R.string.auth_send_code, !state.loading, AccountScreenTags.SendCodeButton) { onSendCode(typedEmail) }
        } else {
            AccountField(code, { code = it }, R.string.auth_code_from_email, AccountScreenTags.Code, KeyboardType.Number)
            AccountField(newPassword, { newPassword = it }, R.string.auth_new_password, AccountScreenTags.NewPassword, KeyboardType.Password)
            AccountError(state.errorRes)
            AccountButton(R.string.auth_save_password, !state.loading, AccountScreenTags.SaveButton) {
                onSave(email, code, newPassword)
            }
        }
    }
}

@Composable
private fun AccountPage(
    @StringRes title: Int,
    subtitle: String,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Same frame as the settings screen: the status-bar inset stays fixed while the form scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        TitleBar(stringResource(title), onBack)
        Text(text = subtitle, color = Brand.textMuted, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(12.dp))
        content()
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
private fun AccountField(
    value: String,
    onValueChange: (String) -> Unit,
    @StringRes label: Int,
    tag: String,
    keyboardType: KeyboardType,
) {
    // Password fields are masked; the keyboard type alone decides that.
    val secret = keyboardType == KeyboardType.Password
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Brand.textPrimary,
            unfocusedTextColor = Brand.textPrimary,
            focusedBorderColor = Brand.blue,
            unfocusedBorderColor = Brand.outline,
            focusedLabelColor = Brand.blue,
            unfocusedLabelColor = Brand.textMuted,
            cursorColor = Brand.blue,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .testTag(tag),
    )
}

@Composable
private fun AccountError(@StringRes errorRes: Int?) {
    if (errorRes != null) {
        Text(
            text = stringResource(errorRes),
            color = Brand.error,
            fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 6.dp),
        )
    }
}

@Composable
private fun AccountButton(@StringRes text: Int, enabled: Boolean, tag: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = Brand.blue, contentColor = Brand.white),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .height(52.dp)
            .testTag(tag),
    ) {
        Text(stringResource(text), fontSize = 16.sp)
    }
}

@Composable
private fun AccountLink(@StringRes text: Int, enabled: Boolean, tag: String, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled, modifier = Modifier.testTag(tag)) {
        Text(stringResource(text), color = if (enabled) Brand.blue else Brand.textMuted, fontSize = 14.sp)
    }
}
