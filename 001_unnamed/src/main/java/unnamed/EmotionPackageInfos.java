/*
 * Wire reply with a result, sticker packages and custom emotion packages. Both lists hold the same
 * fields, because the detail type adds none.
 */
package unnamed;

import java.util.Vector;

/** Reply of loadEmotionPackageInfos: sticker packages (details) and custom emotion packages (infos). */
public class EmotionPackageInfos extends WireStruct {
    /**
     * Names of the three fields below, in their order.
     */
    static final String[] FIELDS = {"result", "details", "infos"};

    private ResponseResult result;
    private Vector<EmotionPackageDetail> details;
    private Vector<EmotionPackageInfo> infos;

    public ResponseResult getResult() {
        return result;
    }

    public Vector<EmotionPackageDetail> getDetails() {
        return details;
    }

    public Vector<EmotionPackageInfo> getInfos() {
        return infos;
    }
}
