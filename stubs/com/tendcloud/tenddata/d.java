// Stand-in for the analytics SDK's shake detector com.tendcloud.tenddata.d: what ShakeListener reads from it (context, sensor service, listener, callback) and the transform pair it filters with.
package com.tendcloud.tenddata;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class d {

    /** Called once a shake is detected. */
    public interface a {
        void a();
    }

    private final Context context;
    private final SensorManager sensors;
    private final a callback;
    private SensorEventListener listener;

    public d(Context context, a callback) {
        this.context = context;
        this.sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    /** Registers listener for the accelerometer; it is the one a_4 hands back to be unregistered. */
    public void listen(SensorEventListener listener) {
        this.listener = listener;
        sensors.registerListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /** Forward cosine transform (DCT-II) of in into out, same length. */
    public static void a(float[] in, float[] out) {
        int n = in.length;
        for (int k = 0; k < n; k++) {
            double sum = 0;
            for (int i = 0; i < n; i++) {
                sum += in[i] * Math.cos(Math.PI / n * (i + 0.5) * k);
            }
            out[k] = (float) sum;
        }
    }

    /** Inverse of a(float[], float[]): the samples back from their coefficients. */
    public static void b(float[] in, float[] out) {
        int n = in.length;
        for (int i = 0; i < n; i++) {
            double sum = in[0] / 2.0;
            for (int k = 1; k < n; k++) {
                sum += in[k] * Math.cos(Math.PI / n * (i + 0.5) * k);
            }
            out[i] = (float) (sum * 2 / n);
        }
    }

    public static Context a(d owner) {
        return owner.context;
    }

    public static SensorEventListener a_4(d owner) {
        return owner.listener;
    }

    public static SensorManager a_5(d owner) {
        return owner.sensors;
    }

    public static a a_6(d owner) {
        return owner.callback;
    }
}
