/*
 * Posts an edited membership to the memberships/edit endpoint. The membership model is turned into
 * a map in the constructor, and getRequestBody serialises that map as the JSON body instead of
 * passing parameters to super. The outcome is passed once to an optional completion listener, with
 * the error message on failure.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import com.velmeren.DB.Models.DBMembershipInfo;
import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.isskit.Webservice.AuthenticatedJsonTask;

import java.util.Map;

import org.json.JSONObject;

public class EditMembershipTask extends AuthenticatedJsonTask {
    private final TaskCompletionListener mListener;
    private final Map<String, Object> mMembershipInfoMap;

    public EditMembershipTask(DBMembershipInfo membershipInfo, TaskCompletionListener listener) {
        // No parameter map is passed here, because the request body comes from getRequestBody.
        super(1, "memberships/edit", null);

        mListener = listener;
        // The model is converted when the task is built, so getRequestBody works from this map and
        // not from membershipInfo.
        mMembershipInfoMap = membershipInfo.toMapRepresentation();
    }

    @Override
    protected String getRequestBody() {
        // Each map entry becomes a top-level key of the JSON object that is sent.
        return new JSONObject(mMembershipInfoMap).toString();
    }

    @Override
    protected void onError(Exception error) {
        notifyCompletionListeners(this, false, error.getMessage());
    }

    @Override
    protected void onReceivedValidJson(JSONObject responseJson) {
        super.onReceivedValidJson(responseJson);

        logServerResponse();

        notifyCompletionListeners(this, true, null);
    }

    /**
     * Does nothing when no listener was given; otherwise it reports the task, the success flag and
     * the message.
     */
    private void notifyCompletionListeners(EditMembershipTask task, boolean success, String message) {
        if (mListener != null) {
            mListener.onCompleted(task, success, message);
        }
    }
}
