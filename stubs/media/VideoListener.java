// Stand-in for the library's video listener (not served).
package media;

public interface VideoListener {
    void onChanged(VideoWrapper video);
}
