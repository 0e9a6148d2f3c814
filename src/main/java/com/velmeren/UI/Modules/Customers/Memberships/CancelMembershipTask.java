/*
 * Sends a cancel request for one membership, with its id, a formatted cancellation date and a stop
 * reason as parameters. The result is reported once to an optional TaskCompletionListener: success
 * after a valid JSON response has been processed and logged, or failure with the error's message.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Webservice.AuthenticatedJsonTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelMembershipTask extends AuthenticatedJsonTask {
    private final TaskCompletionListener mListener;

    public CancelMembershipTask(Integer membershipId, Date cancellationDate, String stopReason, TaskCompletionListener listener) {
        // The parameters are built by a static helper because they must exist inside the super()
        // call, before any instance field is set.
        super(1, "memberships/cancel", prepareParams(membershipId, cancellationDate, stopReason));

        mListener = listener;
    }

    private static Map<String, Object> prepareParams(Integer membershipId, Date cancellationDate, String stopReason) {
        Map<String, Object> params = new HashMap<>();
        params.put("membershipId", membershipId);
        // The date is sent as text from the shared send formatter of SyncableEntity rather than as
        // a Date object.
        params.put("cancellationDate", SyncableEntity.getSendDateFormatter().format(cancellationDate));
        params.put("stopReason", stopReason);

        return params;
    }

    @Override
    protected void onError(Exception error) {
        // The listener gets success false and the exception's message, which may be null.
        notifyCompletionListeners(this, false, error.getMessage());
    }

    @Override
    protected void onReceivedValidJson(JSONObject responseJson) {
        // The parent's handling runs before the response is logged and the listener is told of
        // success.
        super.onReceivedValidJson(responseJson);

        logServerResponse();

        notifyCompletionListeners(this, true, null);
    }

    /**
     * Notification is skipped when no listener was given.
     */
    private void notifyCompletionListeners(CancelMembershipTask task, boolean success, String message) {
        if (mListener != null) {
            mListener.onCompleted(task, success, message);
        }
    }
}
