/*
 * Also fails a value whose toString is blank after trimming, such as "  ".
 */
package com.velmeren.UI.Shared.Forms.Validation;

public class NonEmptyStringValidator extends NonEmptyObjectValidator {
    @Override
    protected boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
