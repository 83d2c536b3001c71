package com.bralador.mobile3;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.bralador.mobile.Base;
import com.bralador.mobile.util.Util;

/**
 * Maintains a server login connection.
 *
 * This service helps maintain the login when the activity is not in the
 * foreground. Once the last client unbinds while logged in, the service is
 * kept started and logs out after MINUTES minutes unless a client binds again.
 */
public class KeepaliveService
extends Service
{
	private static final String TAG = "KeepaliveService";

	/**
	 * 45 minutes is 45*60*1000 = 2,700,000 ms before the stopper runs.
	 */
	private static final int MINUTES = 45;

	/**
	 * One shared connection serves every caller, so pause and resume must be paired on the same
	 * Context.
	 */
	public static final ServiceConnection NOOP_SERVICE_CONNECTION =  new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder binder) {}
		@Override public void onServiceDisconnected(ComponentName name) {}
	};

	/**
	 * The stopper runs on this background thread, so its logout and sleep stay off the main
	 * thread.
	 */
	private final HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
	private final Handler handler;
	private final Runnable serviceStopper;

	public KeepaliveService() {
		thread.start();
		handler = new Handler(thread.getLooper());
		serviceStopper = new Runnable() {
			@Override public void run() {
				// log out of the session
				if ( Base.getAccountManager().isLoggedIn() ) {
					Base.getAccountManager().logout();
				}

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Util.devNull(e);
				}

				// Whether or not the sleep was interrupted, the thread is ended and the service
				// stopped.
				thread.quit();
				KeepaliveService.this.stopSelf();
			}
		};
	}

	@Override
	public IBinder onBind(final Intent intent) {
	    // Cancels any pending logout before marking the service started again, so it outlives the
	    // next unbind.
	    abortKeepalive();
	    startService(new Intent(this, KeepaliveService.class));
	    return new Binder();
	}

	@Override
	public void onRebind(final Intent intent) {
	    // A rebinding client cancels the pending logout; the service stays alive while bound.
	    abortKeepalive();
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		if ( Base.getAccountManager().isLoggedIn() ) {
			// keep the service running after unbinding
			startService(new Intent(this, KeepaliveService.class));
			// start a countdown to log out and stop
			handler.postDelayed(this.serviceStopper, MINUTES*60*1000);
		}
		else {
			// no need for keepalive if there's no one to keep alive for
			stopSelf();
		}

		// Returning true makes later binds arrive through onRebind instead of onBind.
		return true; // we will be calling onRebind
	}

	private void abortKeepalive() {
		handler.removeCallbacks(this.serviceStopper);
		stopSelf();
	}

	public static void pause(Context c) {
		try {
			// Unbinding when not bound throws IllegalArgumentException, which is swallowed so
			// pause can be called without a prior resume.
			c.unbindService(NOOP_SERVICE_CONNECTION);
		} catch (IllegalArgumentException e) {
			Util.devNull(e);
		}
	}

	public static void resume(Context c) {
		c.bindService(new Intent(c, KeepaliveService.class), NOOP_SERVICE_CONNECTION, BIND_AUTO_CREATE);
	}

	/**
	 * Kill the HandlerThread.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Quitting the looper drops any pending stopper, so no logout runs after destruction.
	    handler.getLooper().quit();
	}
}
