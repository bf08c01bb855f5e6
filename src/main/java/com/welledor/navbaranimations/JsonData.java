/*
 * Builds a JSON body from the stored purchase type and an update flag, then posts it once to
 * server_url from a new thread. Preferences and the URL are read on the caller's thread when
 * sendTokenToServer runs; the new thread only does network I/O. Its outcome is logged and never
 * returned to the caller. Each call starts its own thread, so two calls are not ordered against
 * each other.
 */
package com.welledor.navbaranimations;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the purchase "type" stored in the "prefs" preferences to the app's server, whose address
 * is the server_url string. The post runs off the main thread.
 */
public class JsonData {

    Context context;

    public JsonData(Context context) {
        // Keeps the application context so a long-lived JsonData does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void sendTokenToServer(boolean update) {
        final JSONObject body = new JSONObject();
        try {
            // A type that was never saved is sent as 0.
            body.put("type", context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("type", 0));
            body.put("update", update);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String serverUrl = context.getString(R.string.server_url);

        // Android throws NetworkOnMainThreadException for network I/O on the main thread, hence
        // the separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    Log.e("JsonData", "server answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
