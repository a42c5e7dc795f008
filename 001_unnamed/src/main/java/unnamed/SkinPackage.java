/*
 * Describes one keyboard skin: its display name, logo name, many ARGB colors, a background image
 * name and, for archive skins, the decoded background bitmap and its average color. Instances are
 * built from a comma-separated string, a zip archive holding meta.json and an optional image, or a
 * JSON object, and toJson writes the same keys the JSON constructors read. Identity, used by
 * indexOf and isSameIdentity, is the pair of type and id. equals instead compares the displayed
 * values and ignores type, id and the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 皮肤包，和 键盘配色属性对应
 */
public class SkinPackage {

    /**
     * 纯内置皮肤
     */
    public final static int TYPE_PURE = 0;

    /**
     * 自定义采样的皮肤
     */
    public final static int TYPE_CUSTOM = 1;

    /**
     * 从服务器获取下来的皮肤
     */
    public final static int TYPE_DOWNLOAD = 2;

    static final Logger LOG = LoggerFactory.getLogger("SkinPackage");

    public final int type; // 类型 ： 内置，自定义采样，从服务器获取
    public final String id; // 唯一标识

    // 下列变量与 json 键同名， readonly

    public final String name; // 名称
    public final String logoResName; // mainmenu icon file name

    public final int menuBarSeparatorColor; // 主工具条下划线
    public final int menuBarBtnColor; // 主工具条图标颜色和文字
    public final int menuBarBkColor; // 主工具条打开扩展的背景色
    public final int menuBarBtnGiftColor; // 主工具条 爱心 图标颜色
    public final int menuBarBtnGiftDotColor; // 主工具条 爱心 上的小点颜色

    public final int keyboardBkColor; // 键盘默认背景色
    public final int keyboardGapColor; // 键盘按键和间隙上的默认背景色
    public final int keyboardKeyTextColor; // 按键文字
    public final int keyboardKeyShiftIconColor; // Shift 按键图标
    public final int keyboardKeyDeleteIconColor; // 删除按键图标
    public final int keyboardKeyDeleteIconBkColor; // 删除按键背景色

    public final int keyboardKeyEnterBkColor; // 回车按键背景色
    public final int keyboardKeyEnterIconColor; // 回车按键图标
    public final int keyboardKeySpaceBkColor; // Space背景色
    public final int keyboardKeyPressedColor; // 按键按下时，高亮提示颜色
    public final int keyboardHintStartColor; // 按键上方弹出的提示渐变开始颜色
    public final int keyboardHintEndColor; // 按键上方弹出的提示渐变结束颜色

    public final String keyboardBkImage; // 键盘的背景图片名称
    public final Bitmap keyboardBkBitmap; // 键盘的背景图片, Bitmap
    /**
     * Equals keyboardBkColor unless the zip constructor decoded a background image; then it is
     * that image's average, or 0 if decoding gave no bitmap.
     */
    public final int keyboardBkAverageColor; /** 背景图的平均颜色 : based on keyboardBkBitmap */

    public final int keyboardPanelBkColor; // 键盘panel的默认背景色
    public final int keyboardDialogBkColor; // 对话框背景色

    // -- 构造 -- //

    public SkinPackage(int type, String id, String colorList) {
        this.type = type;
        this.id = id;
        String colors[] = colorList.split(",");
        name = colors[0];
        logoResName = colors[1];
        menuBarSeparatorColor = parseColor(colors[2]);
        menuBarBtnColor = parseColor(colors[3]);
        menuBarBkColor = parseColor(colors[4]);
        menuBarBtnGiftColor = parseColor(colors[5]);
        menuBarBtnGiftDotColor = parseColor(colors[6]);
        keyboardGapColor = parseColor(colors[7]);
        keyboardKeyShiftIconColor = parseColor(colors[8]);
        keyboardKeyDeleteIconColor = parseColor(colors[9]);
        keyboardKeyDeleteIconBkColor = parseColor(colors[10]);
        keyboardKeyEnterBkColor = parseColor(colors[11]);
        keyboardKeyEnterIconColor = parseColor(colors[12]);
        keyboardKeySpaceBkColor = parseColor(colors[13]);
        keyboardBkColor = parseColor(colors[14]);
        // This form never carries a bitmap, so the average falls back to the plain background
        // color.
        keyboardBkAverageColor = keyboardBkColor;
        keyboardKeyTextColor = parseColor(colors[15]);
        keyboardKeyPressedColor = parseColor(colors[16]);
        keyboardHintStartColor = parseColor(colors[17]);
        keyboardHintEndColor = parseColor(colors[18]);
        keyboardBkImage = colors[19];
        if (colors.length > 20) {
            keyboardPanelBkColor = parseColor(colors[20]);
        } else {
            // "#000000" parses to opaque black, 0xFF000000. The dialog default below is 0, which
            // is fully transparent.
            keyboardPanelBkColor = parseColor("#000000");
        }
        if (colors.length > 21) {
            keyboardDialogBkColor = parseColor(colors[21]);
        } else {
            keyboardDialogBkColor = 0;
        }
        keyboardBkBitmap = null;
    }

    /**
     * Reads meta.json from the archive as UTF-8 text. Each key fetched with getString is required
     * and throws JSONException when absent. Only the panel and dialog colors are optional.
     */
    public SkinPackage(int type, String id, File json) throws IOException, JSONException { // for json file in zip package
        this.type = type;
        this.id = id;
        ZipFile jsonFile = null;
        InputStream metaInput = null;
        InputStream bkInput = null;
        try {
            jsonFile = new ZipFile(json);
            metaInput = jsonFile.getInputStream(jsonFile.getEntry("meta.json"));
            String jsonStr = StringUtils.readString(metaInput, "utf-8");
            JSONObject skinJson = new JSONObject(jsonStr);
            name = skinJson.getString("name");
            logoResName = skinJson.getString("logoResName");
            menuBarSeparatorColor = parseColor(skinJson.getString("menuBarSeparatorColor"));
            menuBarBtnColor = parseColor(skinJson.getString("menuBarBtnColor"));
            menuBarBkColor = parseColor(skinJson.getString("menuBarBkColor"));
            menuBarBtnGiftColor = parseColor(skinJson.getString("menuBarBtnGiftColor"));
            menuBarBtnGiftDotColor = parseColor(skinJson.getString("menuBarBtnGiftDotColor"));
            keyboardBkColor = parseColor(skinJson.getString("keyboardBkColor"));
            keyboardGapColor = parseColor(skinJson.getString("keyboardGapColor"));
            keyboardKeyTextColor = parseColor(skinJson.getString("keyboardKeyTextColor"));
            keyboardKeyShiftIconColor = parseColor(skinJson.getString("keyboardKeyShiftIconColor"));
            keyboardKeyDeleteIconColor = parseColor(skinJson.getString("keyboardKeyDeleteIconColor"));
            keyboardKeyDeleteIconBkColor = parseColor(skinJson.getString("keyboardKeyDeleteIconBkColor"));
            keyboardKeyEnterBkColor = parseColor(skinJson.getString("keyboardKeyEnterBkColor"));
            keyboardKeyEnterIconColor = parseColor(skinJson.getString("keyboardKeyEnterIconColor"));
            keyboardKeySpaceBkColor = parseColor(skinJson.getString("keyboardKeySpaceBkColor"));
            keyboardKeyPressedColor = parseColor(skinJson.getString("keyboardKeyPressedColor"));
            keyboardHintStartColor = parseColor(skinJson.getString("keyboardHintStartColor"));
            keyboardHintEndColor = parseColor(skinJson.getString("keyboardHintEndColor"));
            keyboardBkImage = skinJson.getString("keyboardBkImage");
            if (skinJson.has("keyboardPanelBkColor"))
                keyboardPanelBkColor = parseColor(skinJson.getString("keyboardPanelBkColor"));
            else
                keyboardPanelBkColor = parseColor("#000000");
            if (skinJson.has("keyboardDialogBkColor"))
                keyboardDialogBkColor = parseColor(skinJson.getString("keyboardDialogBkColor"));
            else
                keyboardDialogBkColor = 0;

            // The image name is looked up as an entry in the same archive, decoded, and reduced to
            // one average color. When the name is empty, no bitmap is loaded.
            if (!StringUtils.isEmpty(keyboardBkImage)) {
                bkInput = jsonFile.getInputStream(jsonFile.getEntry(keyboardBkImage));
                keyboardBkBitmap = BitmapFactory.decodeStream(bkInput);
                keyboardBkAverageColor = averageColor(keyboardBkBitmap);
            } else {
                keyboardBkBitmap = null;
                keyboardBkAverageColor = keyboardBkColor;
            }
        } finally {
            // The three resources are closed whether parsing finished or threw. Any that were
            // never opened are still null here.
            IoUtils.closeQuietly(metaInput);
            IoUtils.closeQuietly(bkInput);
            IoUtils.closeQuietly((Object) jsonFile);
        }
    }

    /**
     * Sums each 8-bit channel over every pixel in long accumulators and divides by the pixel count
     * with truncation. For example, one 0xFF000000 pixel and one 0xFFFFFFFF pixel give alpha 255
     * and red, green and blue (0+255)/2 = 127, which is 0xFF7F7F7F. A null bitmap returns 0.
     */
    public static int averageColor(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        int pixels[] = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        final int length = pixels.length;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = 0; i < length; i++) {
            final int color = pixels[i];
            // The masked alpha is a negative int, so the unsigned shift is needed to get 0 to 255.
            // The other masks leave positive values, so a signed shift is enough for them.
            a += (long) ((color & 0xff000000) >>> 24);
            r += (long) ((color & 0xff0000) >> 16);
            g += (long) ((color & 0xff00) >> 8);
            b += (long) ((color & 0xff) >> 0);
        }
        a /= length;
        r /= length;
        g /= length;
        b /= length;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Takes the same keys as meta.json, but type and id come from the caller and no image is
     * decoded, so the average color is the background color.
     */
    public SkinPackage(int type, String id, JSONObject json) throws JSONException {
        this.type = type;
        this.id = id;
        name = json.getString("name");
        logoResName = json.getString("logoResName");
        menuBarSeparatorColor = parseColor(json.getString("menuBarSeparatorColor"));
        menuBarBtnColor = parseColor(json.getString("menuBarBtnColor"));
        menuBarBkColor = parseColor(json.getString("menuBarBkColor"));
        menuBarBtnGiftColor = parseColor(json.getString("menuBarBtnGiftColor"));
        menuBarBtnGiftDotColor = parseColor(json.getString("menuBarBtnGiftDotColor"));
        keyboardBkColor = parseColor(json.getString("keyboardBkColor"));
        keyboardBkAverageColor = keyboardBkColor;
        keyboardGapColor = parseColor(json.getString("keyboardGapColor"));
        keyboardKeyTextColor = parseColor(json.getString("keyboardKeyTextColor"));
        keyboardKeyShiftIconColor = parseColor(json.getString("keyboardKeyShiftIconColor"));
        keyboardKeyDeleteIconColor = parseColor(json.getString("keyboardKeyDeleteIconColor"));
        keyboardKeyDeleteIconBkColor = parseColor(json.getString("keyboardKeyDeleteIconBkColor"));
        keyboardKeyEnterBkColor = parseColor(json.getString("keyboardKeyEnterBkColor"));
        keyboardKeyEnterIconColor = parseColor(json.getString("keyboardKeyEnterIconColor"));
        keyboardKeySpaceBkColor = parseColor(json.getString("keyboardKeySpaceBkColor"));
        keyboardKeyPressedColor = parseColor(json.getString("keyboardKeyPressedColor"));
        keyboardHintStartColor = parseColor(json.getString("keyboardHintStartColor"));
        keyboardHintEndColor = parseColor(json.getString("keyboardHintEndColor"));
        keyboardBkImage = json.getString("keyboardBkImage");
        if (json.has("keyboardPanelBkColor"))
            keyboardPanelBkColor = parseColor(json.getString("keyboardPanelBkColor"));
        else
            keyboardPanelBkColor = parseColor("#000000");
        keyboardBkBitmap = null;
        if (json.has("keyboardDialogBkColor"))
            keyboardDialogBkColor = parseColor(json.getString("keyboardDialogBkColor"));
        else
            keyboardDialogBkColor = 0;
    }

    /**
     * Reads type and id from the object itself, which toJson writes, so toJson output can be
     * passed back in here.
     */
    public SkinPackage(JSONObject json) throws JSONException {
        this(json.getInt("type"), json.getString("id"), json);
    }

    // -- helper -- //

    public static int parseColor(String colorString) {
        // Null or empty gives 0, which is transparent. Strings starting with "#" go to
        // Color.parseColor.
        if (colorString == null || colorString.length() == 0) return 0;
        if (colorString.startsWith("#")) {
            return Color.parseColor(colorString);
        } else {
            try {
                // Decimal text is read as a long and cut to int, so "4294901760" (0xFFFF0000)
                // becomes -65536, opaque red. The negative ints that toJson writes parse back the
                // same way. Text that is not a number, such as a color name, falls through to
                // Color.parseColor, which throws on input it does not recognize.
                return (int) Long.parseLong(colorString);
            } catch (Exception e) {
                return Color.parseColor(colorString);
            }
        }
    }

    /**
     * Returns the position of the first non-null item with the same type and id, and ignores
     * colors. A null list or null skin returns -1.
     */
    public static int indexOf(List<SkinPackage> list, SkinPackage skinPackage) {
        if (skinPackage == null) return -1;
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            SkinPackage item = list.get(i);
            if (item != null) {
                if (item.type == skinPackage.type && StringUtils.isEqual(item.id, skinPackage.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unused")
    public static List<Integer> toColors(Collection<SkinPackage> skinPackages) {
        // Maps each skin to its menu bar background color, keeping the collection's order.
        return ListUtils.convert(skinPackages, new ListUtils.ItemConverter<SkinPackage, Integer>() {
            @Override
            public Integer convert(SkinPackage item) {
                return item.menuBarBkColor;
            }
        });
    }

    // -- extras -- //

    public static SkinPackage load(int type, String id, File json) { // load json, return null if fail
        try {
            return new SkinPackage(type, id, json);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Colors are written as signed ints, not "#" strings. The bitmap and average color are left
     * out, so reading this back sets the average to keyboardBkColor. Any exception gives null.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("id", id);
            json.put("name", name);
            json.put("logoResName", logoResName);
            json.put("menuBarSeparatorColor", menuBarSeparatorColor);
            json.put("menuBarBtnColor", menuBarBtnColor);
            json.put("menuBarBkColor", menuBarBkColor);
            json.put("menuBarBtnGiftColor", menuBarBtnGiftColor);
            json.put("menuBarBtnGiftDotColor", menuBarBtnGiftDotColor);
            json.put("keyboardBkColor", keyboardBkColor);
            json.put("keyboardGapColor", keyboardGapColor);
            json.put("keyboardKeyTextColor", keyboardKeyTextColor);
            json.put("keyboardKeyShiftIconColor", keyboardKeyShiftIconColor);
            json.put("keyboardKeyDeleteIconColor", keyboardKeyDeleteIconColor);
            json.put("keyboardKeyDeleteIconBkColor", keyboardKeyDeleteIconBkColor);
            json.put("keyboardKeyEnterBkColor", keyboardKeyEnterBkColor);
            json.put("keyboardKeyEnterIconColor", keyboardKeyEnterIconColor);
            json.put("keyboardKeySpaceBkColor", keyboardKeySpaceBkColor);
            json.put("keyboardKeyPressedColor", keyboardKeyPressedColor);
            json.put("keyboardHintStartColor", keyboardHintStartColor);
            json.put("keyboardHintEndColor", keyboardHintEndColor);
            json.put("keyboardBkImage", keyboardBkImage);
            json.put("keyboardPanelBkColor", keyboardPanelBkColor);
            json.put("keyboardDialogBkColor", keyboardDialogBkColor);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same type-and-id rule as indexOf, unlike equals.
     */
    public boolean isSameIdentity(Object o) {
        if (o instanceof SkinPackage) {
            SkinPackage oo = (SkinPackage) o;
            return type == oo.type && StringUtils.isEqual(id, oo.id);
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SkinPackage) {
            SkinPackage oo = (SkinPackage) o;
            // Two skins with different ids but identical names, colors and image names count as
            // equal here, yet isSameIdentity treats them as different.
            return StringUtils.isEqual(name, oo.name) && StringUtils.isEqual(logoResName, oo.logoResName) && menuBarSeparatorColor == oo.menuBarSeparatorColor && menuBarBtnColor == oo.menuBarBtnColor && menuBarBkColor == oo.menuBarBkColor && menuBarBtnGiftColor == oo.menuBarBtnGiftColor && menuBarBtnGiftDotColor == oo.menuBarBtnGiftDotColor && keyboardBkColor == oo.keyboardBkColor && keyboardGapColor == oo.keyboardGapColor && keyboardKeyTextColor == oo.keyboardKeyTextColor && keyboardKeyShiftIconColor == oo.keyboardKeyShiftIconColor && keyboardKeyDeleteIconColor == oo.keyboardKeyDeleteIconColor && keyboardKeyDeleteIconBkColor == oo.keyboardKeyDeleteIconBkColor && keyboardKeyEnterBkColor == oo.keyboardKeyEnterBkColor && keyboardKeyEnterIconColor == oo.keyboardKeyEnterIconColor && keyboardKeySpaceBkColor == oo.keyboardKeySpaceBkColor && keyboardKeyPressedColor == oo.keyboardKeyPressedColor && keyboardHintStartColor == oo.keyboardHintStartColor && keyboardHintEndColor == oo.keyboardHintEndColor && StringUtils.isEqual(keyboardBkImage, oo.keyboardBkImage) && keyboardPanelBkColor == oo.keyboardPanelBkColor && keyboardDialogBkColor == oo.keyboardDialogBkColor;
        } else {
            return false;
        }
    }
}
