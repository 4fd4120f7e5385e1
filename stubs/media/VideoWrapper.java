// Stand-in for the library's video holder (not served).
package media;

public class VideoWrapper {
    public VideoListener listener;
}
