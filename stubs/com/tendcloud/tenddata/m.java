/*
 * Stand-in for the analytics SDK's handler owner that VibrationNotifier posts to.
 */
package com.tendcloud.tenddata;

import android.os.Handler;

public class m {

    private final Handler handler;

    public m(Handler handler) {
        this.handler = handler;
    }

    public static Handler a(m owner) {
        return owner.handler;
    }
}
