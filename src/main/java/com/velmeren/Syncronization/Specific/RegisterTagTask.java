/*
 * Base for tasks that post a tag code and an owner id to a back-office path, with the owner's key
 * chosen by the subclass, and report the outcome to an optional TaskCompletionListener. A valid
 * JSON reply is logged and counts as success; an error reports failure with the exception's
 * message.
 */
package com.velmeren.Syncronization.Specific;

import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.isskit.Webservice.AuthenticatedJsonTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a scanned tag to its owner, given by server id, in the back office.
 */
public abstract class RegisterTagTask extends AuthenticatedJsonTask {
    private final TaskCompletionListener mListener;

    protected RegisterTagTask(String path, String ownerKey, String tagCode, Integer ownerId, TaskCompletionListener listener) {
        // prepareParams is static so it can run inside the super call; the body is, e.g.,
        // {tagCode: "T1", customerId: 7}.
        super(1, path, prepareParams(ownerKey, tagCode, ownerId));
        mListener = listener;
    }

    private static Map<String, Object> prepareParams(String ownerKey, String tagCode, Integer ownerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tagCode", tagCode);
        params.put(ownerKey, ownerId);
        return params;
    }

    @Override
    protected void onError(Exception error) {
        notifyCompletionListener(false, error.getMessage());
    }

    @Override
    protected void onReceivedValidJson(JSONObject json) {
        super.onReceivedValidJson(json);
        logServerResponse();
        notifyCompletionListener(true, null);
    }

    private void notifyCompletionListener(boolean success, String message) {
        // A null listener makes the task fire-and-forget.
        if (mListener != null) {
            mListener.onCompleted(this, success, message);
        }
    }
}
