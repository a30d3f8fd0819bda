/*
 * Finds the APK Signing Block of the installed APK by following the ZIP end-of-central-directory
 * record to the central directory offset. It checks the block's footer magic and both size fields,
 * then walks the block's id-value pairs for the requested id. getChannelInfoMap parses the value
 * found as a JSON object into a string map. Any read or parse failure is logged and answered with
 * null, the same as an APK without the entry.
 */
package cn.evtelix.gamesdk.fuse.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读取Walle渠道信息: the channel map a Walle-packed APK carries in its APK Signing Block, as the
 * JSON text of the id-value pair 0x71777777. Reads the installed APK (ApplicationInfo.sourceDir).
 */
public class WalleChannelReader {

    /** Walle's id in the APK Signing Block */
    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /** The channel map of the installed APK, or null when it carries none (or cannot be read). */
    public static Map<String, String> getChannelInfoMap(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        String path = info == null ? null : info.sourceDir;
        File apk = TextUtils.isEmpty(path) ? null : new File(path);
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try {
            String json = readBlock(apk, CHANNEL_BLOCK_ID);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null becomes a Java null value. Other values, numbers included, are
                // stored in their string form.
                map.put(key, object.isNull(key) ? null : object.optString(key));
            }
            return map;
        } catch (Exception e) {
            Logger.e("walle channel read failed: " + e.getMessage());
            return null;
        }
    }

    /** The UTF-8 value of the given id in the APK Signing Block, or null when absent. */
    static String readBlock(File apk, int id) throws Exception {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long length = file.length();
            // A file shorter than a bare end record cannot be a ZIP file.
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            // End of central directory: scan back over a comment of up to 65535 bytes.
            int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
            byte[] tail = new byte[tailSize];
            file.seek(length - tailSize);
            file.readFully(tail);
            ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                // A candidate counts only when its comment-length field matches the bytes that
                // follow it, so signature bytes inside a comment are skipped. Scanning from the
                // end finds the record with the shortest comment first.
                if (buf.getInt(i) == EOCD_SIGNATURE && (buf.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            // Offset 16 of the record holds the central directory's start as an unsigned 32-bit
            // value. Masking it into a long keeps offsets above 2 GB positive.
            long cdOffset = buf.getInt(eocd + 16) & 0xffffffffL;
            // Below 32 there is no room for a block's 8-byte size field plus its 24-byte footer
            // before the directory.
            if (cdOffset < 32 || cdOffset > length) {
                return null;
            }
            // The signing block ends right before the central directory: size (8) + magic (16).
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(cdOffset - 24);
            file.readFully(footer.array());
            // Bytes 8 to 23 of the footer must be the two magic halves; otherwise the APK has no
            // signing block, and null is returned.
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size fields count everything after the leading size field, so the block starts
            // blockSize + 8 bytes before the directory. For example, blockSize 4096 with the
            // directory at 100000 puts the start at 95896.
            long blockStart = cdOffset - blockSize - 8;
            // A size below 24 cannot hold the footer, and one above Integer.MAX_VALUE cannot fit
            // in one buffer.
            if (blockSize < 24 || blockSize > Integer.MAX_VALUE || blockStart < 0) {
                return null;
            }
            ByteBuffer block = ByteBuffer.allocate((int) (blockSize + 8)).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(blockStart);
            file.readFully(block.array());
            // The leading size field must repeat the footer's, which guards against a misread
            // offset.
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // id-value pairs: uint64 length, uint32 id, value (length - 4 bytes)
            int pos = 8;
            // The pairs occupy the bytes between the leading size field and the 24-byte footer.
            int end = block.capacity() - 24;
            while (pos + 12 <= end) {
                long pairLength = block.getLong(pos);
                // A pair must hold at least its 4-byte id and may not run past the pairs area. A
                // malformed pair ends the search with null rather than being skipped.
                if (pairLength < 4 || pairLength > end - pos - 8) {
                    return null;
                }
                int pairId = block.getInt(pos + 8);
                if (pairId == id) {
                    // The value is the pair minus its id: pairLength - 4 bytes, starting after the
                    // length and id fields.
                    return new String(block.array(), pos + 12, (int) pairLength - 4, "UTF-8");
                }
                // Moves past the 8-byte length field and the pair's content to the next pair.
                pos += 8 + (int) pairLength;
            }
            return null;
        } finally {
            // Closes the file on every path, including early null returns and exceptions.
            file.close();
        }
    }
}
