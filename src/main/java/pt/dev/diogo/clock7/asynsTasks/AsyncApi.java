/*
 * Fetches a URL with a GET in the background and passes the response body, or null on any failure,
 * to the listener on the main thread. The work runs in doInBackground and the result reaches the
 * caller through onPostExecute.
 */
package pt.dev.diogo.clock7.asynsTasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.dev.diogo.clock7.interfaces.AsyncListener;

/**
 * Faz um GET ao url e entrega o corpo da resposta ao listener, ou null em caso de erro
 */
public class AsyncApi extends AsyncTask<Void, Void, String> {

    private static final String TAG = "AsyncApi";
    /**
     * Applied to both connecting and reading, in milliseconds (15 seconds each).
     */
    private static final int TIMEOUT = 15000;

    private AsyncListener listener;
    private String url;

    public AsyncApi(AsyncListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            // Any status other than 200 counts as failure and gives null, not the error body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the stream in chunks of 8192 bytes until read returns -1 at the end of the
            // body.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "erro a obter dados: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for non-200 responses.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener must handle a null result.
        listener.onFinishedTask(result);
    }
}
