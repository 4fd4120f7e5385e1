package app.task;

import media.VideoWrapper;

/** The owner of an overflow popup: DispatchTask kind 0 opens the popup once its view is attached. */
public final class WebChromeClientImpl {
    public VideoWrapper videoWrapper;
    public Object customView;
    public WebViewHost currentHost;
    public Runnable pendingRunnable;
}
