/*
 * Saves the part of a URL after its first comma to a file in a download folder, then tells the
 * user the result. The constructor stores the context, file name, URL and mode, and run() does all
 * of the work, ideally on the UI thread. run() gets its text values through decodeBase64Text and
 * TextDecoder and checks storage permission through the WebActivity host. It names the file if no
 * name was given, confines the path to the download folder and writes through AppConfig.saveData.
 * It may then rename the file by its detected type before handing it to Defaults.handleSavedFile.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.compat.PermissionHelper;
import app.config.AppConfig;
import app.files.FileTypeDetector;
import app.util.Defaults;

import cashier.server.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.startup.WebActivity;
import app.startup.TextDecoder;
import app.web2.Strings;

/**
 * Runs one save per instance; the fields are fixed at construction, and run() works on local
 * copies, so the fields stay unchanged.
 */
public final class DownloadTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String fileName;
    public final String url;

    /**
     * appContext must in practice be a WebActivity, because run() casts it to Activity and
     * WebActivity; a different context makes the cast throw inside run's try, so the user sees the
     * error message instead.
     */
    public DownloadTask(Context appContext, String fileName, String url, int mode) {
        this.mode = mode;
        this.context = appContext;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    // Writes the payload after the comma of the URL to a file and reports the result.
    public final void run() {
        marker();
        ViewConfiguration.getLongPressTimeout();
        // The random file-name suffix indexes this string with random.nextInt(36), so it must hold
        // at least 36 characters. A shorter string throws inside the try and ends in the generic
        // error message.
        String randomChars = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        Resources.getSystem();
        String namePrefix = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        int mode = this.mode;
        marker();
        Collections.emptySet();
        String downloadPath = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        noOp("", "");
        String outOfMemoryMessage = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        String downloadDir = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        noOp(":", ":");
        marker();
        String url = this.url;
        marker();
        marker();
        noOp("", "");
        String unsupportedMessage = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        Collections.emptyList();
        String additionalPermission = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        String fileName = this.fileName;
        marker();
        noOp("", "");
        String errorMessage = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        Context context = this.context;
        marker();
        noOp("", "");
        String requiredPermission = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        marker();
        noOp(",", ",");
        marker();
        Locale.getDefault();
        String genericSuffix = TextDecoder.decodePrimaryText(decodeBase64Text(""));
        // The case 0 branch and the default branch run identical steps, so the mode value does not
        // change the outcome.
        switch (mode) {
            case 0:
                {
                    saveFile: {
                        try {
                            // On API levels above Lollipop, both permissions are requested when
                            // the required one is missing, but whether saving goes ahead depends
                            // only on requestStoragePermission below.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                    && PermissionHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermissions((Activity) context,
                                        new String[]{additionalPermission, requiredPermission});
                            }
                            if (((WebActivity) context).requestStoragePermission()) {
                                // With no name given, the MIME type is read between the first ':'
                                // and the first ';'. For "data:image/png;base64,AAAA", cutting at
                                // index 14 gives "data:image/png", and skipping past ':' gives
                                // "image/png", which maps to "png". A URL with no ';' makes
                                // substring throw, which lands in the generic error path.
                                if (fileName.equals("")) {
                                    String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    // MIME types unknown to MimeTypeMap return null, and the save
                                    // stops with the unsupported-type message.
                                    if (extension == null) {
                                        Strings.list(context, unsupportedMessage);
                                        break saveFile;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder suffix = new StringBuilder(4);
                                    // Builds four random characters, so a generated name is
                                    // namePrefix + 4 characters + "." + extension.
                                    for (int i = 0; i < 4; i++) {
                                        suffix.append(randomChars.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                            .append(".").append(extension).toString();
                                }
                                // A name without a dot is rejected as unsupported, whether it was
                                // given by the caller or built above.
                                if (fileName.contains(".")) {
                                    // Keeps only the text after the first comma, so
                                    // "…;base64,AAAA" becomes "AAAA"; a URL with no comma is
                                    // passed on whole. OutOfMemoryError is an Error, not an
                                    // Exception, so it needs its own catch to reach its own
                                    // message.
                                    if (url.contains(",")) {
                                        try {
                                            url = url.substring(url.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            Strings.list(context, outOfMemoryMessage);
                                            break saveFile;
                                        }
                                    }
                                    // The folder is created before the path check and the write,
                                    // so the first save into a new folder works. The result of
                                    // mkdirs is not checked.
                                    File dir = new File(downloadDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    // The path is plain string concatenation, so a caller-supplied
                                    // name such as "../x" would leave the folder without the check
                                    // below.
                                    String path = downloadPath + fileName;
                                    // Rejects any name whose canonical path resolves outside the
                                    // download folder, and reports it as unsupported instead of
                                    // writing.
                                    if (!isInFolder(downloadPath, path)) {
                                        Strings.list(context, unsupportedMessage);
                                        break saveFile;
                                    }
                                    AppConfig.saveData(url, path);
                                    // For a path ending in genericSuffix, the extension is
                                    // detected from the written file's contents. String.replace
                                    // swaps every occurrence of genericSuffix in the path, and
                                    // path takes the new name so that the message and the handler
                                    // see it.
                                    if (path.endsWith(genericSuffix)) {
                                        new FileTypeDetector(context);
                                        String renamed = path.replace(genericSuffix,
                                                "." + FileTypeDetector.detectExtension(new File(path)));
                                        new File(path).renameTo(new File(renamed));
                                        path = renamed;
                                    }
                                    // The success message fills the R.string.ar format with the
                                    // final path, after any rename.
                                    Strings.list(context, String.format(context.getString(R.string.ar), path));
                                    Defaults.handleSavedFile(context, new File(path));
                                } else {
                                    Strings.list(context, unsupportedMessage);
                                }
                            }
                        } catch (Exception e) {
                            Strings.list(context, errorMessage);
                        }
                    }
                    // Every break out of the labelled block lands here, so each outcome returns
                    // without falling into the default case.
                    marker();
                    return;
                }
            // Any mode other than 0 takes this copy of the same save sequence.
            default:
                {
                    saveFileDefault: {
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                    && PermissionHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermissions((Activity) context,
                                        new String[]{additionalPermission, requiredPermission});
                            }
                            if (((WebActivity) context).requestStoragePermission()) {
                                if (fileName.equals("")) {
                                    String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        Strings.list(context, unsupportedMessage);
                                        break saveFileDefault;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder suffix = new StringBuilder(4);
                                    for (int i = 0; i < 4; i++) {
                                        suffix.append(randomChars.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(suffix).toString())
                                            .append(".").append(extension).toString();
                                }
                                if (fileName.contains(".")) {
                                    if (url.contains(",")) {
                                        try {
                                            url = url.substring(url.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            Strings.list(context, outOfMemoryMessage);
                                            break saveFileDefault;
                                        }
                                    }
                                    File dir = new File(downloadDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String path = downloadPath + fileName;
                                    if (!isInFolder(downloadPath, path)) {
                                        Strings.list(context, unsupportedMessage);
                                        break saveFileDefault;
                                    }
                                    AppConfig.saveData(url, path);
                                    if (path.endsWith(genericSuffix)) {
                                        new FileTypeDetector(context);
                                        String renamed = path.replace(genericSuffix,
                                                "." + FileTypeDetector.detectExtension(new File(path)));
                                        new File(path).renameTo(new File(renamed));
                                        path = renamed;
                                    }
                                    Strings.list(context, String.format(context.getString(R.string.ar), path));
                                    Defaults.handleSavedFile(context, new File(path));
                                } else {
                                    Strings.list(context, unsupportedMessage);
                                }
                            }
                        } catch (Exception e) {
                            Strings.list(context, errorMessage);
                        }
                    }
                    marker();
                    return;
                }
        }
    }

    /**
     * Appends "a" and takes the parent folder so that the prefix's folder is found whether or not
     * the prefix ends in a separator. With "/sdcard/Download/", the base is "/sdcard/Download/".
     * The path "/sdcard/Download/../x" then resolves to "/sdcard/x" and fails the check. The
     * trailing separator stops "/sdcard/Download2/f" from matching. getCanonicalPath can throw
     * IOException, which run catches.
     */
    private static boolean isInFolder(String prefix, String path) throws IOException {
        String base = new File(prefix + "a").getAbsoluteFile().getParentFile().getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Takes two strings and does nothing with them.
     */
    public static void noOp(String first, String second) {
        }

    /**
     * Always returns the empty string; the calls in this class ignore the result.
     */
    public static String marker() {
        return "";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeBase64Text(String encoded) {
        String payload;
        try {
            Executors.defaultThreadFactory();
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, and the
            // method then returns its input unchanged. new String(data) uses the platform default
            // charset, which is UTF-8 on Android.
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(data);
            marker();
            noOp("", "");
            // Index 1 is the text after the first separator. If the separator is missing, the
            // index throws, and the input comes back unchanged.
            payload = decoded.split("")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Resources.getSystem();
        marker();
        noOp("\\'", "\\'");
        marker();
        Resources.getSystem();
        // Escaped quotes are restored before the other replacements run on the payload.
        payload = payload.replace("\\'", "'");
        Resources.getSystem();
        marker();
        SystemClock.elapsedRealtime();
        marker();
        payload = payload.replace("", "\n");
        Collections.emptySet();
        marker();
        Collections.emptyList();
        marker();
        SystemClock.uptimeMillis();
        payload = payload.replace("", "");
        marker();
        return payload;
    }
}
