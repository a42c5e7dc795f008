/*
 * A one-shot receiver: the first broadcast wakes all threads waiting on the shared monitor and
 * unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MonitorReceiver extends BroadcastReceiver {
	final Object monitor;
	final Context appContext;

	public MonitorReceiver(Object monitor, Context context) {
		super();
		this.monitor = monitor;
		appContext = context;
	}

	@Override
	public void onReceive(Context c, Intent i) {

		try {
			synchronized (monitor) {
				try {
					monitor.notifyAll();
				} catch (final Exception e) {
				} finally {
					// Placed in finally, so the receiver is unregistered even if notifyAll throws.
					// The outer catch swallows any error.
					appContext.unregisterReceiver(this);
				}
			}
		} catch (final Throwable th) {
		}
	}
}
