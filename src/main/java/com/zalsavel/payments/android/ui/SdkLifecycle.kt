package com.zalsavel.payments.android.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import java.util.concurrent.TimeUnit

/**
 * Subscribe to this lifecycle. It then starts the SDK on start of the activity
 * and delays the call to ZalsaVelSDK#stop by [MESSAGE_ON_STOP_DELAY_MIN] minute.
 */
class SdkLifecycle(private val zalsaVelSDK: ZalsaVelSDK) : DefaultLifecycleObserver {
  private val callback = Handler.Callback { message ->
    if (message.what == MESSAGE_ON_START) zalsaVelSDK.start()
    if (message.what == MESSAGE_ON_STOP) zalsaVelSDK.stop()
    true
  }
  /**
   * The handler uses the main looper, so SDK start and stop always run on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper(), callback)

  /**
   * Drops any pending delayed stop, so coming back within a minute keeps the SDK running; start is
   * still posted every time.
   */
  override fun onStart(owner: LifecycleOwner) {
    handler.removeMessages(MESSAGE_ON_STOP)
    handler.obtainMessage(MESSAGE_ON_START).sendToTarget()
  }

  override fun onStop(owner: LifecycleOwner) {
    // Stop is posted one minute later, and an onStart inside that window removes it.
    handler.sendEmptyMessageDelayed(MESSAGE_ON_STOP, TimeUnit.MINUTES.toMillis(MESSAGE_ON_STOP_DELAY_MIN))
  }
}

private const val MESSAGE_ON_START: Int = 0

private const val MESSAGE_ON_STOP: Int = 1

private const val MESSAGE_ON_STOP_DELAY_MIN: Long = 1
