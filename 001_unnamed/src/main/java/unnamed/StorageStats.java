package unnamed;

import android.os.StatFs;

/**
 * Block size and free blocks of the file system holding a path; zero for a path that cannot be read.
 */
public class StorageStats {

    private final long blockSize;
    private final long availableBlocks;

    private StorageStats(long blockSize, long availableBlocks) {
        this.blockSize = blockSize;
        this.availableBlocks = availableBlocks;
    }

    public static StorageStats from(String path) {
        try {
            StatFs fs = new StatFs(path);
            return new StorageStats(fs.getBlockSizeLong(), fs.getAvailableBlocksLong());
        } catch (IllegalArgumentException e) {
            return new StorageStats(0, 0);
        }
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getAvailableBlocks() {
        return availableBlocks;
    }
}
