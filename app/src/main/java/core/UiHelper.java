/*
 * A static hub: services call updateState, which records the newest update in the last* fields and
 * passes it to one optional callback and to every added listener. Code such as TimerService reads
 * lastLevel to see whether a tunnel is up without subscribing.
 */
package core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UiHelper {

    public interface StateListener {
        void updateState(String state, String message, int resId, ConnectionLevel level, Intent extra);
    }

    /**
     * A single slot called before the listener list; assigning it replaces any earlier callback.
     */
    public static StateListener stateCallback;
    public static String lastState;
    public static String lastMessage;
    public static int lastResId;
    public static ConnectionLevel lastLevel;
    public static Intent lastExtra;
    /**
     * Copy-on-write, so adding a listener while updateState loops cannot throw
     * ConcurrentModificationException; the loop sees the list as it was when it began.
     */
    public static final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(StateListener listener) {
        listeners.add(listener);
    }

    /**
     * Synchronized so the last* fields and the calls stay together per update; listeners run on
     * the caller's thread, often a worker, so UI listeners must switch threads themselves.
     */
    public static synchronized void updateState(String state, String message, int resId, ConnectionLevel level) {
        lastState = state;
        lastMessage = message;
        lastResId = resId;
        lastLevel = level;
        // Always null here, and listeners receive null for the extra too.
        lastExtra = null;
        if (stateCallback != null) {
            stateCallback.updateState(state, message, resId, level, null);
        }
        for (StateListener listener : listeners) {
            listener.updateState(state, message, resId, level, null);
        }
    }
}
