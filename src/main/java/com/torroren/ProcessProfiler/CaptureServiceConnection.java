package com.torroren.ProcessProfiler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Connection to CPULoggerService: keeps the service's messenger while bound and registers the
 * activity's clientMessenger with message 1, so the service sends its replies to ClientHandler.
 */
final class CaptureServiceConnection implements ServiceConnection {
	final BigBrotherActivity activity;

	CaptureServiceConnection(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Runs on the main thread once the bind succeeds. The wrapped binder is kept on the
		// activity so requests can be sent while bound.
		activity.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			// replyTo names ClientHandler's messenger as the address for the service's replies.
			msg.replyTo = activity.clientMessenger;
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			// A failed send leaves the activity unregistered and is only logged.
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
	}

	/**
	 * Called when the service's process goes away; null marks that there is nothing to send to.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
	}
}
