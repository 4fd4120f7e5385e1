// Stand-in for the download library's task (not served): downloads one URL over HTTP on its own thread.
package transfer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TransferTask implements Runnable {
    public final String url;
    /** Folder the file is saved in. */
    public String path;
    public boolean overwrite;
    public Object tag;
    /** Milliseconds between two progress reports. */
    public long progressInterval = 1000;
    public final Controller controller = new Controller();
    public TransferListener listener;
    public boolean started;
    public volatile boolean paused;
    public Thread thread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TransferTask(String url) {
        this.url = url;
    }

    public static final class Controller {
        public final Config config = new Config();
    }

    public static final class Config {
        /** Milliseconds a pause waits for the transfer thread to stop. */
        public long interval = 1000;
    }

    public void start() {
        started = true;
        Defaults.instance.register(this);
        thread = new Thread(this, "transfer");
        thread.start();
    }

    @Override
    public void run() {
        try {
            File file = download();
            if (paused) {
                report(3, 0, null, null);
            } else {
                report(1, 100, file, null);
            }
        } catch (IOException e) {
            report(2, 0, null, e);
        } finally {
            Defaults.instance.unregister(this);
        }
    }

    private File download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            String name = Uri.parse(url).getLastPathSegment();
            File folder = new File(path);
            folder.mkdirs();
            File file = new File(folder, name == null || name.isEmpty() ? "download" : name);
            if (file.exists() && !overwrite) {
                throw new IOException(file + " exists");
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            long lastReport = Long.MIN_VALUE / 2;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while (!paused && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.nanoTime() / 1_000_000L;
                    if (length > 0 && now - lastReport >= progressInterval) {
                        lastReport = now;
                        report(0, (int) (done * 100 / length), null, null);
                    }
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    /** Hands one event to the listener on the UI thread: 0 progress, 1 complete, 2 fail, 3 pause. */
    private void report(int event, int percent, File file, Exception error) {
        mainHandler.post(new Report(this, event, percent, file, error));
    }

    private static final class Report implements Runnable {
        final TransferTask task;
        final int event;
        final int percent;
        final File file;
        final Exception error;

        Report(TransferTask task, int event, int percent, File file, Exception error) {
            this.task = task;
            this.event = event;
            this.percent = percent;
            this.file = file;
            this.error = error;
        }

        @Override
        public void run() {
            TransferListener listener = task.listener;
            if (listener == null) {
                return;
            }
            switch (event) {
                case 0:
                    listener.onProgress(task, percent);
                    return;
                case 1:
                    listener.onComplete(task, file);
                    return;
                case 2:
                    listener.onFail(task, error);
                    return;
                default:
                    listener.onPause(task);
                    return;
            }
        }
    }
}
