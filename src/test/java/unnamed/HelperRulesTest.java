package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final ListUtils.KeyExtractor<String[], String> FIRST = new ListUtils.KeyExtractor<String[], String>() {
        @Override
        public String getKey(String[] item) {
            return item[0];
        }
    };

    @Test
    public void feedbackEmailIsCheckedBeforeSending() {
        assertTrue(StringUtils.isValidEmail("jo.doe+ime@mail.example.com"));
        assertFalse(StringUtils.isValidEmail("jo@localhost"));
        assertFalse(StringUtils.isValidEmail("@example.com"));
        assertFalse(StringUtils.isValidEmail("jo doe@example.com"));
        assertFalse(StringUtils.isValidEmail(null));
    }

    @Test
    public void agreementTextSplitsAroundTheLink() {
        String raw = "Agree to <a href=\"x\">Terms</a>";
        assertEquals("Agree to ", StringUtils.substringBefore(raw, "<a"));
        assertEquals("Terms", StringUtils.substringBetween(raw, ">", "</"));
        assertEquals("No link", StringUtils.substringBefore("No link", "<a"));
        assertNull(StringUtils.substringBetween("No link", ">", "</"));
        assertEquals("", StringUtils.valueOf(null));
    }

    @Test
    public void languageCodesCompareInOneForm() {
        assertTrue(StringUtils.isSameLanguage("en-US", "EN_us"));
        assertFalse(StringUtils.isSameLanguage("en", "en_US"));
        assertTrue(StringUtils.needsEnglishFallback("en_AU"));
        assertTrue(StringUtils.needsEnglishFallback("EN"));
        assertTrue(StringUtils.needsEnglishFallback(" "));
        assertFalse(StringUtils.needsEnglishFallback("es_US"));
        assertFalse(StringUtils.needsEnglishFallback("ben"));
    }

    @Test
    public void downloadedFileMatchesOnlyAPresentMd5() throws Exception {
        File f = tmp.newFile("abc");
        FileOutputStream out = new FileOutputStream(f);
        out.write("abc".getBytes("utf-8"));
        out.close();
        String md5 = FileHashUtils.getMd5(f);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);
        assertTrue(StringUtils.isSameMd5("900150983CD24FB0D6963F7D28E17F72", md5));
        assertFalse(StringUtils.isSameMd5(null, md5));
        assertFalse(StringUtils.isSameMd5("", ""));
        assertNull(FileHashUtils.getMd5(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void composedFilesAreTimestampNamesWithoutTheirCaches() {
        assertTrue(StringUtils.isNumeric("1700000000000"));
        assertFalse(StringUtils.isNumeric("1700000000000.mp4"));
        assertFalse(StringUtils.isNumeric(""));
    }

    @Test
    public void typedWordRules() {
        assertEquals(2, StringUtils.getTrailingSingleQuotesCount("rock''"));
        assertEquals(0, StringUtils.getTrailingSingleQuotesCount(""));
        assertEquals("\u00c9cole", StringUtils.capitalizeFirstCodePoint("\u00e9cole", java.util.Locale.FRENCH));
    }

    @Test
    public void progressAndSizeTexts() {
        assertEquals("25%", StringUtils.formatProgress(300, 1200));
        assertEquals("45%", StringUtils.formatProgress(457, 1000));
        assertEquals("0%", StringUtils.formatProgress(5, 0));
        assertEquals("512B", FileSizeFormatter.formatFileSize(512));
        assertEquals("1.5KB", FileSizeFormatter.formatFileSize(1536));
        assertEquals("5.0MB", FileSizeFormatter.formatFileSize(5L * 1024 * 1024));
        assertEquals("3.0GB", FileSizeFormatter.formatFileSize(3L << 30));
        assertEquals(0.25f, FileSizeFormatter.computeRatio(200, 50), 0f);
        assertEquals(0f, FileSizeFormatter.computeRatio(0, 50), 0f);
    }

    @Test
    public void listsFindByKeyAndCheckIndexes() {
        String[] a = {"1", "a"}, b = {"2", "b"}, b2 = {"2", "b2"};
        List<String[]> list = Arrays.asList(a, b, b2);
        assertSame(b, ListUtils.findByKey(list, "2", FIRST));
        assertNull(ListUtils.findByKey(list, "3", FIRST));
        assertNull(ListUtils.findByKey(null, "1", FIRST));
        assertTrue(ListUtils.isValidIndex(list, 2));
        assertFalse(ListUtils.isValidIndex(list, 3));
        assertFalse(ListUtils.isValidIndex(null, 0));
        assertTrue(ListUtils.copyOf(null).isEmpty());
    }

    @Test
    public void zippedPackageUnpacksAndIsSearchedByName() throws Exception {
        File zip = tmp.newFile("pkg");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("sub/"));
        out.putNextEntry(new ZipEntry("sub/en_US.dict"));
        out.write(new byte[] {1, 2, 3});
        out.putNextEntry(new ZipEntry("en.dict"));
        out.write(new byte[] {4});
        out.close();

        assertTrue(FileUtils.isZipFile(zip));
        assertFalse(FileUtils.isZipFile(tmp.newFile("plain.dict")));
        File dir = new File(zip.getPath() + ".dir");
        assertTrue(FileUtils.unzip(zip, dir));
        File[] found = FileUtils.findFiles(dir, "en_US.dict");
        assertEquals(1, found.length);
        assertArrayEquals(new byte[] {1, 2, 3}, IoUtils.readBytes(found[0]));
        assertEquals(0, FileUtils.findFiles(new File(dir, "none"), "en.dict").length);
    }

    @Test
    public void zipEntryOutsideTheTargetIsRefused() throws Exception {
        File zip = tmp.newFile("evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../evil.dict"));
        out.write(1);
        out.close();
        assertFalse(FileUtils.unzip(zip, tmp.newFolder("target")));
        assertFalse(new File(tmp.getRoot(), "evil.dict").exists());
    }

    @Test
    public void storedJsonReadsBackOrGivesNull() {
        int[] data = JsonUtils.deserialize(JsonUtils.serialize(new int[] {3, 1}), int[].class);
        assertArrayEquals(new int[] {3, 1}, data);
        assertNull(JsonUtils.deserialize("{broken".getBytes(), int[].class));
        assertNull(JsonUtils.deserialize(null, int[].class));
    }
}
