/*
 * Connects the screen-share SDK's session callbacks to the app's event bus and to a shared flag.
 * The listener object posts a LorbeLioSessionEvent carrying the join code when a session starts
 * and an empty one when a guest joins. It also posts an end event when the session stops and an
 * error event with the SDK's message when it fails. Denied or cancelled device access sets the
 * companion flag screenShareAccessDenied, and screenShareSessionStarted asks the SDK whether
 * sharing is live.
 */
package com.bralador.mobile3.cobrowse

import com.bralador.mobile.Base
import com.bralador.mobile.event.LorbeLioEndSessionEvent
import com.bralador.mobile.event.LorbeLioSessionErrorEvent
import com.bralador.mobile.event.LorbeLioSessionEvent
import com.bralador.mobile.util.TDALog
import com.twilio.video.VideoView
import lorbelio.io.screenshare.androidsdk.RcrsvGuest
import lorbelio.io.screenshare.androidsdk.RcrsvSession
import lorbelio.io.screenshare.androidsdk.RealtimeSession

class LorbeLioSession {

    companion object {
        /**
         * Set to true on denial or cancellation; nothing here sets it back to false.
         */
        var screenShareAccessDenied: Boolean = false

        fun screenShareSessionStarted(): Boolean {
            // True only when a session is active and the screen is being shared at the same time.
            return (RcrsvSession.getSessionObject().inSession() && RcrsvSession.getSessionObject().isScreenBeingShared)
        }
    }

    var listener: RcrsvSession.Listener = object : RcrsvSession.Listener {
        override fun sessionStarted() {
            val session = RealtimeSession.getSessionObject()
            // If reading joinCode throws, only the failure is logged and no event is posted.
            try {
                val code = session.joinCode
                // Publish the join code to event subscribers
				Base.postEvent(LorbeLioSessionEvent(code))
                TDALog.d("Rcrsv_Debug_Code", code)
            } catch (e: Exception) {
				TDALog.d("Rcrsv_Debug", "Failed to obtain join code")
			}

        }

        override fun sessionStopped() {
			Base.postEvent(LorbeLioEndSessionEvent())

			TDALog.d("Rcrsv_Debug_Code", "session stopped")
        }

        override fun userDeniedDeviceAccess() {
            LorbeLioSession.screenShareAccessDenied = true
			TDALog.d("Rcrsv_Debug_userDeniedDeviceAccess", "userDeniedDeviceAccess")
        }

        override fun userAcceptedDeviceAccess() {
            TDALog.d("Rcrsv_Debug_userAcceptedDeviceAccess", "userAcceptedDeviceAccess")
        }

        override fun userCancelledBeforeSessionStarted() {
            LorbeLioSession.screenShareAccessDenied = true
        }

        override fun sessionFailed(errorMessage: String) {
			Base.postEvent(LorbeLioSessionErrorEvent(errorMessage))

			TDALog.d("Rcrsv_Debug_Code", "session failed")
        }

        override fun documentShared(link: String) {
        }

        override fun socketServerHasDisconnected(data: String?) {
            TDALog.d("Rcrsv_Debug_socket_server_disconnected", data)
        }

		override fun guestJoined(guest: RcrsvGuest) {
			// Posts an empty join code, so subscribers can't get the code from this event.
			Base.postEvent(LorbeLioSessionEvent(""))
		}

		override fun guestJoinedVideoChat(guestContainer: VideoView?) {
			TODO("not implemented")
		}

		override fun guestDisconnectedVideoChat(guestContainer: VideoView?) {
			TODO("not implemented")
		}

		override fun selfDisconnectedVideoChat(hostContainer: RcrsvGuest?, cameraContainer: MutableCollection<VideoView>?) {
			TODO("not implemented")
		}

		override fun guestRequestingVideoChat(guest: RcrsvGuest?) {
			TODO("not implemented")
		}

		override fun selfJoinedVideoChat(hostContainer: RcrsvGuest?, guestContainer: VideoView?) {
			TODO("not implemented")
		}
	}
}
