/*
 * Loads frame animations from a zip file on disk, or from a zip inside the app assets when the
 * path starts with "assets:/". Each package is a folder holding a meta.json (size, frame interval,
 * frames) plus the bitmap entries its layers name. The JSON is parsed into immutable Frame, Layer,
 * Transform and Size objects. Bitmaps are decoded lazily into a per-instance cache keyed by layer
 * src, either for every frame or for one frame. composeFrame draws one frame from that cache, or
 * from caller bitmaps when src is numeric; per-frame Drawables, the looping AnimationDrawable and
 * the zip, GIF and GifFileWriter exporters all render through it after preloading.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.rendalia.ime.MainApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationPackage {
    public final static String META_FILE = "meta.json";
    /**
     * Marks a File whose path points into the app assets rather than the file system; isAssetPath
     * tests for it and the loaders strip it before calling AssetManager.open.
     */
    public final static String ASSETS_PREFIX = "assets:/";

    /**
     * Frame duration in milliseconds used whenever meta.json gives no interval or a value of zero
     * or less.
     */
    public final static int DEFAULT_INTERVAL = 200;
    public final static int DEFAULT_SIZE = 200;

    public final static int VERSION_0 = 0;

    public final static int TYPE_NORMAL = 0;
    /**
     * Given to packages written by saveAsZip, where every frame is one flattened full-size PNG
     * layer.
     */
    public final static int TYPE_COMPOSED = 1;

    /**
     * AnimationDrawable.setVisible(true, true) starts playback; this subclass stops it again when
     * it was not already running, so showing the drawable with a restart request does not start
     * the animation on its own.
     */
    static class StopOnHideDrawable extends AnimationDrawable {
        @Override
        public boolean setVisible(boolean visible, boolean restart) {
            // Read before the super call, because super.setVisible may start the animation and the
            // check below must see the earlier state.
            boolean isRunning = isRunning();
            boolean changed =  super.setVisible(visible, restart);
            if(visible && restart && !isRunning) {
                stop();
            }
            return changed;
        }
    }

    static final Logger log = LoggerFactory.getLogger("AnimationComposePackage");

    /**
     * 版本
     */
    public final int version;

    /**
     * 类型
     */
    public final int type;
    /**
     * id
     */
    public final String id;

    /**
     * 动画名称
     */
    public final String name;

    /**
     * Demo文件名
     */
    public final String demo;

    /**
     * 总尺寸
     */
    public final Size size;

    /**
     * 帧时长milliseconds
     */
    public final int interval;

    /**
     * 帧列表
     */
    public final List<Frame> frames;

    /**
     * 包文件
     */
    final File file;

    /**
     * 子目录
     */
    final String folder;

    /**
     * 由已有的帧数据创建一个包
     */
    public AnimationPackage(int type, int version, String id, String name, String demo, Size size, int interval,
            List<Frame> frames) {
        // Builds an in-memory package with no backing file, as saveAsZip does to produce the meta
        // it writes.
        this.type = type;
        this.version = version;
        this.id = id;
        this.name = name;
        this.demo = demo;
        this.size = size;
        // Keeps interval positive, e.g. 0 or -5 becomes 200, because the exporters divide 1000 by
        // it.
        this.interval = interval <= 0 ? DEFAULT_INTERVAL : interval;
        // unmodifiableList wraps the caller's list without copying, so later changes to that list
        // show through; a null list throws here.
        this.frames = Collections.unmodifiableList(frames);

        // With a null file, loadBitmapsFromFile does nothing, so only layers whose src is a
        // numeric index into caller bitmaps can ever be drawn.
        this.file = null;
        this.folder = null;
    }

    /**
     * 从zip文件或assets中的zip包读取包列表，每个子目录为一个包
     * 
     * @param file zip文件或assets:/路径
     */
    public static PackageList loadPackages(int type, String id, File file) throws IOException {
        // Picks the asset scanner or the zip-file scanner from the path prefix; both return a
        // PackageList built only from folders that parsed.
        return isAssetPath(file) ? loadFromAssets(type, id, file) : loadFromZip(type, id, file);
    }

    /**
     * 从文件/资产加载一个package
     */
    public static AnimationPackage loadPackage(int type, String id, File file, String folder) {
        // Any failure, such as a missing meta.json, bad JSON or no "size" object, yields null
        // instead of an exception, and loadFromZip skips nulls.
        try {
            return new AnimationPackage(type, id, file, folder);
        } catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * Same null-on-failure contract as loadPackage, for meta JSON that has already been read, as
     * loadFromAssets does.
     */
    public static AnimationPackage createPackage(int type, String id, JSONObject json, File file, String folder) {
        try {
            return new AnimationPackage(type, id, json, file, folder);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 为Asset或文件包添加子目录
     * 
     * @return file or folder/file
     */
    static String withFolder(String file, String folder) {
        // Joins folder and entry name with exactly one slash: ("meta.json", "pkg") and
        // ("meta.json", "pkg/") both give "pkg/meta.json", while a null or empty folder returns
        // the name unchanged for packages at the archive root.
        if (folder != null && folder.length() > 0) {
            if (folder.endsWith("/")) {
                file = folder + file;
            } else {
                file = folder + "/" + file;
            }
        }
        return file;
    }

    static JSONObject readMeta(File file, String folder) throws IOException, JSONException {
        return isAssetPath(file) ? readMetaFromAssets(file, folder) : readMetaFromZip(file, folder);
    }

    /**
     * Reads meta.json from the zip or asset source first, so a missing or unparsable meta fails
     * construction through the JSON constructor.
     */
    public AnimationPackage(int type, String id, File file, String folder) throws IOException, JSONException {
        this(type, id, readMeta(file, folder), file, folder);
    }

    /**
     * Only "size" is required: getJSONObject throws JSONException when it is missing. name and
     * demo become null when absent, version defaults to 0, and type comes from the caller, not the
     * JSON.
     */
    public AnimationPackage(int type, String id, JSONObject json, File file, String folder) throws JSONException {
        this.type = type;
        this.version = json.optInt("version", VERSION_0);
        this.id = id;
        this.name = json.optString("name", null);
        this.demo = json.optString("demo", null);
        this.size = new Size(json.getJSONObject("size"));
        int interval = json.optInt("interval", DEFAULT_INTERVAL);
        this.interval = interval <= 0 ? DEFAULT_INTERVAL : interval;

        JSONArray frames = json.optJSONArray("frames");
        // Frames stay null when meta has no "frames" array; allBitmapsLoaded checks for null
        // explicitly.
        this.frames = frames != null ? Collections.unmodifiableList(Frame.parseFrames(frames)) : null;

        this.file = file;
        this.folder = folder;
    }

    /**
     * A numeric src such as "2" picks bitmaps[2] from the caller's arguments. When the index is
     * out of range or the src is not numeric, the src string is looked up in the bitmap cache, so
     * a miss returns null and the layer is skipped.
     */
    private static Bitmap lookupBitmap(String src, Map<String, Bitmap> bitmapCache, Bitmap... bitmaps) {
        if (StringUtils.isNumeric(src)) {
            int index = (int) Long.parseLong(src);
            if (bitmaps != null && index >= 0 && index < bitmaps.length) {
                return bitmaps[index];
            }
        }
        return bitmapCache != null ? bitmapCache.get(src) : null;
    }

    /**
     * Each Drawable draws one frame at any bounds. It maps the package size onto outRect and then
     * calls composeFrame in package coordinates. The bitmap cache and caller bitmaps are read at
     * draw time, not captured as pixels, so bitmaps loaded later still appear.
     */
    private Drawable createDrawable(final int frameIndex, final Map<String, Bitmap> bitmapCache, final Bitmap... bitmaps) {
        return new Drawable() {

            final Paint paint;
            final Matrix matrix;
            // Gravity.FILL stretches the package to the full bounds without keeping its aspect
            // ratio.
            int gravity;
            // Set when bounds change and cleared after outRect is recomputed, so Gravity.apply
            // runs only once per bounds change rather than on every draw.
            boolean arrange;

            private final Rect outRect = new Rect();

            {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                matrix = new Matrix();
                gravity = Gravity.FILL;
                arrange = true;
            }

            @Override
            public int getOpacity() {
                // Reports translucent because layers can have alpha and transparent areas.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                // The same paint draws every layer in composeFrame, so a filter set here tints the
                // whole frame.
                paint.setColorFilter(cf);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                arrange = true;
            }

            @Override
            public void draw(Canvas canvas) {
                // A package with no size, or a non-positive width or height, draws nothing, which
                // also avoids dividing by zero in the scale below.
                int width = size != null ? size.width : -1;
                int height = size != null ? size.height : -1;
                if (width <= 0 || height <= 0) {
                    return;
                }
                // save and restore keep the translate and scale below from leaking into whatever
                // the canvas draws next, even if composing throws.
                canvas.save();
                try {
                    if (arrange) {
                        // With FILL, outRect equals the bounds: a 200x100 package in 400x400
                        // bounds gives outRect 0,0,400,400 and scales of 2 and 4.
                        Gravity.apply(gravity, width, height, getBounds(), outRect);
                        arrange = false;
                    }
                    canvas.translate(outRect.left, outRect.top);
                    canvas.scale(((float) outRect.width()) / width, ((float) outRect.height()) / height);
                    AnimationPackage.this.composeFrame(canvas, paint, matrix, frameIndex, bitmapCache, bitmaps);
                } finally {
                    canvas.restore();
                }
            }

            @Override
            public int getIntrinsicHeight() {
                // -1 is the Drawable convention for no intrinsic size and is returned when meta
                // had no size.
                return size != null ? size.height : -1;
            }

            @Override
            public int getIntrinsicWidth() {
                return size != null ? size.width : -1;
            }
        };
    }

    /**
     * Draws the layers of one frame in list order, so later layers land on top. An out-of-range
     * index or a null frame draws nothing. The matrix and paint come from the caller and are
     * reused for every layer to avoid allocations, which is why the matrix is reset and the paint
     * alpha reassigned for each layer. An exception stops the rest of the frame and is logged.
     */
    private void composeFrame(Canvas canvas, Paint paint, Matrix transformMatrix, int frameIndex,
            final Map<String, Bitmap> bitmapCache, final Bitmap... bitmaps) {
        if (!ListUtils.isValidIndex(frames, frameIndex)) {
            return; // 超出范围
        }
        Frame frame = frames.get(frameIndex);
        if (frame == null) {
            return;
        }
        try {
            if (ListUtils.size(frame.layers) > 0) {
                for (Layer layer : frame.layers) {
                    if (layer == null || layer.src == null) {
                        continue; // next
                    }
                    // A layer whose bitmap is neither supplied by the caller nor loaded into the
                    // cache is skipped silently.
                    Bitmap bitmap = lookupBitmap(layer.src, bitmapCache, bitmaps);
                    if (bitmap == null) {
                        continue;
                    }
                    transformMatrix.reset();

                    float realW = bitmap.getWidth();
                    float realH = bitmap.getHeight();
                    // A negative layer width or height, such as the -1 default of Size, keeps the
                    // bitmap's natural size on that axis.
                    float scaleW = layer.size != null && layer.size.width >= 0 ? layer.size.width : realW;
                    float scaleH = layer.size != null && layer.size.height >= 0 ? layer.size.height : realH;

                    // 缩放
                    if (realW != scaleW || realH != scaleH) {
                        // Stretches the bitmap to the layer size before the transform: a 50x50
                        // bitmap with layer size 100x200 is scaled by 2 and 4.
                        transformMatrix.postScale(scaleW / realW, scaleH / realH);
                    }
                    if (layer.transform != null) {
                        // postConcat applies the layer transform after the size scaling, so its
                        // translation is in package pixels, not in source-bitmap pixels.
                        transformMatrix.postConcat(layer.transform.getMatrix());
                    }
                    // Layer alpha is already clamped to 0..1, so alpha 1.0 gives 255 and 0.5 gives
                    // 127; the min is a ceiling guard.
                    paint.setAlpha(Math.min((int) (layer.alpha * 255), 255));
                    canvas.drawBitmap(bitmap, transformMatrix, paint);
                }
            }
        } catch (Throwable t) {
            log.warn("innerCompose: ", t);
        }
    }

    /**
     * True only for non-null files whose path starts with "assets:/", e.g. "assets:/anim.zip";
     * every other path, including null, is treated as a file on disk.
     */
    static boolean isAssetPath(File file) {
        return file != null && file.getPath() != null ? file.getPath().startsWith(ASSETS_PREFIX) : false;
    }

    /**
     * 从zip文件中读取package列表
     */
    static PackageList loadFromZip(int type, String id, File file) throws IOException {
        List<String> subFolders = new ArrayList<>();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            if (entries != null) {
                while (entries.hasMoreElements()) {
                    ZipEntry z = entries.nextElement();
                    String name = z.getName();
                    if (z != null && z.isDirectory()) {
                        if (name.indexOf("/") == name.lastIndexOf("/")) {
                            subFolders.add(z.getName()); // 子目录
                        }
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(null);
            IoUtils.closeQuietly(zipFile);
        }
        List<AnimationPackage> packages = new ArrayList<>();
        for (String folder : subFolders) {
            AnimationPackage pkg = loadPackage(type, id, file, folder);
            if (pkg != null) {
                packages.add(pkg);
            }
        }
        return new PackageList(packages);
    }

    /**
     * 从zip文件读取meta json
     */
    static JSONObject readMetaFromZip(File file, String folder) throws IOException, JSONException {
        InputStream in = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            in = zipFile.getInputStream(zipFile.getEntry(withFolder(META_FILE, folder)));
            String json = StringUtils.readString(in, "utf-8");
            return new JSONObject(json);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(zipFile);
        }
    }

    /**
     * An asset zip can only be read as a stream, so this makes one pass and caches the text of
     * every entry ending in meta.json, keyed by its parent folder: "a/meta.json" gives "a" and
     * "meta.json" gives "", which is the archive root. Packages are then built from the cached
     * JSON without rereading the asset. Package order follows HashMap iteration, not archive
     * order, and unparsable JSON is skipped.
     */
    static PackageList loadFromAssets(int type, String id, File file) throws IOException {
        Map<String, String> jsonCache = new HashMap<>();
        ZipInputStream ezip = null;
        try {
            AssetManager assets = MainApp.getInstance().getAssets();
            // Removes the "assets:/" prefix, leaving the path relative to the assets root that
            // AssetManager.open expects.
            String path = file.getPath().substring(ASSETS_PREFIX.length(), file.getPath().length());
            ezip = new ZipInputStream(new BufferedInputStream(assets.open(path)));
            for (ZipEntry entry; (entry = ezip.getNextEntry()) != null;) {
                String ename = entry.getName();
                // sub_folder/bitmap.jpg
                // sub_folder/meta.json
                // bitmap.jpg
                // meta.json
                if (!ename.endsWith(META_FILE)) {
                    continue;
                }
                int pos = ename.lastIndexOf("/");
                String folder = pos >= 0 ? ename.substring(0, pos) : "";
                // readString consumes only the current entry's data, because the ZipInputStream
                // stops at each entry's end until getNextEntry is called.
                jsonCache.put(folder, StringUtils.readString(ezip, "utf-8"));
            }
        } finally {
            IoUtils.closeQuietly(ezip);
        }
        List<AnimationPackage> packages = new ArrayList<>();
        for (String folder : jsonCache.keySet()) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonCache.get(folder));
            } catch (Exception e) {
                json = null;
            }
            if (json == null) {
                continue;
            }
            AnimationPackage pkg = createPackage(type, id, json, file, folder);
            if (pkg != null) {
                packages.add(pkg);
            }
        }
        return new PackageList(packages);
    }

    /**
     * 从assets目录读取meta
     */
    static JSONObject readMetaFromAssets(File file, String folder) throws IOException, JSONException {
        ZipInputStream ezip = null;
        try {
            AssetManager assets = MainApp.getInstance().getAssets();
            String path = file.getPath().substring(ASSETS_PREFIX.length(), file.getPath().length());
            String metaName = withFolder(META_FILE, folder);
            ezip = new ZipInputStream(new BufferedInputStream(assets.open(path)));
            for (ZipEntry entry; (entry = ezip.getNextEntry()) != null;) {
                if (metaName.equals(entry.getName())) {
                    String json = StringUtils.readString(ezip, "utf-8");
                    return new JSONObject(json);
                }
            }
            return new JSONObject();
        } finally {
            IoUtils.closeQuietly(ezip);
        }
    }

    /**
     * Decodes every bitmap synchronously on the calling thread before building the drawable. The
     * result loops, with every frame shown for interval milliseconds. It does not start itself
     * when shown with a restart request, so the caller must call start(). A package without frames
     * returns an empty AnimationDrawable.
     */
    public AnimationDrawable toAnimationDrawable(Bitmap... bitmaps) {
        AnimationDrawable anim;
        if (ListUtils.size(frames) <= 0) {
            anim = new AnimationDrawable();
        } else {
            preloadBitmaps(); // 加载全部图片
            anim = new StopOnHideDrawable();
            anim.setOneShot(false);
            for (int i = 0; i < frames.size(); i++) {
                Drawable d = createDrawable(i, bitmapCache, bitmaps);
                if (d != null) {
                    anim.addFrame(d, interval);
                }
            }
        }
        return anim;
    }

    /**
     * Loads only the bitmaps of the requested frame. An invalid index still returns a drawable,
     * which draws nothing.
     */
    public Drawable getFrame(final int frameIndex, final Bitmap... bitmaps) {
        preloadBitmapsInFrame(frameIndex);
        return createDrawable(frameIndex, bitmapCache, bitmaps);
    }

    public File getFile() {
        return file;
    }

    /**
     * org.json drops keys put with a null value, so a null id, name or demo leaves that key out.
     * Any exception makes the whole result null, which the caller in saveAsZip would hit when
     * calling toString.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            json.put("type", type);
            json.put("version", version);
            json.put("id", id);
            json.put("name", name);
            json.put("demo", demo);
            if (size != null) {
                json.put("size", size.toJson());
            }
            json.put("interval", interval);
            if (frames != null) {
                json.put("frames", Frame.toJsonArray(frames));
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static class PackageList {
        public final List<AnimationPackage> packages;

        public PackageList(List<AnimationPackage> packages) {
            // A null list becomes an empty unmodifiable list, so callers can iterate packages
            // without a null check.
            this.packages = packages != null ? Collections.unmodifiableList(packages) : Collections
                    .unmodifiableList(new ArrayList<AnimationPackage>());
        }

    }

    public static class Frame {
        /**
         * Null when the frame JSON has no "layers" array; composeFrame, the loaders and the load
         * checks all skip such frames.
         */
        final List<Layer> layers;

        /**
         * One-layer frame, used by saveAsZip to point each composed frame at its own PNG.
         */
        public Frame(Layer layer) {
            List<Layer> layers = new ArrayList<>(1);
            layers.add(layer);
            this.layers = Collections.unmodifiableList(layers);
        }

        public Frame(JSONObject json) {
            JSONArray layers = json.optJSONArray("layers");
            if (layers == null) {
                this.layers = null;
            } else {
                List<Layer> temp = new ArrayList<>();
                // Entries that are not JSON objects are dropped, so layer positions can differ
                // from the JSON array's positions.
                for (int pos = 0; pos < layers.length(); pos++) {
                    JSONObject layer = layers.optJSONObject(pos);
                    if (layer != null) {
                        temp.add(new Layer(layer));
                    }
                }
                this.layers = Collections.unmodifiableList(temp);
            }
        }

        /**
         * 解析frame json数组
         */
        public static List<Frame> parseFrames(JSONArray frames) {
            List<Frame> result = new ArrayList<>();
            for (int pos = 0; pos < frames.length(); pos++) {
                JSONObject frame = frames.optJSONObject(pos);
                if (frame != null) {
                    result.add(new Frame(frame));
                }
            }
            return result;
        }

        public static JSONArray toJsonArray(List<Frame> frames) {
            JSONArray json = new JSONArray();
            for (Frame frame : frames) {
                if (frame != null) {
                    json.put(frame.toJson());
                }
            }
            return json;
        }

        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                // A frame with null layers is written as an empty object, and that parses back to
                // null layers, so the round trip holds.
                if (this.layers != null) {
                    JSONArray array = new JSONArray();
                    for (Layer l : this.layers) {
                        if (l != null) {
                            array.put(l.toJson());
                        }
                    }
                    json.put("layers", array);
                }
            } catch (Exception e) {
                json = null;
            }
            return json;
        }

    }

    public static class Layer {
        /**
         * 图片地址
         */
        public final String src;
        /**
         * 尺寸
         */
        public final Size size;

        /**
         * 3*3变换矩阵
         */
        public final Transform transform;

        /**
         * 透明度 (0~1)
         */
        public final float alpha;

        public Layer(String src, Size size, Transform transform) {
            this(src, size, transform, 1.0f);
        }

        /**
         * Alpha is clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0, which keeps
         * composeFrame's 0..255 conversion in range.
         */
        public Layer(String src, Size size, Transform transform, float alpha) {
            this.src = src;
            this.size = size;
            this.transform = transform;
            this.alpha = Math.min(1.0f, Math.max(0f, alpha));
        }

        public Layer(JSONObject json) {
            this.src = json.optString("src", null);
            JSONObject sizeObj = json.optJSONObject("size");
            // With no size object the layer is drawn at its bitmap's natural size.
            this.size = sizeObj != null ? new Size(sizeObj) : null;
            JSONObject transformObj = json.optJSONObject("transform");
            this.alpha = Math.min(1.0f, Math.max(0f,
                    (float) json.optDouble("alpha", 1.0)));
            this.transform = transformObj != null ? new Transform(transformObj) : null;
        }

        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("src", this.src);
                if (this.size != null) {
                    json.put("size", this.size.toJson());
                }
                if (this.transform != null) {
                    json.put("transform", this.transform.toJson());
                }
                json.put("alpha", this.alpha);
            } catch (Exception e) {
                json = null;
            }
            return json;
        }
    }

    public static class Transform {
        /**
         * 3*3变换矩阵的各项值
         */
        public final float scaleX;
        public final float skewX;
        public final float transX;
        public final float skewY;
        public final float scaleY;
        public final float transY;
        public final float persp0;
        public final float persp1;
        public final float persp2;

        /**
         * Built on first use by getMatrix and then reused; composeFrame only reads it through
         * postConcat, so the shared instance is not modified.
         */
        Matrix matrix;

        public Transform() {
            this(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f);
        }

        public Transform(float scaleX, float skewX, float transX, float skewY, float scaleY, float transY,
                float persp0, float persp1, float persp2) {
            this.scaleX = scaleX;
            this.skewX = skewX;
            this.transX = transX;
            this.skewY = skewY;
            this.scaleY = scaleY;
            this.transY = transY;
            this.persp0 = persp0;
            this.persp1 = persp1;
            this.persp2 = persp2;
        }

        public Transform(JSONObject json) {
            this.scaleX = (float) json.optDouble("scaleX", 1.0f);
            this.skewX = (float) json.optDouble("skewX", 0.0f);
            this.transX = (float) json.optDouble("transX", 0.0f);
            this.skewY = (float) json.optDouble("skewY", 0.0f);
            this.scaleY = (float) json.optDouble("scaleY", 1.0f);
            this.transY = (float) json.optDouble("transY", 0.0f);
            this.persp0 = (float) json.optDouble("persp0", 0.0f);
            this.persp1 = (float) json.optDouble("persp1", 0.0f);
            this.persp2 = (float) json.optDouble("persp2", 1.0f);
        }

        public Matrix getMatrix() {
            Matrix t = this.matrix;
            if (t != null) {
                return t;
            }
            t = new Matrix();
            t.setValues(new float[] { this.scaleX, this.skewX, this.transX, this.skewY, this.scaleY, this.transY,
                    this.persp0, this.persp1, this.persp2 });
            this.matrix = t; // cache
            return t;
        }

        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                // Only values that differ from the identity defaults are written, and the JSON
                // constructor restores the defaults, so a transform round-trips with fewer keys.
                if (this.scaleX != 1.0f) {
                    json.put("scaleX", this.scaleX);
                }
                if (this.skewX != 0.0f) {
                    json.put("skewX", this.skewX);
                }
                if (this.transX != 0.0f) {
                    json.put("transX", this.transX);
                }
                if (this.skewY != 0.0f) {
                    json.put("skewY", this.skewY);
                }
                if (this.scaleY != 1.0f) {
                    json.put("scaleY", this.scaleY);
                }
                if (this.transY != 0.0f) {
                    json.put("transY", this.transY);
                }
                if (this.persp0 != 0.0f) {
                    json.put("persp0", this.persp0);
                }
                if (this.persp1 != 0.0f) {
                    json.put("persp1", this.persp1);
                }
                if (this.persp2 != 1.0f) {
                    json.put("persp2", this.persp2);
                }
            } catch (Exception e) {
                json = null;
            }
            return json;
        }
    }

    public static class Size {
        final int width;
        final int height;

        public Size(JSONObject json) {
            // A missing width or height becomes -1: for the package size that means nothing is
            // drawn, and for a layer size it means the natural bitmap size.
            this.width = json.optInt("width", -1);
            this.height = json.optInt("height", -1);
        }

        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("width", this.width);
                json.put("height", this.height);
            } catch (Exception e) {
                json = null;
            }
            return json;
        }
    }

    /**
     * 使用ZipOutputStream来写入文件，格式：
     *   meta.json : 包元信息
     *   f_%d.png  : 各帧具体内容
     * 
     * @param file 目标文件路径
     * @param bitmaps 以序号引用的图片
     * @return true if success
     */
    public boolean saveAsZip(String file, Bitmap... bitmaps) {
        if (ListUtils.size(frames) <= 0) {
            return false;
        }
        preloadBitmaps(); // 加载数据

        File target = new File(file);
        File tmp = new File(file + ".tmp");

        // 逐帧合成并写入，最后写入meta
        ZipOutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));

            int cnt = 0;
            List<Frame> newFrames = new ArrayList<>(ListUtils.size(frames));

            // The package size must be positive here; otherwise createBitmap throws and the method
            // returns false.
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();
            for (int i = 0; i < frames.size(); i++) {
                // clear
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                composeFrame(canvas, paint, matrix, i, bitmapCache, bitmaps);

                String name = "f_" + cnt + ".png";
                cnt++;
                newFrames.add(new Frame(new Layer(name, size, null)));

                out.putNextEntry(new ZipEntry(name));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AnimationPackage pkg = new AnimationPackage(TYPE_COMPOSED, VERSION_0, id, name, demo, size, interval, newFrames);
            String json = pkg.toJson().toString();

            out.putNextEntry(new ZipEntry(META_FILE));
            out.write(json.getBytes("utf-8"));
            // Closing before the rename flushes the buffered data and writes the zip's central
            // directory, so the renamed file is complete.
            out.close();

            tmp.renameTo(target);
            return true;
        } catch (Throwable t) {
            log.warn("encodeToFile: ", t);
        } finally {
            IoUtils.closeQuietly(out);
            FileUtils.deleteFile(tmp);
        }
        return false;
    }

    /**
     * Numeric src values are skipped because they come from caller bitmaps. A bitmap that is
     * missing from the archive or fails to decode is never cached, so this stays false and every
     * preload scans the source again.
     */
    boolean allBitmapsLoaded() {
        if (frames == null || frames.size() <= 0) {
            return true;
        }
        for (Frame frame : this.frames) {
            if (frame == null || frame.layers == null) {
                continue;
            }
            for (Layer layer : frame.layers) {
                if (layer == null || layer.src == null || StringUtils.isNumeric(layer.src)) {
                    continue; // next
                }
                if (!bitmapCache.containsKey(layer.src)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 已加载的图片缓存
     */
    final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    /**
     * -1 asks the loaders for every frame; any failure is only logged, and frames whose bitmaps
     * are missing draw without those layers.
     */
    public void preloadBitmaps() {
        try {
            if (!allBitmapsLoaded()) {
                if (!isAssetPath(file)) {
                    loadBitmapsFromFile(-1);
                } else {
                    loadBitmapsFromAssets(-1);
                }
            }
        } catch (Throwable t) {
            log.warn("preloadBitmaps:", t);
        }
    }

    public void preloadBitmapsInFrame(int frameIndex) {
        try {
            // An invalid index or a frame whose bitmaps are all cached skips any I/O.
            if (ListUtils.isValidIndex(frames, frameIndex) && !isFrameLoaded(frameIndex)) {
                if (!isAssetPath(file)) {
                    loadBitmapsFromFile(frameIndex);
                } else {
                    loadBitmapsFromAssets(frameIndex);
                }
            }
        } catch (Throwable t) {
            log.warn("preloadBitmapsInFrame:", t);
        }
    }

    /**
     * 指定帧的图片是否都已经加载完成
     */
    boolean isFrameLoaded(int frameIndex) {
        if (!ListUtils.isValidIndex(frames, frameIndex)) {
            return true;
        }
        Frame frame = frames.get(frameIndex);
        if (frame != null && frame.layers != null) {
            for (Layer layer : frame.layers) {
                if (layer == null || layer.src == null || StringUtils.isNumeric(layer.src)) {
                    continue; // next
                }
                if (!bitmapCache.containsKey(layer.src)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 图片是否被frames#frameIndex使用
     * 
     * @param path 文件名字
     */
    boolean frameUsesBitmap(String path, int frameIndex) {
        if (path != null && ListUtils.isValidIndex(frames, frameIndex)) {
            Frame frame = frames.get(frameIndex);
            if (frame != null && frame.layers != null) {
                for (Layer layer : frame.layers) {
                    if (layer == null) {
                        continue; // next
                    }
                    if (path.equals(layer.src)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the zip lazily, only once some non-numeric src is actually missing from the cache, and
     * reads each entry at folder + src. If the file has vanished it returns without loading.
     * Entries that are missing or fail to decode are skipped, so the remaining layers still load.
     */
    void loadBitmapsFromFile(int frameIndex) throws IOException {
        if (ListUtils.size(frames) > 0 && file != null) {
            ZipFile zipFile = null;
            try {
                for (int i = 0; i < frames.size(); i++) {
                    if (frameIndex >= 0 && frameIndex != i) {
                        continue; // 指定帧
                    }
                    Frame frame = frames.get(i);
                    if (frame == null) {
                        continue;
                    }
                    List<Layer> layers = frame.layers;
                    if (ListUtils.size(layers) <= 0) {
                        continue;
                    }
                    for (Layer layer : layers) {
                        if (layer == null) {
                            continue; // next
                        }
                        String path = layer.src;
                        if (StringUtils.isEmpty(path)) {
                            continue;
                        }
                        if (bitmapCache.containsKey(path)) {
                            continue; // exists!
                        } else if (StringUtils.isNumeric(path)) {
                            continue;
                        }
                        if (zipFile == null) {
                            if (file.exists() && file.isFile()) {
                                zipFile = new ZipFile(file);
                            } else {
                                return; // file not found
                            }
                        }
                        ZipEntry entry = zipFile.getEntry(withFolder(path, folder));
                        if (entry == null) {
                            continue;
                        }
                        InputStream in = null;
                        try {
                            in = zipFile.getInputStream(entry);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap == null) {
                                continue;
                            }
                            bitmapCache.putIfAbsent(path, bitmap);
                            // The finally block below still closes the entry stream on this path.
                            continue;
                        } catch (Throwable t) {
                            log.warn("loadBitmapsInFile: ", t);
                        } finally {
                            IoUtils.closeQuietly(in);
                        }
                    }
                }
            } finally {
                IoUtils.closeQuietly(zipFile);
            }
        }
    }

    /**
     * 将动画保存为GIF格式文件
     * 
     * @param file 目标文件路径
     * @return true if success
     */
    public boolean saveAsGif(String file, Bitmap... bitmaps) {
        if (ListUtils.size(frames) <= 0) {
            return false;
        }
        preloadBitmaps(); // 加载数据

        File target = new File(file);
        File tmp = new File(file + ".tmp");
        try {
        	target.getParentFile().mkdirs();
            int interval = this.interval > 0 ? this.interval : DEFAULT_INTERVAL;

            FileOutputStream fos = null;
            try {
	            fos = new FileOutputStream(tmp);
				GifEncoder gifEncoder = new GifEncoder();
				gifEncoder.start(fos);
				gifEncoder.setQuality(20);
				gifEncoder.setDelay(DEFAULT_INTERVAL);
				gifEncoder.setRepeat(0);

				gifEncoder.setFrameRate(1000f/interval); // fps
	            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
	            Canvas canvas = new Canvas(bitmap);
	            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	            Matrix matrix = new Matrix();
	            for (int i = 0; i < frames.size(); i++) {
	                // 白色背景
	                canvas.drawColor(Color.WHITE);
	                composeFrame(canvas, paint, matrix, i, bitmapCache, bitmaps);
	                gifEncoder.addFrame(bitmap);
	            }
	            gifEncoder.finish();
	            tmp.renameTo(target);
            } finally {
                // Runs after the rename, so on success the delete finds no temporary file; on
                // failure it removes the partial output.
                IoUtils.closeQuietly(fos);
                FileUtils.deleteFile(tmp);
            }
            return true;
        } catch (Throwable t) {
            log.warn("encodeToGif: ", t);
        }
        return false;
    }
    
    /**
     * 转为Mp4文件
     * 
     * @param file 目标文件路径
     * @return true if success
     */
    public boolean saveAsMp4(String file, Bitmap... bitmaps) {
        if (ListUtils.size(frames) <= 0) {
            return false;
        }
        preloadBitmaps(); // 加载数据

        File target = new File(file);
        File tmp = new File(file + ".tmp");
        GifFileWriter gifFileWriter = null;
        try {
        	target.getParentFile().mkdirs();
            int interval = this.interval > 0 ? this.interval : DEFAULT_INTERVAL;

			gifFileWriter = new GifFileWriter(tmp, 1000 / interval);
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();
            for (int i = 0; i < frames.size(); i++) {
                // 白色背景
                canvas.drawColor(Color.WHITE);
                composeFrame(canvas, paint, matrix, i, bitmapCache, bitmaps);
                gifFileWriter.writeBitmap(bitmap);
            }
            gifFileWriter.finish();
            // Cleared after a successful finish so the finally block does not finish the writer a
            // second time; on failure the block still tries to finish it and ignores any error.
            gifFileWriter = null;
            tmp.renameTo(target);
            return true;
        } catch (Throwable t) {
            log.warn("encodeToMp4: ", t);
        } finally {
            if (gifFileWriter != null) {
                try {
                    gifFileWriter.finish();
                } catch (Throwable ignored) {
                }
            }
            FileUtils.deleteFile(tmp);
        }
        return false;
    }

    /**
     * Asset zips can only be streamed, so this walks every entry once, skipping directories and
     * meta files. It keeps only entries under this package's folder prefix, e.g. "pkg/"; the
     * prefix test is skipped when the folder is empty. Bitmaps are cached under the entry's base
     * name, which lines up with layer src values that hold a bare file name.
     */
    void loadBitmapsFromAssets(int frameIndex) throws IOException {
        if (ListUtils.size(frames) > 0) {
            ZipInputStream ezip = null;
            try {
                AssetManager assets = MainApp.getInstance().getAssets();
                String path = file.getPath().substring(ASSETS_PREFIX.length(), file.getPath().length());
                String folder = this.folder + "/";
                ezip = new ZipInputStream(new BufferedInputStream(assets.open(path)));
                for (ZipEntry entry; (entry = ezip.getNextEntry()) != null;) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String name = entry.getName();
                    if (StringUtils.isEmpty(name) || name.endsWith(META_FILE)) {
                        continue;
                    } else if (!StringUtils.isEmpty(this.folder) && !name.startsWith(folder)) {
                        continue;
                    }
                    int pos = name.lastIndexOf("/");
                    if (pos >= 0) {
                        name = name.substring(pos + 1, name.length()); // last
                    }
                    // For a single frame, only bitmaps used by that frame are decoded; already
                    // cached names are skipped to avoid decoding twice.
                    if (frameIndex >= 0 && !frameUsesBitmap(name, frameIndex)) {
                        continue; // 指定帧
                    } else if (bitmapCache.containsKey(name)) {
                        continue; // exists!
                    }
                    try {
                        // The stream is positioned at the current entry's data, so it decodes just
                        // that entry.
                        Bitmap bitmap = BitmapFactory.decodeStream(ezip);
                        if (bitmap == null) {
                            continue;
                        }
                        bitmapCache.putIfAbsent(name, bitmap);
                    } catch (Throwable t) {
                        log.warn("loadBitmapsInAssets: ", t);
                    }
                }
            } finally {
                IoUtils.closeQuietly(ezip);
            }
        }
    }
    
}
