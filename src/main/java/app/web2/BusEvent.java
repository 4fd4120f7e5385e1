/*
 * Event with a fixed integer code and an optional string payload that is set after construction.
 */
package app.web2;

/** An event on the app's event bus: 33221 carries a scan result, 332341 a full-screen video. */
public final class BusEvent {
    public final int code;
    public String data;

    public BusEvent(int code) {
        this.code = code;
    }
}
