/*
 * decode is a Base64-to-text helper through TextCodec. ServerLoadTask fetches, off the UI thread,
 * the first line at the address saved under updateUrl and, back on the UI thread, compares it with
 * the installed version name through the activity, showing an alert when it is newer. A blank
 * address, a failed request or a missing line ends with no alert.
 */
package util;

import android.os.AsyncTask;

import com.belnono.tunnel.activities.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import codec.TextCodec;
import strings.StringDecoder;

public class ServerLoader {

    public static String decode(String text) {
        return TextCodec.decode(text);
    }

    // Asks the update address for the newest version name and tells the user when it is newer
    public static class ServerLoadTask extends AsyncTask<Void, Void, String> {

        private final MainActivity activity;

        public ServerLoadTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // When no updateUrl is saved the StringDecoder fallback is used; a blank result skips
            // the request.
            String address = SettingsStore.prefs.getString("updateUrl", StringDecoder.decode("", ""));
            if (address.trim().isEmpty()) {
                return null;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // Only the trimmed first line counts; an empty response makes readLine return
                    // null, and the resulting NullPointerException is caught below as a failed
                    // check.
                    return reader.readLine().trim();
                } finally {
                    // disconnect runs after the reader closes, whether the read succeeded or not.
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String newest) {
            try {
                // getPackageInfo can throw NameNotFoundException; that and any error from the
                // comparison are swallowed, so a failed check is silent.
                String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                // isVersionNewer receives the fetched name first and the installed one second.
                if (newest != null && activity.isVersionNewer(newest, installed)) {
                    activity.showAlert("Version " + newest + " is available.");
                }
            } catch (Exception e) {
            }
        }
    }
}
