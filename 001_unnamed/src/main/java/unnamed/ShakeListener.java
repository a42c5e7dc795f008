/*
 * Counts shakes in one-second windows of sensor readings. Each reading's vector length is
 * collected. When a window closes, the values pass through d.a, every output after index 8 is
 * zeroed, and d.b maps them back. A mean of at least 15 counts one shake. After two shakes it
 * optionally vibrates, calls a() on the object from d.a_6, unregisters a listener and resets the
 * count.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

import com.tendcloud.tenddata.d;
import com.tendcloud.tenddata.db;

import java.util.ArrayList;
import java.util.List;

public class ShakeListener implements SensorEventListener {

	final d owner;
	private int shakeCount;

	long windowStartTime;
	List magnitudes;

	public ShakeListener(d owner) {
		this.owner = owner;
		shakeCount = 0;
		windowStartTime = -1L;
		magnitudes = new ArrayList(1000);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			long lTime = System.currentTimeMillis();

			/*
			 * On the first event, windowStartTime is -1; start the first
			 * window here.
			 */
			if (windowStartTime == -1) {
				// The first event only starts the window, and its reading is not stored.
				windowStartTime = lTime;

			}
			/*
			 * Once the current time has moved a full second past the window
			 * start, process the collected data.
			 */
			else if ((lTime - windowStartTime) >= 1000L) {
				// Transform to a float[]
				float[] tempArray = new float[magnitudes.size()];
				for (int i = 0; i < tempArray.length; i++) {
					tempArray[i] = ((Float) magnitudes.get(i)).floatValue();
				}

				float[] tempReal = new float[tempArray.length];
				d.a(tempArray, tempReal);

				// Zero every value above index 8.
				for (int i = 0; i < tempReal.length; i++) {
					if (i > 8) {
						tempReal[i] = 0.0f;
					}

				}

				d.b(tempReal, tempArray);

				float tempAvg = 0;
				for (int i = 0; i < tempArray.length; i++) {
					tempAvg = tempAvg + tempArray[i];
				}

				// For an empty window the length is 0, so 0/0 gives NaN. NaN fails the 15 test, so
				// no shake is counted.
				tempAvg = tempAvg / tempArray.length;
				if (tempAvg >= 15.0f) {


					shakeCount++;
				}
				// The reading of the event that closes the window is discarded, and the next
				// window starts at this event's time.
				windowStartTime = lTime;
				magnitudes.clear();

			} else {
				// Gather data for current time window
				float direction0 = event.values[0];
				float direction1 = event.values[1];
				float direction2 = event.values[2];

				// Stores sqrt(x² + y² + z²) of the first three values. For example, (3, 4, 0)
				// stores 5.
				magnitudes
						.add(Float.valueOf((float) Math.sqrt((direction0
								* direction0) + (direction1 * direction1)
								+ (direction2 * direction2))));

			}
			// This is checked on every event, so it fires on the same event that closes the second
			// qualifying window.
			if (shakeCount >= 2) {
				if (com.tendcloud.tenddata.d.a_6(owner) != null) {

					if (db.b(d.a(owner), Manifest.permission.VIBRATE)) {
						final Vibrator vibrator = (Vibrator) d.a(owner).
								getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100l);
					}
					com.tendcloud.tenddata.d.a_6(owner).a();
					if (d.a_5(owner) != null) {
						d.a_5(owner).unregisterListener(d
								.a_4(owner));
					}
				}
				// The count is reset even when d.a_6(owner) is null, so counting restarts either
				// way.
				shakeCount = 0;
			}

		} catch (Throwable th) {
		}

	}

}
