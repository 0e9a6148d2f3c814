package com.velmeren.DB.Models;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.velmeren.UserSession;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Helpers.FranposEntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A product or service of the catalog.
 */
@Table(name = "DBProductService", id = "_id")
public class DBProductService extends SyncableEntity {
    @Column
    public Integer companyId;

    @Column
    public String name;

    @Column
    public String sku;

    @Column
    public String purchasingSku;

    /**
     * How many units a purchase pack holds: scanning the purchasing sku adds that many.
     */
    @Column
    public Integer purchasePackQuantity;

    @Column
    public String productCode;

    /**
     * Comma separated, e.g. "red,wine".
     */
    @Column
    public String tags;

    @Column
    public String keywords;

    @Column
    public String description;

    @Column
    public Double price;

    @Column
    public Double salePrice;

    @Column
    public Date saleStartDate;

    @Column
    public Date saleEndDate;

    @Column
    public Integer categoryId;

    /**
     * The ids of the category and its parents, e.g. "/3/12/".
     */
    @Column
    public String categoryPath;

    @Column
    public Integer buttonColor;

    @Column
    public String imageUrl;

    @Column
    public boolean quickCheckout;

    @Column
    public boolean isGiftCard;

    @Column
    public boolean isNotForSale;

    @Column
    public boolean isMatrix;

    @Column
    public boolean isService;

    /**
     * In minutes.
     */
    @Column
    public Integer serviceTime;

    @Column
    public Integer serviceTypeId;

    /**
     * A group stands for the products whose groupId is its id.
     */
    @Column
    public boolean isGroup;

    @Column
    public Integer groupId;

    /**
     * A price that the scanned barcode carries; not stored.
     */
    public Double predefinedPrice;

    /**
     * One row of a catalog search: enough to load the product.
     */
    public static class SearchItem {
        public Long rowId;
        public String name;

        public SearchItem mapFromCursor(Cursor cursor) {
            rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            return this;
        }
    }

    public static DBProductService createFromSearchItem(SearchItem searchItem) {
        if (searchItem == null) {
            return null;
        }
        return new Select().from(DBProductService.class).where("_id = ?", searchItem.rowId).executeSingle();
    }

    /**
     * Non-deleted products of the current company that match the selection.
     */
    public static List<SearchItem> searchProductsWithCombinations(String selection, String[] selectionArgs) {
        List<SearchItem> items = new ArrayList<>();
        try (Cursor cursor = getSearchProductsCursor(selection, "name", selectionArgs)) {
            while (cursor.moveToNext()) {
                items.add(new SearchItem().mapFromCursor(cursor));
            }
        }
        return items;
    }

    public static Cursor getSearchProductsCursor(String where, String orderBy) {
        return getSearchProductsCursor(where, orderBy, new String[0]);
    }

    /**
     * Products aliased P, with their category's colour as categoryButtonColor.
     */
    private static Cursor getSearchProductsCursor(String where, String orderBy, String[] whereArgs) {
        Cache.getTableInfo(DBProductService.class);
        Cache.getTableInfo(DBCategory.class);
        String sql = "SELECT P.*, C.categoryButtonColor FROM DBProductService P"
                + " LEFT JOIN (SELECT id AS categoryServerId, buttonColor AS categoryButtonColor FROM DBCategory WHERE isDeleted = 0) C"
                + " ON C.categoryServerId = P.categoryId"
                + " WHERE P.isDeleted = 0 AND P.companyId = ?"
                + (TextUtils.isEmpty(where) ? "" : " AND " + where)
                + (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
        String[] args = new String[whereArgs.length + 1];
        args[0] = String.valueOf(UserSession.getInstance().getCurrentCompanyId());
        System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
        return Cache.openDatabase().rawQuery(sql, args);
    }

    public int getQuantityForScannedProduct(String scannedCode) {
        if (scannedCode != null && scannedCode.equals(purchasingSku) && purchasePackQuantity != null) {
            return purchasePackQuantity;
        }
        return 1;
    }

    /**
     * A sale price that applies now; open ends of the sale period count as always.
     */
    public boolean isActiveSale() {
        Date now = new Date();
        return salePrice != null
                && (saleStartDate == null || !now.before(saleStartDate))
                && (saleEndDate == null || !now.after(saleEndDate));
    }

    public Double getPrice() {
        if (predefinedPrice != null) {
            return predefinedPrice;
        }
        if (isActiveSale()) {
            return salePrice;
        }
        return price != null ? price : 0.0;
    }

    public boolean isProductGroup() {
        return isGroup;
    }

    /**
     * The lowest price among the group's products, or 0 when it has none.
     */
    public Double getLowestPriceInGroup() {
        List<DBProductService> members = new Select().from(DBProductService.class)
                .where("groupId = ?", id)
                .and("isDeleted = 0")
                .execute();
        Double lowest = null;
        for (DBProductService member : members) {
            Double memberPrice = member.getPrice();
            if (lowest == null || memberPrice < lowest) {
                lowest = memberPrice;
            }
        }
        return lowest != null ? lowest : 0.0;
    }

    /**
     * The service time as e.g. "1h 30min" or "45min".
     */
    public String getFormattedServiceTime() {
        if (serviceTime == null) {
            return "";
        }
        int hours = serviceTime / 60;
        int minutes = serviceTime % 60;
        if (hours == 0) {
            return minutes + "min";
        }
        return minutes == 0 ? hours + "h" : hours + "h " + minutes + "min";
    }

    public String getDetailedDescription() {
        return description != null ? description : "";
    }

    /**
     * The initials of the first two words, e.g. "Red wine" gives "RW".
     */
    public static String placeholderFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }

    public boolean isBoardingType() {
        return serviceTypeId != null && serviceTypeId == DBBooking.Type.Boarding.getId();
    }

    @Override
    public FranposEntityType getEntityType() {
        return FranposEntityType.Product;
    }

    /**
     * Every change of a product is audited before it is stored.
     */
    @Override
    public boolean saveWithoutRelations() {
        assignMobileId();
        DBAuditLog.createAuditLog(DBProductService.class, this);
        return super.saveWithoutRelations();
    }
}
