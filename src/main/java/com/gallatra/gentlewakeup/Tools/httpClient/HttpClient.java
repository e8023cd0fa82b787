/*
 * Runs one blocking GET on an AsyncTask background thread, reads the whole body into memory and
 * decodes it as UTF-8, then passes the text or null to delegate from onPostExecute on the main
 * thread. delegate is read only when the result arrives, so it must be set by then or the result
 * is dropped.
 */
package com.gallatra.gentlewakeup.Tools.httpClient;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the first URL in the background and hands the body to delegate on the main thread. Any
 * failure, including a status other than 200, hands over null.
 */
public class HttpClient extends AsyncTask<URL, Void, String> {
    public HttpClientResponse delegate;

    @Override
    protected String doInBackground(URL... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) urls[0].openConnection();
            // Each timeout is 15 seconds, for connecting and for each read; hitting either throws
            // and is caught below, so the result is null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode is where the request is actually sent, so network failures surface
            // here and also end up as null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream, so the loop copies the body in chunks of up
            // to 4096 bytes.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit, including the early null return for a non-200 status and the
            // catch path.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null)
            delegate.onHttpResponse(result);
    }
}
