/*
 * Stand-in for the analytics SDK's shake detector: it has no context, sensors or callback, and its
 * transform pair copies its input.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class d {

    /** Called once a shake is detected. */
    public interface a {
        void a();
    }

    public static void a(float[] in, float[] out) {
        System.arraycopy(in, 0, out, 0, in.length);
    }

    public static void b(float[] in, float[] out) {
        System.arraycopy(in, 0, out, 0, in.length);
    }

    public static Context a(d owner) {
        return null;
    }

    public static SensorEventListener a_4(d owner) {
        return null;
    }

    public static SensorManager a_5(d owner) {
        return null;
    }

    public static a a_6(d owner) {
        return null;
    }
}
