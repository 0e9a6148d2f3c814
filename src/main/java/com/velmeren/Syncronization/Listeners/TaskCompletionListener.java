package com.velmeren.Syncronization.Listeners;

import com.velmeren.isskit.Webservice.WebTask;

public interface TaskCompletionListener {
    /**
     * The message is the error's on failure, null on success.
     */
    void onCompleted(WebTask task, boolean success, String message);
}
