package com.velmeren.UI.Shared.Forms.Validation;

public interface Validator {
    /**
     * The error message for the value, or null when it is valid.
     */
    String validate(Object value);
}
