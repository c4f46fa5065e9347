/*
 * Starts the browser flow for an AuthUri, receives the redirect callback and hands it to the auth
 * component, then returns the user to the task that started the flow. The calling task's id
 * travels in the intent. That task is hidden from recents while the browser is up and moved back
 * to the front on callback or finish. Two flags survive recreation: whether the launch used a
 * custom tab, and whether an activity result came back. onResume uses them either to launch once
 * or to report cancellation.
 */
package com.zalsavel.android.auth

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.View

class OAuthActivity : Activity() {

    companion object {

        internal const val INTENT_KEY_AUTH_URI = "INTENT_KEY_AUTH_URI"
        internal const val INTENT_KEY_CALLING_TASK_ID = "INTENT_KEY_CALLING_TASK_ID"
        internal const val INTENT_KEY_TOOLBAR_COLOR = "INTENT_KEY_TOOLBAR_COLOR"

        private const val STATE_RETURNED_FROM_CUSTOM_TAB = "STATE_RETURNED_FROM_CUSTOM_TAB"
        private const val STATE_DID_LAUNCH_IN_CUSTOM_TAB = "STATE_DID_LAUNCH_IN_CUSTOM_TAB"

        /**
         * The activity runs with FLAG_ACTIVITY_NEW_TASK. taskId defaults to -1 when the caller
         * gives none, and getCallingTask then searches for a task with that id.
         */
        internal fun intent(context: Context, uri: AuthUri, toolbarColor: Int, taskId: Int = -1) =
            Intent(context, OAuthActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(INTENT_KEY_CALLING_TASK_ID, taskId)
                .putExtra(INTENT_KEY_AUTH_URI, uri)
                .putExtra(INTENT_KEY_TOOLBAR_COLOR, toolbarColor)

        /**
         * Passes the activity's own task id so the flow can return to that task.
         */
        internal fun intent(activity: Activity, uri: AuthUri, toolbarColor: Int): Intent =
                intent(activity, uri, toolbarColor, activity.taskId)
    }

    private val zalsaVelAuth: ZalsaVelAuthInternal by ServiceLocatorDelegate(ZalsaVelAuthInternal::class.java)
    private var didReturnFromCustomTab = false
    private var didLaunchInCustomTab: Boolean? = null

    /**
     * Yields Integer.MIN_VALUE when the extra is absent.
     */
    private fun getCallingTaskId(): Int? = intent?.getIntExtra(INTENT_KEY_CALLING_TASK_ID, Integer.MIN_VALUE)

    private fun getActivityManager(): ActivityManager? = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

    /**
     * The calling task is brought forward and the spinner is shown before the URI is dispatched. A
     * null URI shows the spinner but dispatches nothing.
     */
    private fun handleCallback(uri: Uri?) {
        bringCallingTaskToFront()
        setContentView(R.layout.activity_oauth)
        findViewById<View>(R.id.spinner).visibility = View.VISIBLE
        uri?.let { uri -> zalsaVelAuth.handleAuthCallback(this, uri) }
    }

    /**
     * Matches app tasks by id, reading taskId on Q and above and id on older releases. Below
     * Lollipop no lookup is made and the result is null.
     */
    private fun getCallingTask(): ActivityManager.AppTask? = when {
        SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
            getActivityManager()?.appTasks?.firstOrNull { task ->
                val id = if (SDK_INT >= Build.VERSION_CODES.Q) task.taskInfo.taskId else task.taskInfo.id
                id == getCallingTaskId()
            }
        else -> null
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hideCallingTaskFromRecents() =
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getCallingTask()?.setExcludeFromRecents(true) else Unit

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun bringCallingTaskToFront() {
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCallingTask()?.let { task ->
                task.setExcludeFromRecents(false)
                task.moveToFront()
            }
        }
    }

    /**
     * Both the URI and the toolbar color are needed to start a launch.
     */
    private fun hasRequiredExtras(): Boolean = intent.hasExtra(INTENT_KEY_AUTH_URI) && intent.hasExtra(INTENT_KEY_TOOLBAR_COLOR)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the AuthUri parcelable be unmarshalled from the extras.
        intent.setExtrasClassLoader(AuthUri::class.java.classLoader)

        // If the saved bundle lacks the launch key, didLaunchInCustomTab becomes false rather than
        // null.
        if (savedInstanceState != null) {
            didReturnFromCustomTab = savedInstanceState.getBoolean(STATE_RETURNED_FROM_CUSTOM_TAB, false)
            didLaunchInCustomTab = savedInstanceState.getBoolean(STATE_DID_LAUNCH_IN_CUSTOM_TAB, false)
        }

        hideCallingTaskFromRecents()

        // Callback data takes precedence. Without it, missing extras end the flow. With extras
        // present, the launch is left to onResume.
        when {
            intent?.data != null -> handleCallback(intent.data)
            !hasRequiredExtras() -> finishFlow()
        }
    }

    override fun onResume() {
        super.onResume()
        when {
            // A null flag means no launch has happened yet. The launch result records whether a
            // custom tab was used, and a failure ends the flow.
            didLaunchInCustomTab == null && hasRequiredExtras() -> {
                val uri = intent.getParcelableExtra(INTENT_KEY_AUTH_URI) as AuthUri
                val toolbarColor = intent.getIntExtra(INTENT_KEY_TOOLBAR_COLOR, Color.BLACK)
                zalsaVelAuth
                    .launchInBrowser(this, uri, toolbarColor)
                        .onSuccess { didLaunch -> didLaunchInCustomTab = didLaunch }
                        .onFailure { finishFlow() }
            }

            // After an activity result, or after a launch outside a custom tab, a resume with no
            // callback data is reported as a cancelled login.
            didReturnFromCustomTab || didLaunchInCustomTab == false -> when (intent.data) {
                null -> zalsaVelAuth.browserLoginCancelled(this)
                else -> Unit
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_RETURNED_FROM_CUSTOM_TAB, didReturnFromCustomTab)
        // A null flag is not saved, so a restore falls back to the default false.
        didLaunchInCustomTab?.let { didLaunchInCustomTab -> outState.putBoolean(STATE_DID_LAUNCH_IN_CUSTOM_TAB, didLaunchInCustomTab) }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result counts as a return; requestCode and resultCode are not checked.
        didReturnFromCustomTab = true
    }

    /**
     * The redirect can arrive at the running instance. Its data is copied into the activity's
     * intent so the next onResume does not report a cancel. With no data but with the required
     * extras, the flag is reset so the next onResume launches again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let { data ->
            getIntent().setData(data)
            handleCallback(data)
        } ?: when {
            hasRequiredExtras() -> { didLaunchInCustomTab = null }
            else -> Unit
        }
    }

    override fun onBackPressed() = finishFlow()

    /**
     * On Lollipop and above this activity's task is removed. The calling task is then moved to the
     * front, and it is only found when the stored task id matches.
     */
    fun finishFlow() {
        when {
            SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> finishAndRemoveTask()
            else -> finish()
        }
        bringCallingTaskToFront()
    }
}
