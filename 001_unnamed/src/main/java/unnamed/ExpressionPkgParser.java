package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a downloaded sticker package: a zip, unpacked beside it to "<file>.dir", or a folder,
 * holding meta.json with the JSON names of ExpressionPkgInfo and ExpressionItem. Icon and item
 * paths in it are relative to the folder; they come out as file:// URIs. The palette's grid is
 * not in meta.json: a package gets the collection's, 7 columns by 3 lines.
 */
public final class ExpressionPkgParser {

    static final String META_FILE = "meta.json";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /** Returns null when there is no meta.json to read. */
    public static ExpressionPkgInfo parseFile(String path) throws IOException {
        File dir = new File(path);
        if (FileUtils.isZipFile(dir)) {
            File zip = dir;
            dir = new File(path + ".dir");
            FileUtils.deleteFile(dir);
            if (!FileUtils.unzip(zip, dir)) {
                return null;
            }
        }
        File meta = new File(dir, META_FILE);
        if (!meta.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(meta);
        try {
            ExpressionPkgInfo pkg = GSON.fromJson(StringUtils.readString(in, "utf-8"), ExpressionPkgInfo.class);
            if (pkg != null) {
                resolve(pkg, dir, pkg.getType());
            }
            return pkg;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** A sub-package without a category takes its parent's. */
    private static void resolve(ExpressionPkgInfo pkg, File dir, Integer type) {
        pkg.setSavepath(dir.getAbsolutePath());
        if (pkg.getType() == null) {
            pkg.setType(type);
        }
        if (pkg.getRow() == null) {
            pkg.setRow(7);
            pkg.setLine(3);
        }
        pkg.setIcon(toUri(dir, pkg.getIcon()));
        if (pkg.getTitle() != null) {
            pkg.setLanguage(GSON.toJson(pkg.getTitle()));
        }
        for (ExpressionItem item : ListUtils.nullToEmpty(pkg.getDatas())) {
            item.setPkgID(pkg.getPkgID());
            item.setPath(toUri(dir, item.getPath()));
            if (item.getHints() != null) {
                item.setHint(GSON.toJson(item.getHints()));
            }
        }
        for (ExpressionPkgInfo sub : ListUtils.nullToEmpty(pkg.getSubData())) {
            resolve(sub, dir, pkg.getType());
        }
    }

    private static String toUri(File dir, String path) {
        return path == null || path.contains("://") ? path : ImageDownloader.Scheme.FILE.wrap(new File(dir, path).getAbsolutePath());
    }

    /**
     * The number of usable items, sub-packages included; 0 rejects the package. A package needs
     * an id and a category; an emoji item needs its code, a symbol its text, any other item an
     * existing file (or a non-file URI).
     */
    public static int validate(ExpressionPkgInfo pkg) {
        if (pkg == null || StringUtils.isEmpty(pkg.getPkgID()) || pkg.getType() == null) {
            return 0;
        }
        int count = 0;
        for (ExpressionItem item : ListUtils.nullToEmpty(pkg.getDatas())) {
            Integer type = item.getType();
            String path = item.getPath();
            if (type == null) {
                continue;
            }
            if (type == ExpressionItem.EXP_TYPE_EMOJI ? item.getCode() != null
                    : type == ExpressionItem.EXP_TYPE_SYMBOL ? !StringUtils.isEmpty(item.getText())
                    : path != null && (!path.startsWith("file://")
                    || new File(ImageDownloader.Scheme.FILE.crop(path)).isFile())) {
                count++;
            }
        }
        for (ExpressionPkgInfo sub : ListUtils.nullToEmpty(pkg.getSubData())) {
            int n = validate(sub);
            if (n == 0) {
                return 0;
            }
            count += n;
        }
        return count;
    }
}
