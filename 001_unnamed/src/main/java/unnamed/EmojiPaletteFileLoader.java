/*
 * Reads one expression's file into bytes in doInBackground and hands them to the bound palette
 * view for a GIF preview. doInBackground delegates to loadFileBytes. onPostExecute then stores the
 * bytes on the shared ExpressionData and calls sendGifPreview. It skips the preview if the view is
 * gone, GONE, or no bytes came back.
 */
package unnamed;

import android.view.View;

import com.rendalia.ime.keyboard.emoji.EmojiPalettesView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;

/**
 * 加载表情文件的bytes数据
 */
public class EmojiPaletteFileLoader extends ViewBoundTask<EmojiPalettesView> implements BackgroundTask<byte[]> {

    private ExpressionData palette;

    public EmojiPaletteFileLoader(EmojiPalettesView emojiPalettesView, ExpressionData data) {
        super(emojiPalettesView);
        this.palette = data;
    }

    @Override
    public byte[] doInBackground() {
        return loadFileBytes();
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(byte[] bytes) {
        EmojiPalettesView view = getView();
        if (null == view) return;
        // Only GONE is skipped; an INVISIBLE view still gets the preview.
        if (view.getVisibility() == View.GONE) return;
        if (null == bytes) return;
        // The bytes travel on the ExpressionData so sendGifPreview receives them together with the
        // item.
        palette.bytes = bytes;
        view.sendGifPreview(palette);
    }

    public byte[] loadFileBytes() {
        String path = palette.expressionItem.getPath();
        // crop removes the file scheme prefix so File is given a plain filesystem path.
        String cropPath = ImageDownloader.Scheme.FILE.crop(path);
        File file = new File(cropPath);
        byte[] bytes = null;
        // A missing path or a directory leaves bytes null, which onPostExecute treats as nothing
        // to show; a failed read is printed and also returns null.
        if (file.exists() && file.isFile()) {
            try {
                bytes = IoUtils.readBytes(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

}
