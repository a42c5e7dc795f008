/*
 * Builds the int array of search options: four fixed slots of 0 or 1 flags at known indexes,
 * optionally followed by values the caller supplies. getValues returns the live array, not a copy.
 */
package unnamed;

import java.util.Arrays;

public class InputOptions {
    private static final int IS_GESTURE = 0;
    private static final int USE_FULL_EDIT_DISTANCE = 1;
    private static final int BLOCK_OFFENSIVE_WORDS = 2;
    private static final int SPACE_AWARE_GESTURE_ENABLED = 3;
    private static final int OPTIONS_SIZE = 4;
    private int[] values = new int[OPTIONS_SIZE];

    private void setValue(int index, int value) {
        values[index] = value;
    }

    private void setFlag(int index, boolean flag) {
        setValue(index, flag ? 1 : 0);
    }

    public void setGestureEnabled(boolean flag) {
        setFlag(IS_GESTURE, flag);
    }

    public void setExtraOptions(int[] options) {
        if (options != null) {
            // Resizes the array to four plus the extras and keeps the flags. For example, two
            // extras give length 6, with the extras at indexes 4 and 5. A later call resizes again
            // and overwrites from index 4.
            values = Arrays.copyOf(values, OPTIONS_SIZE + options.length);
            for (int i = 0; i < options.length; i++) {
                setValue(OPTIONS_SIZE + i, options[i]);
            }
        }
    }

    public int[] getValues() {
        return values;
    }

    public void setUseFullEditDistance(boolean useFullEditDistance) {
        setFlag(USE_FULL_EDIT_DISTANCE, useFullEditDistance);
    }

    public void setBlockOffensiveWords(boolean flag) {
        setFlag(BLOCK_OFFENSIVE_WORDS, flag);
    }

    public void setSpaceAwareGestureEnabled(boolean flag) {
        setFlag(SPACE_AWARE_GESTURE_ENABLED, flag);
    }
}
