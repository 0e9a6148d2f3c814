package com.velmeren.UI.Shared.Components.PincodeAuth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.R;
import com.velmeren.UI.Shared.Components.ICAlertDialog;
import com.velmeren.UI.Shared.Components.PopupFragment;
import com.velmeren.isskit.Helpers.Callback;
import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * Asks for the pincode of an employee who holds a permission rule, to approve an action the
 * current user may not do alone.
 */
public class PincodeDialog extends PopupFragment {
    private int mPermissionRuleId;
    private int mTitleResId;
    private int mNoPermissionResId;
    private Callback<DBEmployee> mCallback;

    /**
     * The callback gets the approving employee: the user when they hold the rule, else the one
     * whose pincode is entered. A pincode without the rule shows the no-permission message.
     */
    public static void runActionWithPermission(DBEmployee user, int permissionRuleId, int titleResId, int noPermissionResId,
                                               Callback<DBEmployee> callback, FragmentManager fragmentManager) {
        if (user != null && user.hasPermission(permissionRuleId)) {
            callback.onSuccess(user);
            return;
        }
        PincodeDialog dialog = new PincodeDialog();
        dialog.mPermissionRuleId = permissionRuleId;
        dialog.mTitleResId = titleResId;
        dialog.mNoPermissionResId = noPermissionResId;
        dialog.mCallback = callback;
        dialog.show(fragmentManager, PincodeDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText pincodeEditText = new EditText(getActivity());
        pincodeEditText.setId(R.id.pincode_edit_text);
        pincodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setView(pincodeEditText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.app_general_ok, (d, w) -> {
                    DBEmployee employee = DBEmployee.findByPincode(pincodeEditText.getText().toString());
                    if (employee != null && employee.hasPermission(mPermissionRuleId)) {
                        mCallback.onSuccess(employee);
                    } else {
                        ICAlertDialog.error(LocalizationManager.getString(mNoPermissionResId), R.string.app_general_ok);
                    }
                })
                .create();
    }
}
