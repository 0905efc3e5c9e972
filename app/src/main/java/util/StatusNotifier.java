/*
 * Creates the low-importance channel on Android 8 and later, where channels are required, and each
 * show() then posts or replaces one notification with the app name as title and the given state as
 * text.
 */
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.novavpn.http.R;

// Posts the tunnel's state as a notification
public class StatusNotifier {

    private static final String CHANNEL = "tunnel";
    private final Context context;
    private final NotificationManager manager;

    public StatusNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists has no effect, so more than one notifier
            // can be built.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Tunnel state", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void show(String state) {
        // The fixed id 1 makes each call replace the same notification rather than add another.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.cy)
                .setContentTitle(context.getString(R.string.az))
                .setContentText(state)
                .build());
    }
}
