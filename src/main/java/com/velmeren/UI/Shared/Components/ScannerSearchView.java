package com.velmeren.UI.Shared.Components;

import android.util.Pair;

import com.activeandroid.query.Select;
import com.velmeren.DB.Models.DBCustomer;
import com.velmeren.DB.Models.DBDiscount;
import com.velmeren.DB.Models.DBMarketingCampaign;
import com.velmeren.isskit.DB.SyncableEntity;

/**
 * What a scanned code stands for.
 */
public final class ScannerSearchView {
    private ScannerSearchView() {
    }

    /**
     * An in-store price barcode, an EAN-13 "2" + 6-digit item code + 5-digit price in cents + check
     * digit, gives its first 7 digits as the code and the price; any other code gives itself with
     * no price.
     */
    public static Pair<String, Double> parseSearchString(String code) {
        if (code.matches("2\\d{12}")) {
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            if ((10 - sum % 10) % 10 == code.charAt(12) - '0') {
                return new Pair<>(code.substring(0, 7), Integer.parseInt(code.substring(7, 12)) / 100.0);
            }
        }
        return new Pair<>(code, null);
    }

    public static boolean parseDiscountBarcode(String code) {
        return exists(DBDiscount.class, "code", code);
    }

    public static boolean parseCustomerQrCode(String code) {
        return exists(DBCustomer.class, "qrCode", code);
    }

    public static boolean parseMarketingCampaignBarcode(String code) {
        return exists(DBMarketingCampaign.class, "code", code);
    }

    private static boolean exists(Class<? extends SyncableEntity> entityClass, String column, String code) {
        return new Select().from(entityClass).where(column + " = ?", code).and("isDeleted = 0").executeSingle() != null;
    }
}
