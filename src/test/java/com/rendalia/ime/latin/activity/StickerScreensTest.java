/*
 * Tests the sticker screens under Robolectric with native graphics, using pictures the run makes
 * itself. setUp registers one front-facing camera and opens StickerMakeActivity with its preview
 * surface reported as created at 1080 by 1920; each test then feeds a picture in through the
 * camera callback, an album pick result, saved photos or the Gallery provider. The checks read
 * back the files made, the database rows, the started intents and the grids the screens fill.
 * Pictures come from photo as a Bitmap, or from image as JPEG or PNG bytes with the same two
 * halves, and grid waits for screens that fill their grids off the main thread.
 */
package com.rendalia.ime.latin.activity;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.open;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.FacebookContentProvider;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.MyPersonalizedStickerFragment;
import com.rendalia.server.LocalPackageServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ExpressionDatabase;
import unnamed.ExpressionManager;

/** The sticker screens, with photos made by the run: Robolectric's camera and media store stand in for the device's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreensTest {

    /**
     * Folders made here are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StickerMakeActivity make;

    @Before
    public void setUp() {
        // Registering a front-facing camera at index 0 gives the make screen a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        make = Robolectric.buildActivity(StickerMakeActivity.class).setup().get();
        SurfaceView surface = make.findViewById(R.id.surface_view);
        // No real surface exists, so the surface callbacks are called by hand in the order the
        // system uses: created, then changed with its size.
        make.surfaceCreated(surface.getHolder()); // the preview surface appears
        make.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
    }

    @Test
    public void stickerFromTheCamera() throws Exception {
        make.findViewById(R.id.photoImgBtn).performClick();
        // Robolectric's camera hands the callback an empty JPEG: nothing is saved
        assertNull(shadowOf(make).getNextStartedActivity());
        // The callback gets a 320 by 240 JPEG, the picture the camera click above did not deliver.
        make.pictureCallback.onPictureTaken(image("jpg", 320, 240), null); // the JPEG a device camera delivers

        // The sticker is cut to 200 by 200, whatever the size of the picture.
        BufferedImage sticker = ImageIO.read(madeSticker(shadowOf(make).getNextStartedActivity()));
        assertEquals(200, sticker.getWidth());
        assertEquals(200, sticker.getHeight());
    }

    @Test
    public void stickerFromAnAlbumImage() throws Exception {
        StickerMakeFromAlbumActivity album = open(make, R.id.btn_go_album, StickerMakeFromAlbumActivity.class);
        // The pick request is kept so that the result below can be delivered against it.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, shadowOf(album).getNextStartedActivity().getAction());
        // A 600 by 400 PNG written into a DCIM folder of the temporary folder.
        File image = png(tmp.newFolder("DCIM"), "face.png", 600, 400);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // the picture is loaded off the main thread; OK makes the sticker once it is in place
        Intent[] started = new Intent[1];
        await(() -> {
            // OK is pressed on every poll, because a press before the picture has loaded starts
            // nothing.
            album.findViewById(R.id.btn_ok).performClick();
            return (started[0] = shadowOf(album).getNextStartedActivity()) != null;
        });
        // An album picture of 600 by 400 also becomes a 200 wide sticker.
        assertEquals(200, ImageIO.read(madeSticker(started[0])).getWidth());
    }

    @Test
    public void photosAreDeletedFromTheHistory() throws Exception {
        // Two 20 by 20 photos saved to disk, each one a file that must be gone after the delete.
        List<File> photos = Arrays.asList(ExpressionManager.getInstance().saveBitmap(photo(20, 20)),
                ExpressionManager.getInstance().saveBitmap(photo(20, 20)));
        PhotoHistoryActivity history = open(make, R.id.img_history, PhotoHistoryActivity.class);
        // Edit mode, select all, delete, then confirm in the dialog.
        history.findViewById(R.id.img_edit).performClick();
        history.findViewById(R.id.cb_choose_all).performClick();
        history.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        for (File photo : photos) {
            assertFalse(photo.exists());
            assertFalse(ExpressionManager.getInstance().getEmojiImages().contains(photo));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to Robolectric
    public void galleryImagesAreCollectedAndPreviewed() throws Exception {
        // Storage is reported as mounted for the screen built below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = tmp.newFolder("Pictures");
        File one = png(dir, "one.png", 30, 30), two = png(dir, "two.png", 30, 30);
        // The paths are set before the provider is registered, so its first query already lists
        // both files.
        Gallery.paths = new String[]{one.getPath(), two.getPath()};
        // Registers Gallery under the media store authority, so the screen's image queries land on
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        MyStickerActivity collection = Robolectric.buildActivity(MyStickerActivity.class).setup().get();
        // Both files sit in one folder, so the folder grid shows one item.
        GridView folders = grid(collection, R.id.id_gridView, 1);
        folders.getChildAt(0).performClick(); // the Pictures folder
        GridView images = grid(collection, R.id.id_gridView, 2);
        // Both images are selected, which shows the add row.
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        // The add view is looked up from the images grid's parent, because the folder screen has a
        // view with the same id.
        View add = ((View) images.getParent()).findViewById(R.id.my_sticker_add_txt); // this screen's, not the folders'
        assertEquals(View.VISIBLE, ((View) add.getParent()).getVisibility());
        add.performClick();
        ExpressionDatabase store = ExpressionDatabase.getInstance(collection);
        assertNotNull(store.queryItemByPath("file://" + one.getPath()));
        assertNotNull(store.queryItemByPath("file://" + two.getPath()));

        ImgPreViewActivity preview = Robolectric.buildActivity(ImgPreViewActivity.class,
                new Intent(collection, ImgPreViewActivity.class).putExtra(ImgPreViewActivity.IMG_PATH, "file://" + one.getPath()))
                .setup().get();
        // The preview loads the image named in the extra into its view.
        assertNotNull(((ImageView) preview.findViewById(R.id.collect_prev_img)).getDrawable());
    }

    @Test
    public void customPackIsDownloadedFromTheStoreAnimatedSavedAsGifSharedAndRemoved() throws Exception {
        // Only this test needs the server, so it is started here and stopped in the finally block.
        LocalPackageServer server = startServer();
        try {
            make.findViewById(R.id.photoImgBtn).performClick();
            make.pictureCallback.onPictureTaken(image("jpg", 320, 240), null);
            // The intent the camera flow started is reused to build the result screen.
            Intent made = shadowOf(make).getNextStartedActivity();
            StickerMakeResultActivity result = Robolectric.buildActivity(StickerMakeResultActivity.class, made).setup().get();

            StickerStoreActivity store = open(result, R.id.go_store, StickerStoreActivity.class);
            ExpressionManager.getInstance().syncEmotionData(); // the periodic sync, run now that the server is here: the open store shows its pack
            GridView packs = grid(store, R.id.sticker_store_gv, 1);
            // Starts the download of the first pack in the store grid.
            packs.getChildAt(0).findViewById(R.id.layout_sticker_download).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // a mobile network asks first
            // Waits until the first custom pack reports itself downloaded.
            await(() -> ExpressionManager.getInstance().getCustomPkgs().get(0).isDownloaded());

            // the result screen hears of the download: the pack's animation, with the face composed in
            GridView animations = grid(result, R.id.sticker_container, 1);
            // Clicking the first animation opens the share dialog.
            animations.performItemClick(animations.getChildAt(0), 0, 0);
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(R.id.facebook_msg_btn).performClick(); // as a GIF, to Messenger
            // The GIF is written before the share starts an activity, so a started activity means
            // the file is there.
            await(() -> shadowOf(result).getNextStartedActivity() != null);
            // The first GIF in the composed directory is the one read below.
            File[] gifs = new File(ExpressionManager.getInstance().getComposedDir()).listFiles((dir, name) -> name.endsWith(".gif"));
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(gifs[0]));
            assertEquals(3, reader.getNumImages(true)); // the pack's three frames
            BufferedImage first = reader.read(0);
            assertEquals(200, first.getWidth());
            // Pixel (5, 195), near the bottom left of the 200 by 200 frame, must be white.
            assertEquals(0xffffff, first.getRGB(5, 195) & 0xffffff); // the white ground
            // Pixel (60, 100), inside the frame, must differ from white.
            assertTrue((first.getRGB(60, 100) & 0xffffff) != 0xffffff); // the face
            // the sticker saved for it, among my personalized stickers: its thumbnail is the pack's animation
            FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // commitNow adds the fragment at once, so its views exist before the grid is looked
            // up.
            mine.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyPersonalizedStickerFragment()).commitNow();
            // Waits for at least two items and takes the second.
            ImageView thumb = grid(mine, R.id.gv_collections, 2).getChildAt(1).findViewById(R.id.my_sticker_icon);
            // Waits until the thumbnail has loaded as an AnimationDrawable of three frames.
            await(() -> thumb.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) thumb.getDrawable()).getNumberOfFrames() == 3);

            share.findViewById(R.id.whatsapp_btn).performClick(); // the video, to WhatsApp
            Intent[] chooser = new Intent[1];
            // The chooser is recorded on the application shadow, not on the result screen.
            await(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // The chooser wraps the send intent in its EXTRA_INTENT.
            Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("video/*", sent.getType());
            // the Facebook share SDK's address for the video, served by its provider
            String fbVideo = FacebookContentProvider.getAttachmentUrl(result.getString(R.string.facebook_app_id), UUID.randomUUID(), "v.mp4");
            // The manifest must declare a provider for the authority in that address.
            assertNotNull(result.getPackageManager().resolveContentProvider(Uri.parse(fbVideo).getAuthority(), 0));

            store.findViewById(R.id.edit).performClick();
            // Waits until the id resolves to a different view than the store grid taken earlier.
            await(() -> store.findViewById(R.id.sticker_store_gv) != packs); // the edit fragment in the store's place
            GridView edit = grid(store, R.id.sticker_store_gv, 1);
            // Removes the first pack and confirms in the dialog.
            edit.getChildAt(0).findViewById(R.id.sticker_remove).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            // Removal leaves the first pack marked as not downloaded.
            await(() -> !ExpressionManager.getInstance().getCustomPkgs().get(0).isDownloaded());
        } finally {
            server.stop();
        }
    }

    /**
     * Checks the intent targets the result screen, that its IMG_PATH names an existing file, and
     * that this file is the first entry in the emoji images; returns that file.
     */
    private File madeSticker(Intent started) {
        assertEquals(StickerMakeResultActivity.class.getName(), started.getComponent().getClassName());
        File png = new File(started.getStringExtra(StickerMakeResultActivity.IMG_PATH));
        assertTrue(png.isFile());
        assertEquals(png, ExpressionManager.getInstance().getEmojiImages().get(0));
        return png;
    }

    /** A picture with a left and a right half, as a camera or gallery would hold. */
    private static Bitmap photo(int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        for (int y = 0; y < h; y++) {
            for (int x = w / 2; x < w; x++) {
                photo.setPixel(x, y, Color.rgb(90, 60, 40));
            }
        }
        return photo;
    }

    /** The same picture encoded by the JDK, as a camera or another app would have written it. */
    private static byte[] image(String format, int w, int h) throws Exception {
        // TYPE_INT_RGB has no alpha, so JPEG can encode it as well as PNG.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The same two colours as photo, in hex; for a width of 320, columns 0 to 159 are
                // the light half.
                image.setRGB(x, y, x < w / 2 ? 0xc89678 : 0x5a3c28);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Writes the PNG bytes from image into a file with that name in the folder.
     */
    private static File png(File dir, String name, int w, int h) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), image("png", w, h));
        return file;
    }

    /** Waits for the grid with the id, or the first one inside the view with the id, to show {@code count} items. */
    private static GridView grid(Activity activity, int id, int count) throws Exception {
        // A one-element array lets the lambda hand the grid out to the caller.
        GridView[] grid = new GridView[1];
        await(() -> {
            View view = activity.findViewById(id);
            grid[0] = view instanceof GridView ? (GridView) view
                    : view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 ? (GridView) ((ViewGroup) view).getChildAt(0) : null;
            return grid[0] != null && grid[0].getChildCount() >= count;
        });
        return grid[0];
    }

    /** The device's media store: the images listed in {@link #paths}. */
    public static final class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before registering the provider; the provider reads it on
         * each query.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
