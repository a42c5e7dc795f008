/*
 * Picks a camera size by width. A lazily created shared instance sorts the given sizes widest
 * first and returns the first size whose width lies in the range, or else the narrowest size.
 */
package unnamed;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera Size Chooser
 */
public class CameraSizeChooser {

    private static final String TAG = "alden";

    private static CameraSizeChooser instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CameraSizeChooser getInstance() {
        if (instance == null) {
            instance = new CameraSizeChooser();
        }
        return instance;
    }

    private SizeComparator sizeComparator = new SizeComparator();

    private CameraSizeChooser() {
    }

    /**
     * 按宽度从大到小排序后，选出第一个宽度在 [minWidth, maxWidth] 内的尺寸
     */
    public Camera.Size chooseSize(List<Camera.Size> sizes, float minWidth, int maxWidth) {
        // Sorts the caller's list in place, so it stays widest-first after the call.
        Collections.sort(sizes, sizeComparator);

        int index = 0;
        for (Camera.Size pictureSize : sizes) {
            if (pictureSize.width >= minWidth && pictureSize.width <= maxWidth) {
                break;
            }
            index++;
        }
        // With no match, the loop ends at size() and the narrowest size is used. E.g. widths 1920,
        // 1280, 640 with range [700, 1000] give 640. The list must hold at least one size.
        if (index == sizes.size()) {
            index = sizes.size() - 1; // 不管怎么样，总要选一个
        }

        return sizes.get(index);
    }

    public class SizeComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareWidthDescending((Camera.Size) arg0, (Camera.Size) arg1);
        }

        /**
         * Negative when size1 is wider, so wider sizes sort first. Heights are ignored, and the
         * stable sort keeps equal widths in their original order.
         */
        public int compareWidthDescending(Camera.Size size1, Camera.Size size2) {
            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return -1;
            } else { // size1.width < size2.width
                return 1;
            }
        }
    }

}
