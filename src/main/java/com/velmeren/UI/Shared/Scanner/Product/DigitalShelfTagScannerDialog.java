/*
 * A static entry checks the signed-in employee against the register-tag permission, letting a
 * manager's pincode stand in. Only then does it create the dialog, hand the product to its content
 * fragment and show it. The content fragment receives each scanned tag code and reports an empty
 * one as unparsable. It sends the code with the product's id to a registration task, whose result
 * it passes back to the base fragment.
 */
package com.velmeren.UI.Shared.Scanner.Product;

import android.app.FragmentManager;
import android.text.TextUtils;

import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.R;
import com.velmeren.Syncronization.Specific.Product.RegisterDigitalShelfTagTask;
import com.velmeren.UI.Shared.Components.PincodeAuth.PincodeDialog;
import com.velmeren.UI.Shared.Tag.TagScannerDialog;
import com.velmeren.UI.Shared.Tag.TagScannerFragment;
import com.velmeren.isskit.Helpers.Callback;
import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * Links a scanned digital shelf tag to a product in the back office.
 */
public class DigitalShelfTagScannerDialog extends TagScannerDialog {
    /**
     * The permission rule that allows registering digital shelf tags.
     */
    public static final int REGISTER_DIGITAL_SHELF_TAG_PERMISSION = 1142;

    /**
     * Lives with the dialog; the title and the task read its product, which only
     * showWithPermission sets.
     */
    private final ContentFragment mContentFragment = new ContentFragment();

    /**
     * Opens once the current user, or a manager's pincode, passes the permission rule.
     */
    public static void showWithPermission(FragmentManager fm, DBProductService product) {
        PincodeDialog.runActionWithPermission(DBEmployee.getCurrentUser(), REGISTER_DIGITAL_SHELF_TAG_PERMISSION,
                R.string.enter_managers_pincode_to_register_tags, R.string.user_has_no_permissions_to_register_tags,
                new Callback<DBEmployee>() {
                    @Override
                    public void onSuccess(DBEmployee approvedBy) {
                        DigitalShelfTagScannerDialog dialog = new DigitalShelfTagScannerDialog();
                        // Set before show, since the title and each scan read it.
                        dialog.mContentFragment.mProduct = product;
                        dialog.show(fm, DigitalShelfTagScannerDialog.class.getSimpleName());
                    }
                }, fm);
    }

    @Override
    protected TagScannerFragment getContentFragment() {
        return mContentFragment;
    }

    @Override
    protected String getDialogTitle() {
        return LocalizationManager.getString(R.string.register_digital_shelf_tag_for_product, mContentFragment.mProduct.name);
    }

    public static class ContentFragment extends TagScannerFragment {
        private DBProductService mProduct;

        @Override
        protected String parseScannedData(String tagCode) {
            // An empty code shows the error but is still returned as is.
            if (TextUtils.isEmpty(tagCode)) {
                showError(LocalizationManager.getString(R.string.unable_parse_scanned_shelf_tag));
            }
            return tagCode;
        }

        @Override
        protected void processingScannedData(String tagCode) {
            // The task's callback forwards success, the error message and the tag code to
            // handleProcessingResult.
            new RegisterDigitalShelfTagTask(tagCode, mProduct.id, (task, success, errorMessage) ->
                    handleProcessingResult(success, errorMessage, tagCode)).execute();
        }

        @Override
        protected void invalidateView() {
            super.invalidateView();
            // Set after the base refresh so this hint replaces whatever the base set.
            mScannerDescrTextView.setHint(R.string.scan_digital_shelf_tag);
        }
    }
}
