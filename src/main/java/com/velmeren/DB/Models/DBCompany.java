/*
 * A stored company whose flags shape the register, with static helpers that answer for the
 * signed-in company. Each helper calls currentCompany, which runs a fresh query by the session's
 * company id, so every call reads the database again. When there is no company the helpers fall
 * back to Retail, false or SearchAll.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.velmeren.UserSession;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBCompany", id = "_id")
public class DBCompany extends SyncableEntity {
    public enum BusinessType {
        Retail(1),
        Restaurant(2),
        PetCare(3);

        public final int id;

        BusinessType(int id) {
            this.id = id;
        }

        public boolean isRestaurant() {
            return this == Restaurant;
        }

        /**
         * An unknown or null id gives Retail.
         */
        public static BusinessType fromId(Integer id) {
            for (BusinessType type : values()) {
                if (id != null && type.id == id) {
                    return type;
                }
            }
            return Retail;
        }
    }

    /**
     * How typed text searches the register's catalog: everywhere, or only in the selected category.
     */
    public enum ProductSearch {
        SearchAll,
        SearchSelectedCategories
    }

    @Column
    public String name;

    @Column
    public Integer businessType;

    @Column
    public boolean showCategoryAndProductImagesOnRegister;

    @Column
    public boolean giftCardProcessingEnabled;

    @Column
    public boolean digitalTagsEnabled;

    @Column
    public boolean clearSearchTextAfterAddingItem;

    @Column
    public boolean searchSelectedCategoriesOnly;

    public boolean isGiftCardProcessingEnabled() {
        return giftCardProcessingEnabled;
    }

    /**
     * The signed-in company, or null when there is none.
     */
    public static DBCompany currentCompany() {
        // executeSingle returns one matching row, or null when the id matches no non-deleted
        // company.
        return new Select().from(DBCompany.class)
                .where("id = ?", UserSession.getInstance().getCurrentCompanyId())
                .and("isDeleted = 0")
                .executeSingle();
    }

    public static BusinessType getCurrentBusinessType() {
        DBCompany company = currentCompany();
        // With no company the id is null, so fromId gives Retail.
        return BusinessType.fromId(company != null ? company.businessType : null);
    }

    public static boolean canRegisterDigitalTags() {
        DBCompany company = currentCompany();
        return company != null && company.digitalTagsEnabled;
    }

    public static boolean shouldSearchTextBeClearedIfItemIsAddedToCart() {
        DBCompany company = currentCompany();
        return company != null && company.clearSearchTextAfterAddingItem;
    }

    public static ProductSearch getProductSearchType() {
        DBCompany company = currentCompany();
        // The && is evaluated before ?:, so a missing company also gives SearchAll.
        return company != null && company.searchSelectedCategoriesOnly ? ProductSearch.SearchSelectedCategories : ProductSearch.SearchAll;
    }
}
