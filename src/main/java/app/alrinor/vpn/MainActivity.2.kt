package app.alrinor.vpn

import android.Manifest
import android.content.Context
import android.content.Intent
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

class MainActivity : ComponentActivity() {
    private lateinit var dependencies: MainDependencies
    private lateinit var viewModel: MainViewModel
    private lateinit var authViewModel: AuthViewModel
    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED. The callback connects without checking the result code.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.connectSelected()
    }
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * The locale is applied here, before onCreate, so every resource lookup, toasts included, uses
     * the app-chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the update check repeats on each resume.
        if (::viewModel.isInitialized) viewModel.checkForUpdate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the application container does not implement
        // MainDependencies.
        dependencies = (application as AlriNorApplication).container as MainDependencies
        viewModel = MainViewModel(dependencies)
        authViewModel = AuthViewModel(dependencies.authRepository)
        // POST_NOTIFICATIONS is a runtime permission only from API 33. The result is ignored, so a
        // denial does not block anything here.
        if (Build.VERSION.SDK_INT >= 33) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            // Keyed on Unit, this runs once per composition. The holder is cleared when the
            // composition is disposed, so it does not keep a destroyed activity.
            DisposableEffect(Unit) {
                ActivityHolder.setCurrent(this@MainActivity)
                onDispose { ActivityHolder.releaseActivity() }
            }
            val state by viewModel.state.collectAsState()
            val context = LocalContext.current
            // Collection runs for as long as this composition lives, and stops when it leaves.
            LaunchedEffect(Unit) {
                viewModel.events.collect { event ->
                    when (event) {
                        MainViewModel.Event.RequestVpnPermission -> {
                            // A null intent means VPN consent is already granted, so connecting
                            // directly skips the system dialog.
                            val intent = dependencies.awgTunnelController.prepareIntent()
                            if (intent == null) viewModel.connectSelected() else vpnPermission.launch(intent)
                        }
                        is MainViewModel.Event.OpenUrl -> openExternalUrl(context, event.url)
                    }
                }
            }
            val authState by authViewModel.state.collectAsState()
            var screen by remember { mutableStateOf("home") }
            var verifyEmail by remember { mutableStateOf("") }
            var resetEmail by remember { mutableStateOf("") }
            LaunchedEffect(Unit) {
                authViewModel.events.collect { ev ->
                    when (ev) {
                        is AuthViewModel.AuthEvent.SignInSuccess -> {
                            Toast.makeText(this@MainActivity, this@MainActivity.getString(R.string.auth_sign_in_success), Toast.LENGTH_SHORT).show()
                            viewModel.refresh()
                            screen = "home"
                        }
                        is AuthViewModel.AuthEvent.VerificationRequired -> { verifyEmail = ev.email; screen = "verify_email" }
                        is AuthViewModel.AuthEvent.SignUpPending -> {
                            Toast.makeText(this@MainActivity, this@MainActivity.getString(R.string.auth_verify_code_hint), Toast.LENGTH_LONG).show()
                            verifyEmail = ev.email
                            screen = "verify_email"
                        }
                        is AuthViewModel.AuthEvent.SignUpSuccess -> { viewModel.refresh(); screen = "home" }
                        is AuthViewModel.AuthEvent.PasswordResetSent -> { resetEmail = ev.email; screen = "reset_password" }
                        is AuthViewModel.AuthEvent.Error -> Toast.makeText(this@MainActivity, ev.message, Toast.LENGTH_LONG).show()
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

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only links with the alrinor scheme trigger a refresh. Any other intent is ignored.
        if (intent.data?.scheme == "alrinor") viewModel.refresh()
    }
}
