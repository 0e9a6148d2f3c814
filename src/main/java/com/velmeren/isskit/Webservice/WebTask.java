package com.velmeren.isskit.Webservice;

import android.os.Handler;
import android.os.Looper;

import com.velmeren.Helpers.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request to the back office.
 */
public abstract class WebTask {
    /**
     * Asked before every request; the app registers one for all tasks.
     */
    public interface GlobalEnabler {
        /**
         * An exception refuses the request, null lets it through.
         */
        Exception validateRestrictions();

        void onOfflineModeChanged(boolean value);
    }

    // Indexed by Volley's method numbering.
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private static GlobalEnabler sGlobalEnabler;

    private final int mMethod;
    private final String mPath;

    protected WebTask(int method, String path) {
        mMethod = method;
        mPath = path;
    }

    public static void setGlobalEnabler(GlobalEnabler enabler) {
        sGlobalEnabler = enabler;
    }

    protected String getRequestBody() {
        return null;
    }

    /**
     * On the main thread, with whatever status the server answered.
     */
    protected abstract void onResponse(int status, String body);

    /**
     * On the main thread: the request was refused or the server could not be reached.
     */
    protected abstract void onError(Exception error);

    /**
     * Sends the request off the main thread and reports the outcome on it.
     */
    public void execute() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        GlobalEnabler enabler = sGlobalEnabler;
        Exception refusal = enabler.validateRestrictions();
        if (refusal != null) {
            mainThread.post(() -> onError(refusal));
            return;
        }
        String url = Settings.getString(Settings.BACKOFFICE_URL) + mPath;
        String body = getRequestBody();
        new Thread(() -> {
            Runnable outcome;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(METHODS[mMethod]);
                int status;
                try {
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                } catch (IOException e) {
                    enabler.onOfflineModeChanged(true);
                    throw e;
                }
                enabler.onOfflineModeChanged(false);
                InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                outcome = () -> onResponse(status, text);
            } catch (Exception e) {
                outcome = () -> onError(e);
            }
            mainThread.post(outcome);
        }).start();
    }
}
