/*
 * Reads up to the first eight bytes of a file and matches them against fixed signatures to pick an
 * extension. It falls back to "bin" when the file cannot be read or nothing matches.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells a file's type from its first bytes. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) {
        byte[] head = new byte[8];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            // read is -1 for an empty file and may be less than 8, so every check below tests read
            // first.
            read = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        // For example, a file that begins 0x89 'P' 'N' 'G' returns "png".
        if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return "pdf";
        }
        if (read >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
            return "zip";
        }
        return "bin";
    }
}
