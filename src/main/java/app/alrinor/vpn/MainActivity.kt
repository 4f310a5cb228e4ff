/*
 * Runs the whole app UI inside one Compose activity. onCreate takes the dependency container from
 * the application, builds the main and auth view models on it and then collects their one-shot
 * events. Main events become the VPN consent flow or opened links. Auth events become toasts, a
 * new screen key and the email that screen needs. MainContent turns that key into a local current
 * screen and wires each screen's callbacks back to the two view models, while onResume and
 * onNewIntent only ask the main view model to check for updates or refresh.
 */
package app.alrinor.vpn

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.alrinor.vpn.ads.ActivityHolder
import app.alrinor.vpn.locale.AppLocale
import app.alrinor.vpn.ui.AuthViewModel
import app.alrinor.vpn.ui.MainDependencies
import app.alrinor.vpn.ui.MainViewModel
import app.alrinor.vpn.ui.theme.AlriNorTheme
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import app.alrinor.vpn.ui.AuthUiState
import app.alrinor.vpn.ui.HomeScreen
import app.alrinor.vpn.ui.PremiumScreen
import app.alrinor.vpn.ui.RegisterScreen
import app.alrinor.vpn.ui.ResetPasswordScreen
import app.alrinor.vpn.ui.SettingsScreen
import app.alrinor.vpn.ui.SignInScreen
import app.alrinor.vpn.ui.SplitTunnelScreen
import app.alrinor.vpn.ui.UiState
import app.alrinor.vpn.ui.VerifyEmailScreen

/**
 * runCatching turns any exception from startActivity, such as no app being able to view the URI,
 * into a failed result, and the user gets a short toast instead of a crash.
 */
private fun openExternalUrl(context: Context, url: String) {
    val opened = runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isSuccess
    if (!opened) {
        Toast.makeText(context, context.getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show()
    }
}

/**
 * The three lateinit fields are set at the start of onCreate, before setContent, so every
 * composable lambda below can use them.
 */
class MainActivity : ComponentActivity() {
    private lateinit var dependencies: MainDependencies
    private lateinit var viewModel: MainViewModel
    private lateinit var authViewModel: AuthViewModel
    /**
     * Result launchers must be registered before the activity starts, hence property initializers;
     * once the system VPN consent screen closes, this callback goes on with connectSelected
     * without reading the result code.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.connectSelected()
    }
    /**
     * Only the request matters here; the granted or denied answer is not used.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * Same locale wrapping as the application, so this activity's strings follow the saved
     * language, also after a recreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // The isInitialized check keeps this from reading the lateinit view model before it is
        // assigned; each resume, the first included, checks for updates with default arguments,
        // unlike the settings button, which passes force = true.
        if (::viewModel.isInitialized) viewModel.checkForUpdate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application's onCreate runs before any activity's onCreate, so its container is
        // already assigned here.
        dependencies = (application as AlriNorApplication).container
        // These are plain constructor calls, so each onCreate, including the recreate after a
        // language change, gets fresh view models.
        viewModel = MainViewModel(dependencies)
        authViewModel = AuthViewModel(dependencies.authRepository)
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // versions need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            // Publishes this activity for code that shows ads from outside the UI, and clears it
            // when the composition is disposed so the holder does not keep a destroyed activity.
            DisposableEffect(Unit) {
                ActivityHolder.current = this@MainActivity
                onDispose { ActivityHolder.current = null }
            }
            val state by viewModel.state.collectAsState()
            val context = LocalContext.current
            // Keyed on Unit, so one collector runs for the life of the composition and handles
            // each event once.
            LaunchedEffect(Unit) {
                viewModel.events.collect { event ->
                    when (event) {
                        MainViewModel.Event.RequestVpnPermission -> {
                            // A null intent means no consent screen is needed, so connecting
                            // starts at once; otherwise the consent screen is shown and the
                            // launcher's callback connects.
                            val intent = dependencies.awgTunnelController.prepareIntent()
                            if (intent == null) viewModel.connectSelected() else vpnPermission.launch(intent)
                        }
                        is MainViewModel.Event.OpenUrl -> openExternalUrl(context, event.url)
                    }
                }
            }
            val authState by authViewModel.state.collectAsState()
            // This is the screen key read by MainContent. It uses plain remember, so it starts
            // again at home after the activity is recreated; the two emails feed the verify and
            // reset screens.
            var screen by remember { mutableStateOf("home") }
            var verifyEmail by remember { mutableStateOf("") }
            var resetEmail by remember { mutableStateOf("") }
            LaunchedEffect(Unit) {
                authViewModel.events.collect { ev ->
                    when (ev) {
                        is AuthViewModel.AuthEvent.LoggedIn -> {
                            Toast.makeText(this@MainActivity, getString(R.string.auth_sign_in_success), Toast.LENGTH_SHORT).show()
                            // Refreshing lets the main state pick up the signed-in profile, which
                            // MainContent's isLoggedIn effect relies on.
                            viewModel.refresh()
                            // While screen already holds home, this assignment changes nothing and
                            // so does not reset current in MainContent; the isLoggedIn effect
                            // there moves it home instead.
                            screen = "home"
                        }
                        is AuthViewModel.AuthEvent.OtpRequired -> {
                            Toast.makeText(this@MainActivity, getString(R.string.auth_verify_code_hint), Toast.LENGTH_LONG).show()
                            // The email is stored before the key changes, so the verify screen and
                            // its onVerify lambda use the address the code was sent to.
                            verifyEmail = ev.email
                            screen = "verify_email"
                        }
                        is AuthViewModel.AuthEvent.PasswordReset -> screen = "login"
                        is AuthViewModel.AuthEvent.ResetCodeSent -> { resetEmail = ev.email; screen = "reset_password" }
                    }
                }
            }
            AlriNorTheme {
                MainContent(
                    activity = this@MainActivity,
                    context = context,
                    screen = screen,
                    state = state,
                    authState = authState,
                    verifyEmail = verifyEmail,
                    resetEmail = resetEmail,
                    onRoutingModeSelected = viewModel::selectRoutingMode,
                    onSplitModeSelected = viewModel::setSplitMode
                )
            }
        }
    }

    /**
     * Navigation between the app's screens, starting from [screen]; a member so that it reaches
     * the activity's view models.
     */
    @Composable
    private fun MainContent(
        activity: MainActivity,
        context: Context,
        screen: String,
        state: UiState,
        authState: AuthUiState,
        verifyEmail: String,
        resetEmail: String,
        onRoutingModeSelected: (RoutingMode) -> Unit,
        onSplitModeSelected: (SplitTunnelMode) -> Unit,
    ) {
        // remember(screen) starts current again from screen whenever the activity changes that
        // key, while taps inside screens only change current. Example: home, then settings, then
        // login sets current to login; an OtpRequired event then sets screen to verify_email, the
        // key changes and current becomes verify_email.
        var current by remember(screen) { mutableStateOf(screen) }
        // These are the screens that the signed-in effect below leaves for home.
        val authScreens = listOf("login", "register", "verify_email", "reset_password")
        // A sign-in started from settings ends on the home screen once the profile shows it.
        LaunchedEffect(state.isLoggedIn) { if (state.isLoggedIn && current in authScreens) current = "home" }
        // System back always returns home, even from split or register, whose own back buttons go
        // to settings or login; on home the handler is off and back falls through to the default.
        BackHandler(enabled = current != "home") { current = "home" }
        // Plans start loading before the premium screen appears.
        val openPremium = { viewModel.loadPremiumPlans(); current = "premium" }
        // Clearing the auth error first keeps a message from one auth screen off the next.
        val openAuth = { target: String -> authViewModel.clearError(); current = target }
        // Any key not listed, home included, shows the home screen.
        when (current) {
            "settings" -> SettingsScreen(
                version = BuildConfig.VERSION_NAME,
                onBack = { current = "home" },
                checkingUpdate = state.checkingUpdate,
                updateChecked = state.updateChecked,
                updateAvailableVersion = state.update?.available?.versionName,
                onCheckUpdate = { viewModel.checkForUpdate(force = true) },
                onUpdate = { viewModel.startUpdate(); current = "home" },
                isLoggedIn = state.isLoggedIn,
                isPremium = state.isPremium,
                email = state.email,
                currentLanguage = AppLocale.current(context),
                // The new locale is applied by attachBaseContext of the recreated activity.
                onLanguageSelected = { AppLocale.set(context, it); activity.recreate() },
                currentRoutingMode = state.routingMode,
                onRoutingSelected = onRoutingModeSelected,
                currentSplitMode = state.splitTunnelMode,
                splitCount = state.splitTunnelPackages.size,
                onSplitTunnel = { viewModel.loadInstalledApps(); current = "split" },
                onUpgrade = openPremium,
                onLogin = { openAuth("login") },
                onResetPassword = { openAuth("reset_password") },
                onOpenUrl = viewModel::openUrl,
                onLogout = { viewModel.logout(); current = "home" },
                onDeleteAccount = { viewModel.deleteAccount(); current = "home" },
            )
            "premium" -> PremiumScreen(
                state = state,
                onClose = { current = "home" },
                onSelectPlan = viewModel::selectPlan,
                onGetPremium = viewModel::getPremium,
            )
            "split" -> SplitTunnelScreen(
                mode = state.splitTunnelMode,
                packages = state.splitTunnelPackages,
                apps = state.installedApps,
                appsLoading = state.installedAppsLoading,
                onBack = { current = "settings" },
                onModeSelected = onSplitModeSelected,
                onTogglePackage = viewModel::toggleSplitPackage,
            )
            "login" -> SignInScreen(
                state = authState,
                onSignIn = authViewModel::login,
                onForgot = { openAuth("reset_password") },
                onRegister = { openAuth("register") },
                onBack = { current = "home" },
            )
            "register" -> RegisterScreen(state = authState, onRegister = authViewModel::register, onBack = { openAuth("login") })
            "verify_email" -> VerifyEmailScreen(
                state = authState,
                email = verifyEmail,
                onVerify = { code -> authViewModel.verify(verifyEmail, code) },
                onResend = authViewModel::resend,
                onBack = { current = "home" },
            )
            "reset_password" -> ResetPasswordScreen(
                state = authState,
                email = resetEmail,
                onSendCode = authViewModel::requestReset,
                onSave = authViewModel::confirmReset,
                onBack = { openAuth("login") },
            )
            else -> HomeScreen(
                state = state,
                onConnect = viewModel::requestConnect,
                onDisconnect = viewModel::disconnect,
                onSelectServer = viewModel::selectServer,
                onRefresh = { viewModel.refresh() },
                onPremium = openPremium,
                onSettings = { current = "settings" },
                onUpdateAction = viewModel::startUpdate,
                onUpdateDismiss = viewModel::dismissUpdate,
                onOpenUrl = viewModel::openUrl,
            )
        }
    }

    /**
     * Runs when the existing instance receives a new intent instead of a new activity being
     * created.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only links with the alrinor scheme trigger a refresh. Any other intent is ignored.
        if (intent.data?.scheme == "alrinor") viewModel.refresh()
    }
}
