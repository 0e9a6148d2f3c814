/*
 * Handles pet-tag scans. It accepts only scanned text that contains the pettags.example marker and
 * has at least two slash-separated parts, and it takes the last part as the tag code. It then
 * starts a RegisterPetTagTask for that code and the optional customer. The task's callback feeds
 * handleProcessingResult, which moves the parent scanner back to its default state or into its
 * error state.
 */
package com.velmeren.UI.Shared.Tag.Pet;

import android.text.TextUtils;
import android.widget.ImageView;

import com.velmeren.DB.Models.DBCustomer;
import com.velmeren.R;
import com.velmeren.Syncronization.Specific.Customer.Pet.RegisterPetTagTask;
import com.velmeren.UI.Shared.Tag.TagScannerFragment;
import com.velmeren.isskit.Helpers.LocalizationManager;

public class PetTagScannerFragment extends TagScannerFragment {
    private DBCustomer mCustomer;
    public void setCustomer(DBCustomer customer) {
        mCustomer = customer;
    }

    @Override
    protected String parseScannedData(String scannedData) {
        // For "a/pettags.example/XY7" the split gives three parts, and "XY7" is returned. Trailing
        // empty parts are dropped by split, so a trailing slash still yields "XY7".
        String[] components = TextUtils.isEmpty(scannedData) ? new String[]{} : scannedData.split("/");
        if (!scannedData.contains("pettags.example") || components.length < 2) {
            // showError moves the parent into its Error state, and returning null makes
            // onRegisterTag stop before processing.
            showError(LocalizationManager.getString(R.string.unable_parse_scanned_tag));
            return null;
        }
        return components[components.length - 1];
    }

    @Override
    protected void processingScannedData(String tagCode) {
        // Without a customer, the task gets a null customer id.
        Integer customerId = mCustomer != null ? mCustomer.id : null;
        RegisterPetTagTask task = new RegisterPetTagTask(tagCode, customerId, (completedTask, success, errorMessage) ->
                handleProcessingResult(success, errorMessage, tagCode));
        task.execute();
    }

    @Override
    protected void invalidateView() {
        // The parent sets the visibility of the image and progress bar first; this method then
        // adds the pet-specific hint and artwork.
        super.invalidateView();
        mScannerDescrTextView.setHint(R.string.scan_qr_code_on_the_tag);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageResource(R.drawable.image_find_my_pet_tag);
    }
}
