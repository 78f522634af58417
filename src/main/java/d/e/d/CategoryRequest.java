/*
 * Fetches one page of categories from the server on a new thread and reports through a
 * ResponseListener. onStart runs at once on the caller's thread. The body is then read whole and
 * parsed as JSON, and its status, status_code, message and categories go to onResponse. Any
 * exception, from the network or from parsing, is reported instead as status "0" with the
 * exception's text and an empty list.
 */
package d.e.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.abahapps.latestwomencoats.R;

import d.e.e.Category;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

public class CategoryRequest {
    // Asks the server for one page of categories and hands the reply to the listener on the main thread.
    public static void send(Context context, int page, ResponseListener listener) {
        listener.onStart();
        String server = context.getString(R.string.server_url);
        String key = context.getString(R.string.api_key);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(server + "categories?page=" + page
                    + "&key=" + URLEncoder.encode(key, "UTF-8")).openStream()) {
                // The \A delimiter makes the whole body one token; an empty body makes next()
                // throw, which leads to the failure reply.
                JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // A missing data array gives an empty list, but an item that lacks id or name
                // throws.
                JSONArray data = reply.optJSONArray("data");
                ArrayList<Category> categories = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    categories.add(new Category(item.getString("id"), item.getString("name")));
                }
                // status is required, while status_code and message fall back to empty strings.
                String status = reply.getString("status");
                main.post(() -> listener.onResponse(status, reply.optString("status_code"),
                        reply.optString("message"), categories));
            } catch (Exception e) {
                // The server can't be reached or its reply can't be read.
                main.post(() -> listener.onResponse("0", "", e.toString(), new ArrayList<>()));
            }
        }).start();
    }
}
