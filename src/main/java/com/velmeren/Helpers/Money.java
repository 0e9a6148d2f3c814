package com.velmeren.Helpers;

import java.text.NumberFormat;

public final class Money {
    private Money() {
    }

    /**
     * The amount in the device locale's currency, e.g. "$4.50".
     */
    public static String formatCurrency(Double amount) {
        return NumberFormat.getCurrencyInstance().format(amount);
    }
}
