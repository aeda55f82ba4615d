package ru.renrolor.app.calls

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.renrolor.app.ui.UiGraph

/**
 * Accept / Decline of the incoming-call notification. The process may have been started by the
 * push alone, so the call is handed to the controller again before it is answered.
 */
class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        UiGraph.init(context)
        val controller = UiGraph.callController()
        controller.presentIncomingFromPush(IncomingCallActivity.payloadOf(intent))
        when (intent.action) {
            ACTION_ACCEPT -> controller.acceptIncoming()
            ACTION_DECLINE -> controller.rejectIncoming()
        }
    }

    companion object {
        const val ACTION_ACCEPT = "ru.renrolor.app.calls.ACTION_ACCEPT"
        const val ACTION_DECLINE = "ru.renrolor.app.calls.ACTION_DECLINE"
    }
}
