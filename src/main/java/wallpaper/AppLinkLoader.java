/*
 * Downloads a JSON catalog over HTTP and turns it into AppLink entries. fetchWithFallback calls
 * fetchText on a main URL, and calls it once more on a second URL when the first yields null or
 * empty text. parseApps then reads the "apps" array and builds an entry from each object's Id,
 * Name and PictureLink strings. It leaves out the entry whose Id equals the calling app's package
 * name.
 */
package wallpaper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkLoader {



    /**
     * The list exists before parsing starts, so a JSONException, such as a missing Name in the
     * third object, stops parsing and returns the entries collected before it rather than null.
     */
    public static List<AppLink> parseApps(String text, Context context) {
        List<AppLink> apps = null;

        try {
            apps = new ArrayList<AppLink>();
            JSONObject json = new JSONObject(text);
            JSONArray appsArr =  json.getJSONArray("apps");

                for (int i = 0; i < appsArr.length(); i++) {
                JSONObject jsonObj =   appsArr.getJSONObject(i);
                AppLink app = new AppLink(
                        jsonObj.getString("Id"),
                        jsonObj.getString("Name"),
                        jsonObj.getString("PictureLink"),
                        "");

                // Skip the entry for this app itself
                if (!app.getPackageName().equals(context.getPackageName())) {
                    apps.add(app);
                }
            }
        }
        catch (JSONException e) { e.printStackTrace(); }

        return apps;
    }

    /**
     * Line terminators are dropped while reading, so a multi-line body comes back as one line. Any
     * exception returns null, including the IOException that getInputStream raises for an HTTP
     * error status.
     */
    public static String fetchText(String url) {
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = urlConnection.getInputStream();

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line = "";
            while ((line = reader.readLine()) != null)
                buffer.append(line);

            return buffer.toString();
        } catch (Exception ex) {
            return null;
        } finally {
            // Frees the socket after a success and a failure alike.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    public static String fetchWithFallback(String mainUrl, String fallbackUrl) {
        String text = fetchText(mainUrl);
        // A blank body counts as failure too; the second result is returned unchecked, even when
        // it is null.
        if (text == null || text.isEmpty()) {
            text = fetchText(fallbackUrl);
        }

        return text;
    }
}
