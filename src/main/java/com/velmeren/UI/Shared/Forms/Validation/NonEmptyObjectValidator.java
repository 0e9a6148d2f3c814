/*
 * Fails only null, with the localized required-value message; subclasses widen what counts as
 * empty by overriding isEmpty.
 */
package com.velmeren.UI.Shared.Forms.Validation;

import com.velmeren.R;
import com.velmeren.isskit.Helpers.LocalizationManager;

public class NonEmptyObjectValidator implements Validator {
    @Override
    public String validate(Object value) {
        return isEmpty(value) ? LocalizationManager.getString(R.string.form_value_required) : null;
    }

    protected boolean isEmpty(Object value) {
        return value == null;
    }
}
