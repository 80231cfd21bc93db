/*
 * Sends a form-encoded POST to the configured base URL plus a tag on a fresh thread, parses the
 * reply as one JSON object and hands the outcome to the listener on the main thread. Each call
 * starts its own thread, so several requests can run at once and their callbacks come in finishing
 * order. Each callback carries its tag so one listener can tell them apart. A network error, an
 * HTTP error status, a null value or a reply that is not a JSON object all become status false
 * with a null response.
 */
package com.gallerex.cloudacademy.Networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gallerex.cloudacademy.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts form fields to base_url + tag on a background thread and reports the reply on the main
 * thread through OnResponse.
 */
public class APIClient {

    private String baseUrl;
    private OnResponse onResponse;
    /**
     * Bound to the main looper so the callback can touch views whichever thread started the call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnResponse {
        void onResponse(boolean status, String tag, JSONObject response);
    }

    public APIClient(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    public void setOnResponse(OnResponse onResponse) {
        this.onResponse = onResponse;
    }

    /**
     * The tag is both the endpoint name and the value handed back to OnResponse.
     */
    public void callPostRequest(final HashMap<String, String> params, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    response = new JSONObject(post(baseUrl + tag, params));
                } catch (Exception e) {
                    response = null;
                }
                final JSONObject result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the reply is delivered, not when the call starts; with no
                        // listener set, the reply is dropped.
                        if (onResponse != null)
                            onResponse.onResponse(result != null, tag, result);
                    }
                });
            }
        }).start();
    }

    private String post(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, in HashMap iteration order: params a=1 and
            // b="x y" give "a=1&b=x+y".
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            // getInputStream throws for an error status, so such replies never reach the JSON
            // parser and are reported as failures.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                reply.append(line);
            }
            reader.close();
            return reply.toString();
        } finally {
            connection.disconnect();
        }
    }
}
