/*
 * Writes a bitmap to the output file by converting it with BitmapConverter, encoding it with
 * DataEncoder, and passing the bytes to writeData.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class GifFileWriter extends FileWriterBase {

    public GifFileWriter(File outputFile, int maxSizeKB) throws IOException {
        super(outputFile, maxSizeKB);
    }

    public void writeBitmap(Bitmap bitmap) throws IOException {
        writeData(DataEncoder.encode(BitmapConverter.convert(bitmap)));
    }

}
