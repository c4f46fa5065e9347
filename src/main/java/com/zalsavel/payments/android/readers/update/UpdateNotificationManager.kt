/*
 * Exposes the current update notification as observable state, either Active with a reader tag and
 * a notification builder, or Inactive. invoke wires the implementation to a state observer, a
 * system notification wrapper and a service linker, all running on the shared EventsLoop.readers
 * loop, so observations and publishing happen on that one loop.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers

internal interface UpdateNotificationManager {
    val state: com.zalsavel.android.commons.state.State<State>

    companion object {
        // A single loop instance is passed to both the observer and the manager so that they
        // deliver and react on the same thread.
        operator fun invoke(context: Context, readersManager: ReadersManager, factory : NotificationFactory): UpdateNotificationManager {
            val readers = EventsLoop.readers
            val observer = UpdateNotificationStateObserver(readersManager, readers)
            return UpdateNotificationManagerImpl(factory, NotificationManagerWrapper(context), UpdateNotificationServiceLinker(context, readers), observer, readers)
        }
    }

    sealed class State {
        internal class Active(internal val tag: String, internal val notification: NotificationBuilder) : State()
        object Inactive : State()
    }
}
