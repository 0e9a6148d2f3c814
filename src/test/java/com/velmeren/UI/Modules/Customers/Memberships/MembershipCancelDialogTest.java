/*
 * Drives MembershipCancelDialog shown as a fragment in a bare activity, with refund enabled and a
 * listener that records each reported date, reason and refund flag. The tests check the defaults,
 * the date picker's lower bound, that a blank reason blocks saving, and that save reports once and
 * dismisses while the close button dismisses without reporting.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeren.R;
import com.velmeren.UI.Shared.Forms.DateFormItem;
import com.velmeren.UI.Shared.Forms.TextInputFormItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembershipCancelDialogTest {
    private final List<Object> mReported = new ArrayList<>();
    private MembershipCancelDialog mDialog;
    private View mView;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mDialog = new MembershipCancelDialog();
        mDialog.setWithRefund(true);
        mDialog.setListener((date, reason, withRefund) -> mReported.add(List.of(date, reason, withRefund)));
        mDialog.show(activity.getFragmentManager(), "cancel");
        // The show transaction is run at once so getView below returns the dialog's view.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        mView = mDialog.getView();
    }

    @Test
    public void savesDateReasonAndRefundOnlyWithAReason() {
        assertEquals("Cancel membership", text(R.id.navigation_title));
        DateFormItem dateItem = mView.findViewById(R.id.cancellation_date_item);
        long today = dateItem.getValue().getTime();
        // The default date is the current time, allowing a minute for slow runs.
        assertTrue(Math.abs(System.currentTimeMillis() - today) < 60_000);
        dateItem.performClick();
        // The picker's minimum equals the default date, so no earlier day can be picked.
        assertEquals(today, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());

        TextInputFormItem reasonItem = mView.findViewById(R.id.reason_form_item);
        assertEquals("Stopped by employee", reasonItem.getValue());
        // A blank reason counts as missing; the error text is added as the reason item's last
        // child and the dialog stays open.
        reasonItem.setValue(" ");
        mView.findViewById(R.id.save_button).performClick();
        TextView error = (TextView) reasonItem.getChildAt(reasonItem.getChildCount() - 1);
        assertEquals("This field is required.", error.getText().toString());
        assertTrue(mReported.isEmpty());
        assertTrue(mDialog.isAdded());

        reasonItem.setValue("Moved away");
        mView.findViewById(R.id.save_button).performClick();
        // The refund flag reported is the true set before showing.
        assertEquals(List.of(List.of(dateItem.getValue(), "Moved away", true)), mReported);
        assertDismissed();
    }

    @Test
    public void closeInTheBarDismisses() {
        ((ViewGroup) mView.findViewById(R.id.navigation_left)).getChildAt(0).performClick();
        assertDismissed();
        assertTrue(mReported.isEmpty());
    }

    private String text(int id) {
        return ((TextView) mView.findViewById(id)).getText().toString();
    }

    private void assertDismissed() {
        // Dismissal goes through a fragment transaction, so pending ones are run before isAdded is
        // checked.
        mDialog.getFragmentManager().executePendingTransactions();
        assertFalse(mDialog.isAdded());
    }
}
