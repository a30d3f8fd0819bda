/*
 * Sends form-encoded POST requests on a shared cached thread pool and hands the status and body
 * back on the main thread through a Callback. post opens the connection, writes the output of
 * encode, reads either the normal or the error stream, and posts the result to the main Handler.
 * Any exception along the way, including one from encode, becomes status -1.
 */
package cn.evtelix.support.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one small HTTP helper of the fuse and evtelix request classes: a form POST on a worker
 * thread, its answer handed to the main thread.
 */
public class HttpUtils {

    public interface Callback {
        /** status is the HTTP status, or -1 when the request did not reach the server (body is then the reason). */
        void onResult(int status, String body);
    }

    /**
     * A cached pool starts threads as needed, so concurrent posts do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, String> params, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream;
                    // getErrorStream can be null when there is none, which gives an empty body.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    status = -1;
                    // String.valueOf turns a null message into the text "null" rather than
                    // failing.
                    body = String.valueOf(e.getMessage());
                }
                final int s = status;
                final String b = body;
                // The callback always runs on the main thread, never on the worker, and it is
                // called without a null check, so one must be given.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(s, b);
                    }
                });
            }
        });
    }

    /**
     * Joins entries in the map's iteration order and sends a null value as empty, e.g. {a="x y",
     * b=null} gives "a=x+y&b=".
     */
    public static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
