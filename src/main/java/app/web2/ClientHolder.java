/*
 * Keeps keyed linked lists of records plus a first-in, first-out event queue; nextEvent takes the
 * oldest queued event and returns null once the queue is empty.
 */
package app.web2;

import java.util.HashMap;
import java.util.LinkedList;

/** Lists of fragment records by key, and a queue of events waiting to be posted. */
public final class ClientHolder {
    public final HashMap<String, LinkedList<Object>> entries;
    public final LinkedList<BusEvent> queue = new LinkedList<>();

    /**
     * capacity only sets the map's initial size; the map grows beyond it.
     */
    public ClientHolder(int capacity) {
        entries = new HashMap<>(capacity);
    }

    public static <T> void appendTo(LinkedList<T> list, T item) {
        list.add(item);
    }

    public BusEvent nextEvent() {
        return queue.poll();
    }
}
