/*
 * Asks the server to resume a membership, passing the id in the endpoint's query string, and
 * reports success or failure to an optional completion listener.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.isskit.Webservice.AuthenticatedJsonTask;

import org.json.JSONObject;

public class ResumeMembershipTask extends AuthenticatedJsonTask {
    private final TaskCompletionListener mListener;

    public ResumeMembershipTask(Integer membershipId, TaskCompletionListener listener) {
        // The id goes into the path with %s, so id 42 gives "memberships/resume?membershipId=42"
        // and a null id becomes the text "null".
        super(1, String.format("memberships/resume?membershipId=%s", membershipId), null);

        mListener = listener;
    }

    @Override
    protected void onError(Exception error) {
        notifyCompletionListeners(this, false, error.getMessage());
    }

    @Override
    protected void onReceivedValidJson(JSONObject responseJson) {
        super.onReceivedValidJson(responseJson);

        logServerResponse();

        // Success is reported only after the parent has accepted the JSON and the response has
        // been logged.
        notifyCompletionListeners(this, true, null);
    }

    private void notifyCompletionListeners(ResumeMembershipTask task, boolean success, String message) {
        if (mListener != null) {
            mListener.onCompleted(task, success, message);
        }
    }
}
