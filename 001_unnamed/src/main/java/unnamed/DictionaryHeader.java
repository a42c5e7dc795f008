/*
 * Wire record of a downloadable file. FIELDS names its eight fields in declaration order. The
 * six-argument constructor fills the download fields and leaves localPath null and totalSize zero.
 * length is the only field with a setter.
 */
package unnamed;

/** The file of a package (or of an app update): where to fetch it, its md5 and length. */
public class DictionaryHeader extends WireStruct {
    /**
     * Same names, in the same order, as the fields declared below.
     */
    static final String[] FIELDS = {"fileName", "url", "md5", "length", "updateTime", "downloads", "localPath",
            "totalSize"};

    private String fileName;
    private String url;
    private String md5;
    private long length;
    private long updateTime;
    private int downloads;
    private String localPath;
    private long totalSize;

    /**
     * Leaves every field at its default: strings null, numbers zero.
     */
    public DictionaryHeader() {
    }

    public DictionaryHeader(String fileName, String url, String md5, long length, long updateTime, int downloads) {
        this.fileName = fileName;
        this.url = url;
        this.md5 = md5;
        this.length = length;
        this.updateTime = updateTime;
        this.downloads = downloads;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
