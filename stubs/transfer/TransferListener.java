// Stand-in for the download library's task listener type (not served); called on the UI thread.
package transfer;

import java.io.File;

public abstract class TransferListener {
    public abstract void onProgress(TransferTask task, int percent);

    public abstract void onComplete(TransferTask task, File file);

    public abstract void onFail(TransferTask task, Exception error);

    public abstract void onPause(TransferTask task);
}
