/*
 * Captures the default handler at construction and, on a crash, writes the trace first and then
 * calls that handler with the same thread and error.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

// Writes an uncaught exception's stack trace to the app's files folder, then hands on
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Each crash overwrites crash.txt; a failure to write is ignored so the chained handler
        // still runs.
        try (PrintWriter writer = new PrintWriter(new File(context.getFilesDir(), "crash.txt"))) {
            error.printStackTrace(writer);
        } catch (Exception e) {
        }
        // With no previous handler the method simply returns after writing.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
