/*
 * Sends its parameters as a JSON object and parses the answer as one. A 2xx status with a valid
 * JSON object goes to onReceivedValidJson, which by default keeps it for logServerResponse.
 * Anything else becomes an ICException for onError, carrying the body's "message" field when the
 * body is JSON.
 */
package com.velmeren.isskit.Webservice;

import com.velmeren.isskit.Helpers.ICException;
import com.velmeren.isskit.Helpers.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A back-office request whose answer is a JSON object; errors carry the server's message.
 */
public abstract class AuthenticatedJsonTask extends WebTask {
    private final Map<String, Object> mParams;
    private JSONObject mResponseJson;

    public AuthenticatedJsonTask(int method, String path, Map<String, Object> params) {
        super(method, path);
        mParams = params;
    }

    @Override
    protected String getRequestBody() {
        // No parameters means no body; WebTask then sends none.
        return mParams != null ? new JSONObject(mParams).toString() : null;
    }

    @Override
    protected void onResponse(int status, String body) {
        JSONObject json;
        try {
            // A body that is not a JSON object counts as no JSON at all.
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = null;
        }
        // Status 204 gives 2 and passes only if its body is JSON; 404 gives 4 and goes to onError.
        if (status / 100 == 2 && json != null) {
            onReceivedValidJson(json);
            return;
        }
        String fallback = "The back office answered " + status;
        // A 500 with body {"message":"Locked"} reports "Locked"; with a non-JSON body it reports
        // "The back office answered 500".
        onError(new ICException(json != null ? json.optString("message", fallback) : fallback));
    }

    protected void onReceivedValidJson(JSONObject json) {
        mResponseJson = json;
    }

    protected void logServerResponse() {
        LogManager.logWithPrefix(getClass().getSimpleName(), "%s", mResponseJson);
    }
}
