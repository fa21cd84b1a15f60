/*
 * Base type for the SDK's queued jobs, plus the blocking form POST that these jobs and AdFetchTask
 * use to reach the server address held in ConfigStore.
 */
package me.garrevo.android.sdk.core.job;

import com.garrevo.android.jobqueue.Job;
import com.garrevo.android.jobqueue.Params;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import me.garrevo.android.sdk.core.config.ConfigStore;

/**
 * The SDK's jobs, with the form POST they send to the SDK server.
 */
public abstract class BaseJob extends Job {

    protected BaseJob(Params params) {
        super(params);
    }

    /**
     * POSTs the form to the SDK server's path and returns the body; a status other than 200 throws.
     * Runs on the calling (background) thread.
     */
    public static String post(String path, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Entries with null values are left out entirely, so an unset tracker id sends no
            // tracker field; e.g. {tracker=a b, x=null} becomes "tracker=a+b".
            if (param.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // The path is appended to the stored server address as it is, so it must start with a
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(ConfigStore.getInstance().getServer() + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // becomes an IOException for the caller.
            if (connection.getResponseCode() != 200)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
            // The \A delimiter makes the whole body one token, and an empty body yields "".
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }
}
