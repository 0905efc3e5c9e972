/*
 * Prints what the started main screen shows: server and config entries, a fixed set of text views,
 * whether connect or disconnect is visible and whether the screen is finishing, then saves a
 * screenshot. It asserts nothing; its output is for reading.
 */
package com.belnono.tunnel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.belnono.tunnel.activities.MainActivity;
import com.novavpn.http.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the app the way the launcher does and shows what its main screen holds
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        for (String[] server : activity.serverEntries) {
            System.out.println("Server entry: \"" + server[0] + "\"");
        }
        System.out.println("Config entries: " + activity.configEntries);
        // Each id must belong to a TextView, or the cast below throws ClassCastException.
        int[] texts = {R.id.cc, R.id.d3, R.id.c8, R.id.bi, R.id.hw, R.id.ix, R.id.bk, R.id.bl};
        for (int id : texts) {
            System.out.println("Text " + activity.getResources().getResourceEntryName(id) + ": \"" + ((TextView) activity.findViewById(id)).getText() + "\"");
        }
        System.out.println("Shown: " + (activity.connectButton.getVisibility() == View.VISIBLE ? "connect" : "disconnect"));
        System.out.println("Identity check finished the screen: " + activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; the fixed 360x640 dp qualifier and native graphics
        // mode give it real pixels to draw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: app/target/screen.png");
    }
}
