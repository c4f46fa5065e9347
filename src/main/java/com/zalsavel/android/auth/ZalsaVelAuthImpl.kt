/*
 * Coordinates authentication for the app: browser-based login and verify, the redirect callback,
 * account switching, password login, logout, token access and user config. The constructor accepts
 * each collaborator optionally and builds any missing one from properties declared above it, so
 * declaration order is the dependency order. Browser flows store the caller's callback and intent
 * in onAuthResult and callingIntent, build the URI on the executor and launch a container
 * activity; the redirect later returns through handleAuthCallback, which decodes the state and
 * passes the outcome to the internal onAuthResult. Many paths end in refreshState, which derives
 * authState and userConfigState from whether a refresh token is present.
 */
package com.zalsavel.android.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.exceptions.LoginCancelledException
import com.zalsavel.android.auth.exceptions.UnauthorizedException
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.http.ZalsaVelAuthenticator
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.repository.AuthUriRepository
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.auth.repository.ClientServicesRepository
import com.zalsavel.android.auth.repository.ServiceUriRepository
import com.zalsavel.android.auth.repository.SessionRepository
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.services.ApiService
import com.zalsavel.android.auth.services.BaseService
import com.zalsavel.android.auth.services.MobileService
import com.zalsavel.android.auth.services.OAuthService
import com.zalsavel.android.auth.sync.SyncManager
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.net.HttpClient
import java.util.Locale
import kotlin.reflect.KClass

/**
 * Every collaborator parameter defaults to null, and a null one is replaced by a default built
 * from context, httpClient, debug and the properties declared before it, so a test can inject any
 * single piece and keep the rest real.
 */
internal class ZalsaVelAuthImpl(
    private val context: Context,
    appLocale: Locale,
    clientId: String,
    redirectUrl: String,
    debug: Boolean,
    httpClient: HttpClient,
    syncManager: SyncManager? = null,
    executor: Executor? = null,
    sessionRepository: SessionRepository? = null,
    clientDataProvider: ClientDataProvider? = null,
    accountHandler: AccountHandler? = null,
    authUriRepository: AuthUriRepository? = null,
    mobileService: MobileService? = null,
    serviceUriRepository: ServiceUriRepository? = null,
    baseService: BaseService? = null,
    baseUriRepository: BaseUriRepository? = null,
    oAuthService: OAuthService? = null,
    tokenRepository: TokenRepository? = null,
    tokenManager: TokenManager? = null,
    apiService: ApiService? = null,
    userConfigRepository: UserConfigRepository? = null,
    authUriManager: AuthUriManager? = null,
    loginManager: LoginManager? = null,
    authWebLauncher: AuthWebLauncher? = null,
    clientServicesRepository: ClientServicesRepository? = null
) : ZalsaVelAuthInternal {
    /**
     * Every asynchronous call in this class goes through this executor, which takes a task plus
     * result and optional error callbacks.
     */
    private val _executor = executor ?: Executor.create()
    private val _syncManager: SyncManager = syncManager ?: SyncManager(context)

    /**
     * Created before _clientDataProvider because the provider is built with this same repository
     * instance.
     */
    private val _sessionRepository: SessionRepository =
        sessionRepository ?: SessionRepository.create(context)

    /**
     * One provider instance is shared by the account handler, OAuth service, token manager, user
     * config repository and auth URI manager, so they all read the same client id, redirect URL
     * and locale.
     */
    private val _clientDataProvider: ClientDataProvider = clientDataProvider ?: ClientDataProvider(
        context = context,
        appLocale = appLocale,
        sessionRepository = _sessionRepository,
        clientId = clientId,
        redirectUrl = redirectUrl
    )

    private val _accountHandler: AccountHandler =
        accountHandler ?: AccountHandler.create(AccountManager.get(context),
            _clientDataProvider)

    private val _authUriRepository: AuthUriRepository =
        authUriRepository ?: AuthUriRepository.create(context)

    /**
     * The base service is built from the plain httpClient, without the authenticator added for
     * _apiService further down.
     */
    private val _baseService: BaseService = baseService ?: BaseService.create(context, httpClient, debug)


    private val _baseUriRepository: BaseUriRepository =
        baseUriRepository ?: BaseUriRepository.create(_baseService)

    /**
     * _tokenManager is declared further down, so _serviceUriRepository cannot receive it directly;
     * this lambda reads _tokenManager only when invoked, which lets the resolver be created first.
     * Kotlin initializes properties in declaration order.
     */
    private val accessTokenResolver: () -> String by lazy { { _tokenManager.getAccessToken() } }

    private val _mobileService: MobileService =
        mobileService ?: MobileService.create(context, httpClient, debug)

    private val _serviceUriRepository: ServiceUriRepository =
        serviceUriRepository ?: ServiceUriRepository.create(_mobileService, accessTokenResolver)

    /**
     * The OAuth service receives both URI repositories and the client data, and the token manager
     * below depends on it for token exchange.
     */
    private val _oAuthService: OAuthService = oAuthService
        ?: OAuthService.create(httpClient, _serviceUriRepository, _baseUriRepository, _clientDataProvider)

    private val _tokenRepository: TokenRepository =
        tokenRepository ?: TokenRepository.create(context)

    /**
     * The token manager ties together stored tokens, the OAuth service and the system account, and
     * isLoggedIn, token getters and the API client all read through it.
     */
    private val _tokenManager: TokenManager = tokenManager ?: TokenManager.create(_tokenRepository, _oAuthService, _accountHandler, _clientDataProvider)

    /**
     * Passing `this` to ZalsaVelAuthenticator leaks a partly built instance; the authenticator must
     * not call back into this object until the constructor and init block have completed.
     */
    private val _apiService: ApiService = apiService ?: ApiService.create(
            httpClient.newBuilder().authenticator(ZalsaVelAuthenticator(this)).build(),
            _tokenManager,
            _baseUriRepository)

    /**
     * User config is fetched through _apiService, so it uses the client carrying
     * ZalsaVelAuthenticator.
     */
    private val _userConfigRepository: UserConfigRepository =
        userConfigRepository ?: UserConfigRepository.create(context, _clientDataProvider,
            _apiService)

    private val _clientServicesRepository: ClientServicesRepository =
        clientServicesRepository ?: ClientServicesRepository.create(_baseUriRepository,
            _serviceUriRepository, debug)

    /**
     * The URI manager builds and caches login and verify URIs and decodes the state parameter that
     * returns with the redirect.
     */
    private val _authUriManager: AuthUriManager =
        authUriManager ?: AuthUriManager.create(_baseUriRepository,
            _authUriRepository,
            _clientDataProvider,
            _userConfigRepository)

    /**
     * Login, verify, account switch and logout all go through this manager, which depends on the
     * token manager, URI manager and user config repository built above.
     */
    private val _loginManager: LoginManager =
        loginManager ?: LoginManager.create(_tokenManager,
            _authUriManager,
            _userConfigRepository)

    private val _authWebLauncher: AuthWebLauncher =
        authWebLauncher ?: AuthWebLauncher.create(context)

    /**
     * Holds INITIALIZING only until the init block calls refreshState, which replaces it with a
     * logged-in or logged-out state.
     */
    private val _authState: MutableState<AuthState> = MutableState.create(AuthState.INITIALIZING)
    /**
     * Null while logged out; filled asynchronously by refreshState once a user config has been
     * loaded.
     */
    private val _userConfig: MutableState<UserConfig?> = MutableState.create<UserConfig?>(null)

    override val userConfigState: State<UserConfig?> = _userConfig

    /**
     * Function to be called when an auth result is available, can be either successful
     * or unsuccessful.
     */
    internal var onAuthResult: ((Result<AuthData>) -> Unit)? = null

    /**
     * The calling intent of an Activity that calls a login action, can be used to relaunch the
     * activity that called the login()-function.
     */
    private var callingIntent: Intent? = null

    /**
     * Exposed read-only; only this class updates the backing MutableState.
     */
    override val authState: State<AuthState> = _authState

    /**
     * The init block follows every property declaration, so all collaborators exist before
     * refreshState, sync scheduling and the listener registration run.
     */
    init {

        registerInServiceLocator()

        /**
         * initialize user config on startup to match the log in/log out-state
         */
        refreshState()

        /**
         * schedule sync work
         */
        this._syncManager.scheduleSync()

        /**
         * Initialize refresh token callback.
         */
        this._tokenManager.addOnRefreshTokenInvalidatedListener { logoutAsync() }
    }


    /**
     * Any earlier registration is removed first, so the list under ZalsaVelAuthInternal always ends
     * up holding exactly one entry: this instance. The containsKey check therefore always creates
     * a fresh list.
     */
    private fun registerInServiceLocator() {
        // Removing the key first drops any registration left by an earlier instance, so lookups
        // through the locator reach the newest instance.
        ServiceLocator.services.remove(ZalsaVelAuthInternal::class.java)
        val serviceInfo = ServiceInfo(0, this)
        if (!ServiceLocator.services.containsKey(ZalsaVelAuthInternal::class.java)) {
            ServiceLocator.services[ZalsaVelAuthInternal::class.java] = mutableListOf()
        }
        ServiceLocator.services.get(ZalsaVelAuthInternal::class.java)?.add(serviceInfo)
    }

    /**
     * Wraps the error as a Result.Failure and takes the same delivery path as a successful result.
     */
    private fun onAuthError(
        error: Throwable,
        location: Class<*>? = null,
        oAuthActivity: OAuthActivity? = null
    ) = onAuthResult(Result.Failure(throwable = error), location, oAuthActivity)


    /**
     * Launch the calling activity (if available) and add the Result<AuthData> to the intent.
     *
     * @param clazz the class of the calling activity
     * @param result a Result with the AuthData after login
     */
    private fun launchCallingActivity(clazz: Class<*>, result: Result<AuthData>) {
        // FLAG_ACTIVITY_NEW_TASK is needed because context is not necessarily an Activity, and
        // Android requires that flag when starting an activity from a non-Activity context.
        Intent(context, clazz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).also {
            // Copies the calling activity's original extras so the relaunched activity keeps its
            // own arguments beside the auth outcome.
            callingIntent?.let { callingIntent -> it.putExtras(callingIntent) }
            // Success and failure use different extra keys, so the receiving activity can tell
            // which of the two it got by which key is present.
            when (result) {
                is Result.Success -> it.putExtra("com.zalsavel.android.auth.AuthData", result.data)
                is Result.Failure -> it.putExtra("com.zalsavel.android.auth.Failure", result.throwable)
            }
            // callingIntent is not cleared here; each caller of this method sets it to null
            // afterwards.
            context.startActivity(it)
        }
    }

    private fun doLoginFromCallbackData(
        code: String,
        state: String
    ): Result<Pair<AuthData, KClass<out Activity>>> {
        // The state string carries the flow type and the calling activity class; a decode failure
        // short-circuits flatMap and returns that failure unchanged.
        return _authUriManager.decodeState(state)
            .flatMap {
                // Branches on the decoded type's KClass: Login and Verify use the same code and
                // state but different LoginManager calls, and any other type becomes an
                // IllegalArgumentException failure.
                when(it.type) {
                    // Each successful branch is then mapped to a pair with the decoded location,
                    // so onAuthResult can later launch the right activity.
                    AuthUri.Login::class -> _loginManager.login(code, state, it)
                    AuthUri.Verify::class -> _loginManager.verify(code, state, it)
                    else -> IllegalArgumentException(
                        "Unexpected decoded class from state: \n                                            ${it.location.java.name}".trimMargin()
                    ).asResult()
                }.map { authData -> Pair(authData, it.location) }
            }
    }

    /**
     * Unpacks the pair from doLoginFromCallbackData; on failure no location is passed, so the
     * error reaches the stored callback if there is one and otherwise is not delivered.
     */
    private fun onAuthResult(
        result: Result<Pair<AuthData, KClass<out Activity>>>,
        activity: OAuthActivity?
    ) {
        result.onSuccess { data ->
            onAuthResult(
                result = data.first.asResult(),
                location = data.second.java,
                oAuthActivity = activity
            )
        }.onFailure { error ->
            onAuthError(error.throwable, null, activity)
        }
    }

    /**
     * Every public browser-login overload ends here; username null and an empty map mean no
     * prefill and no extra query parameters.
     */
    private fun doLogin(
        activity: Activity,
        toolbarColor: Int,
        scopes: Array<out String>,
        username: String?,
        queryParams: Map<String, String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        // Both fields must be set before the async task starts, because the result arrives later
        // through handleAuthCallback on the OAuthActivity, not through this method's call stack.
        callingIntent = activity.intent
        onAuthResult = onResult
        _authState.update(LoginStartStateMapper)
        // The login URI is built on the executor; success opens the container activity, while
        // failure or a thrown error is delivered right away with the calling activity's class as
        // location.
        this._executor.execute(task = { ->
            this._authUriManager.getLoginUri(activity::class, arrayOf(*scopes), username, queryParams)
        }, onResult = { result ->
            when (result) {
                is Result.Success -> this._authWebLauncher.launchContainerActivity(
                    activity = activity,
                    authUri = result.data,
                    toolbarColor = toolbarColor
                )
                is Result.Failure -> this.onAuthResult(result, activity::class.java, null)
            }
        }, onError = { error ->
            onAuthError(error, activity::class.java, null)
        })
    }

    /**
     * Delivers a result exactly once, clearing the callback and calling intent before a callback
     * runs (the calling intent only after launchCallingActivity has read it), so a later result
     * from another flow cannot reach a stale callback. refreshState runs first so the state is
     * current when the caller reacts.
     */
    internal fun onAuthResult(
        result: Result<AuthData>,
        location: Class<*>? = null,
        oAuthActivity: OAuthActivity? = null
    ) {
        // Runs before delivery, so a callback that reads isLoggedIn or authState sees the result
        // of this login.
        refreshState()

        // Taken and cleared before delivery so a callback that starts a new login keeps its own state.
        val callback = this.onAuthResult
        this.onAuthResult = null

        /**
         * If OS version is lower than L/21, don't use any callback functions or interfaces,
         * instead launch the calling activity and pass in the login state and data.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && location != null) {
            launchCallingActivity(location, result)
            this.callingIntent = null
        } else {

            // Check if a callback function has been set, if so call it with the result.
            callback?.let {
                // Cleared before invoking the callback, so a callback that starts a new login and
                // sets callingIntent keeps its new value.
                this.callingIntent = null
                it(result)
            } ?: run {
                // If no callback function has been set and the calling activity class is available,
                // launch the activity with the result.
                location?.let {
                    launchCallingActivity(location, result)
                }
                this.callingIntent = null
            }
        }

        // Finish the flow that is currently running.
        oAuthActivity?.finishFlow()
    }

    /**
     * authState is set synchronously, but the user config is loaded on the executor and arrives
     * later; a failed load leaves the previous userConfig value in place because only onSuccess is
     * handled.
     */
    internal fun refreshState() {
        if (this.isLoggedIn) {
            this._executor.execute(task = UserConfigGetter(_userConfigRepository), onResult = {
                it.onSuccess { config ->
                    _userConfig.update(ConstantUserConfigProvider(config))
                }
            })
            _authState.update(SetLoggedInState)
        } else {
            // On logout the cached config is discarded first, so observers never see a logged-out
            // state paired with a stale config.
            _userConfig.update(DiscardUserConfigMapper)
            _authState.update(SetLoggedOutState)
        }
    }

    /**
     * Receives the redirect deep link; the auth state is moved to a retry state before the code
     * and state are checked.
     */
    override fun handleAuthCallback(activity: OAuthActivity, uri: Uri) {
        _authState.update(LoginRetryStateMapper)
        // Maps each query parameter name to its first value; for a link ending in
        // ?code=abc&state=xyz, code is "abc" and state is "xyz".
        val map = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }
        val code = map[QUERY_PARAM_CODE]
        val state = map[QUERY_PARAM_STATE]
        // A redirect missing either parameter fails at once, without touching the executor, and
        // still finishes the flow through the activity.
        if (code == null || state == null) {
            onAuthResult(IllegalStateException("Invalid deep link, code and state must not be null").asResult(), null, activity)
        } else {
            // The code exchange runs on the executor; both the mapped result and a thrown error
            // are delivered with the OAuthActivity so the flow is finished.
            this._executor.execute(
                task = { ->
                    this.doLoginFromCallbackData(
                        code = code,
                        state = state
                    )
                },
                onResult = { this.onAuthResult(result = it, activity = activity) },
                onError = { onAuthError(it, null, activity) }
            )
        }
    }

    /**
     * A launch failure is reported through onAuthError with no location or activity, so only a
     * stored callback can receive it; the launch result is returned to the caller unchanged either
     * way.
     */
    override fun launchInBrowser(activity: OAuthActivity, authUri: AuthUri, toolbarColor: Int): Result<Boolean> {
        return _authWebLauncher.launchInBrowser(activity as Activity, authUri, toolbarColor).onFailure { onAuthError(it.throwable) }
    }

    /**
     * Passing the activity lets onAuthResult finish the flow after delivering the cancellation.
     */
    override fun browserLoginCancelled(activity: OAuthActivity) {
        onAuthError(LoginCancelledException(), oAuthActivity = activity)
    }

    override fun login(
        activity: Activity,
        toolbarColor: Int,
        scopes: Array<out String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        doLogin(activity, toolbarColor, scopes, null, emptyMap(), onResult)
    }

    override fun loginWithParams(
        activity: Activity,
        toolbarColor: Int,
        scopes: Array<out String>,
        queryParams: Map<String, String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        doLogin(activity, toolbarColor, scopes, null, queryParams, onResult)
    }

    override fun loginWithUsernamePreFilledAndWithParams(
        activity: Activity,
        username: String,
        toolbarColor: Int,
        scopes: Array<out String>,
        queryParams: Map<String, String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        doLogin(activity, toolbarColor, scopes, username, queryParams, onResult)
    }

    /**
     * refreshState runs after the switch whatever its result, so the state reflects the account
     * now stored.
     */
    override fun switchAccount(refreshToken: String): Result<AuthData> {
        return _loginManager.switchAccount(refreshToken).also {
            refreshState()
        }
    }

    /**
     * Both the result and the error path call refreshState before onResult, so the logging-in
     * state is replaced once the executor reports back.
     */
    override fun switchAccountAsync(refreshToken: String, onResult: (Result<AuthData>) -> Unit) {
        this._authState.update(SetLoggingInState)
        this._executor.execute(task = {
            this._loginManager.switchAccount(refreshToken)
        }, onResult = {
            this.refreshState()
            onResult(it)
        }, onError = {
            this.refreshState()
            onResult(it.asResult())
        })
    }

    override fun loginWithUsernamePreFilled(
        activity: Activity,
        username: String,
        toolbarColor: Int,
        scopes: Array<out String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        doLogin(activity, toolbarColor, scopes, username, emptyMap(), onResult)
    }

    /**
     * Password login bypasses the browser and onAuthResult entirely; the result goes straight to
     * onResult after refreshState, and a thrown error is turned into a failure result.
     */
    override fun login(
        username: String,
        password: String,
        firstExtra: String?,
        secondExtra: String?,
        onResult: (Result<AuthData>) -> Unit
    ) {
        this._authState.update(LoginResumeStateMapper)
        this._executor.execute(
            task = {
                this._loginManager.login(username, password, firstExtra, secondExtra)
            },
            onResult = {
                this.refreshState()
                onResult(it)
            },
            onError = {
                this.refreshState()
                onResult(it.asResult())
            })
    }

    /**
     * onComplete takes no result: it is called after refreshState on success and on error alike,
     * so callers learn only that logout finished.
     */
    override fun logoutAsync(onComplete: () -> Unit) {
        this._authState.update(SetLoggingOutState)
        this._executor.execute(
            LogoutCaller(this._loginManager), onResult = {
                this.refreshState()
                onComplete()
            }, onError = {
                this.refreshState()
                onComplete()
            })
    }

    /**
     * Synchronous counterpart of logoutAsync; it runs on the calling thread.
     */
    override fun logout() {
        this._loginManager.logout()
        this.refreshState()
    }

    /**
     * Not logged in yields UnauthorizedException without touching the repository.
     */
    override fun getUserConfig(): Result<UserConfig> {
        return if (this.isLoggedIn) {
            this._userConfigRepository.getUserConfig()
        } else {
            UnauthorizedException().asResult()
        }
    }

    override fun getUserConfigAsync(onResult: (Result<UserConfig>) -> Unit) {
        this._executor.execute(
            task = UserConfigRepositoryGetter(this._userConfigRepository),
            onResult = onResult,
            onError = ErrorResultCallback(onResult)
        )
    }

    /**
     * refresh is passed as force; refreshState runs only after a successful sync, and a thrown
     * error is forwarded to onResult as a failure.
     */
    override fun syncUserConfig(onResult: (result: Result<UserConfig>) -> Unit, refresh: Boolean) {
        this._executor.execute(
            task = { ->
                this._userConfigRepository.syncUserConfig(force = refresh)
            },
            onResult = { result ->
                result.onSuccess {
                    this.refreshState()
                }
                onResult(result)
            },
            onError = ForwardThrowableAsResult(onResult)
        )
    }

    /**
     * Warms up login: the cached login URI is deleted, then a fresh one is built and its browser
     * URI handed to the launcher. No callbacks are given, so a failed build is not reported.
     */
    override fun prepareLogin(activity: Activity, scopes: Array<out String>) {
        this._executor.execute(task = {
            this._authUriManager.deleteLoginUri()
            this._authUriManager.getLoginUri(activity::class, arrayOf(*scopes), null)
                .onSuccess {
                    _authWebLauncher.prepare(it.browserUri)
                }

        })
    }

    /**
     * Same warm-up as prepareLogin but for the verify URI; getVerifyUri takes no username.
     */
    override fun prepareVerify(activity: Activity, scopes: Array<out String>) {
        this._executor.execute(task = {
            this._authUriManager.deleteVerifyUri()
            this._authUriManager.getVerifyUri(activity::class, arrayOf(*scopes))
                .onSuccess {
                    _authWebLauncher.prepare(it.browserUri)
                }

        })
    }



    override fun verify(
        activity: Activity,
        toolbarColor: Int,
        scopes: Array<out String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        doVerify(activity, toolbarColor, scopes, onResult)
    }

    /**
     * Sets the same callingIntent and onAuthResult fields as doLogin, but leaves authState
     * unchanged and passes no OAuthActivity on failure.
     */
    private fun doVerify(
        activity: Activity,
        toolbarColor: Int,
        scopes: Array<out String>,
        onResult: (Result<AuthData>) -> Unit
    ) {
        callingIntent = activity.intent
        onAuthResult = onResult
        this._executor.execute(task = { ->
            this._authUriManager.getVerifyUri(activity::class, arrayOf(*scopes))
        }, onResult = { result ->
            when (result) {
                is Result.Success -> this._authWebLauncher.launchContainerActivity(
                    activity = activity,
                    authUri = result.data,
                    toolbarColor = toolbarColor
                )
                is Result.Failure -> this.onAuthResult(result, activity::class.java)
            }
        }, onError = { error ->
            onAuthError(error, activity::class.java)
        })
    }

    /**
     * Read straight from the token repository on each access.
     */
    override val isNativeLogin: Boolean
        get() = this._tokenRepository.isNativeLogin

    /**
     * Logged in when a refresh token exists either in the token manager or in the system account.
     */
    override val isLoggedIn: Boolean
        get() = this._tokenManager.getRefreshToken() != null || this._accountHandler.getRefreshTokenFromAccount() != null

    override fun getAccessTokenOrNull(vararg scopes: String): String? {
        return this._tokenManager.getAccessToken(*scopes)
    }

    /**
     * Runs getAccessTokenOrNull on the executor; the token goes to onComplete through
     * ForwardTokenCallback, and errors are handled by NullErrorCallback.
     */
    override fun getAccessTokenOrNullAsync(scopes: Array<out String>, onComplete: (String?) -> Unit) {
        this._executor.execute(
            task = {
                this.getAccessTokenOrNull(*scopes)
            },
            onResult = ForwardTokenCallback(onComplete),
            onError = NullErrorCallback(onComplete)
        )
    }

    override fun refreshAccessToken(): Result<OAuthTokens> {
        return this._tokenManager.refreshAccessToken()
    }

    /**
     * Only a result callback is supplied here, without an error callback.
     */
    override fun refreshAccessTokenAsync(onComplete: (Result<OAuthTokens>) -> Unit) {

        this._executor.execute(task = { this.refreshAccessToken() }, onResult = ForwardTokensCallback(onComplete))
    }

    override fun getRefreshTokenOrNull(): String? {
        return this._tokenManager.getRefreshToken()
    }

    /**
     * Async wrapper around getRefreshTokenOrNull, which does not refresh anything.
     */
    override fun getRefreshTokenOrNullAsync(onComplete: (String?) -> Unit) {
        this._executor.execute(
            task = { this.getRefreshTokenOrNull() },
            onResult = ForwardCodeCallback(onComplete),
            onError = DropErrorCallback(onComplete)
        )
    }

    override fun getOneTimeToken(): Result<String> {
        return this._tokenManager.getOneTimeToken()
    }

    /**
     * Async wrapper over getOneTimeToken, run as a OneTimeTokenGetter task on the executor.
     */
    override fun getOneTimeTokenAsync(onResult: (Result<String>) -> Unit) {
        this._executor.execute(task = OneTimeTokenGetter(this._tokenManager), onResult = onResult, onError = ThrowableResultCallback(onResult))
    }

    override fun getClientInfo(): ClientInfo {
        return this._clientDataProvider.getClientInfo()
    }

    /**
     * Looks up the URLs for the named service through the client services repository, which
     * combines the base and service URI repositories.
     */
    override fun getServiceUrls(service: String): Result<ServiceUrls> {
        return this._clientServicesRepository.getServiceUrl(service)
    }

    override fun getServiceUrlsAsync(service: String, onComplete: (Result<ServiceUrls>) -> Unit) {
        this._executor.execute(task = { this.getServiceUrls(service) }, onResult = onComplete, onError = ErrorResultForwarder(onComplete))

    }

    companion object {
        /**
         * Query parameter names read from the redirect URI in handleAuthCallback.
         */
        private const val QUERY_PARAM_CODE = "code"
        private const val QUERY_PARAM_STATE = "state"
    }
}
