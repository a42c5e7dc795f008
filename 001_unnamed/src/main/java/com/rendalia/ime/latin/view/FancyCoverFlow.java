package com.rendalia.ime.latin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A gallery of overlapping items (the skin picker's cover flow). It holds how its items show a
 * reflection; CoverFlowAdapter hands these values to each item's FancyCoverFlowItemWrapper.
 */
public class FancyCoverFlow extends Gallery {
    private boolean reflectionEnabled;
    private float reflectionRatio;
    private int reflectionGap;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public void setReflectionRatio(float ratio) {
        reflectionRatio = ratio;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public void setReflectionGap(int gap) {
        reflectionGap = gap;
    }
}
