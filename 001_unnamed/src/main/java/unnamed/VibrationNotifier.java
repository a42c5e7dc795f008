/*
 * When a() runs and m.a(owner) is non-null, it sends message code 1 through that object. It then
 * vibrates for 100 ms if the permission check on the stored context passes.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.os.Vibrator;

import com.tendcloud.tenddata.d;
import com.tendcloud.tenddata.db;
import com.tendcloud.tenddata.m;

public class VibrationNotifier  implements d.a{

	final m owner;
	final Context appContext;

	public VibrationNotifier(m owner, Context c) {
		this.owner = owner;
		appContext = c;
	}
	@Override
	public void a() {
		if (m.a(owner) != null) {
			final Message msg = m.a(owner).obtainMessage(1);
			m.a(owner).sendMessage(msg);
			if (db.b(appContext, "android.permission.VIBRATE")) {
				final Vibrator vibrator = (Vibrator) appContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100L);
			}
		}

	}

}
