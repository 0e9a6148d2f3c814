/*
 * Keeps the catalog's display choices under four Settings keys, storing each enum by its constant
 * name and reading it back with valueOf. Each getter falls back to a default while its key is
 * unset: grid view, sort by name, medium item size. A stored name that matches no constant makes
 * valueOf throw, so renaming a constant has to account for values already stored.
 */
package com.velmeren.UI.Modules.Register.Subpages.Inventory;

import androidx.annotation.NonNull;

import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * How the register shows its catalog, kept in Settings for every screen. Smart shelves are
 * enabled until they are switched off.
 */
public final class SmartShelves {
    /**
     * No setter in this class writes ENABLED or ITEM_SIZE.
     */
    public static final String ENABLED = "SMART_SHELVES_ENABLED";
    public static final String VIEW_MODE = "SMART_SHELVES_VIEW_MODE";
    public static final String SORT_OPTION = "SMART_SHELVES_SORT_OPTION";
    public static final String ITEM_SIZE = "SMART_SHELVES_ITEM_SIZE";

    public enum ViewMode {
        Grid,
        List
    }

    public enum SortOption {
        /**
         * COLLATE NOCASE sorts names regardless of ASCII case, e.g. "apple" before "Banana".
         */
        Name("name COLLATE NOCASE", R.string.smart_shelves_sort_name),
        PriceLowToHigh("price", R.string.smart_shelves_sort_price_low),
        PriceHighToLow("price DESC", R.string.smart_shelves_sort_price_high),
        /**
         * Highest local _id first.
         */
        Newest("_id DESC", R.string.smart_shelves_sort_newest);

        /**
         * An ORDER BY term on a product column.
         */
        public final String orderBy;
        private final int mTitleResId;

        SortOption(String orderBy, int titleResId) {
            this.orderBy = orderBy;
            mTitleResId = titleResId;
        }

        @Override
        @NonNull
        public String toString() {
            // Gives the localized title, so the options can be shown in a list or spinner
            // directly; the stored value uses name(), not this.
            return LocalizationManager.getString(mTitleResId);
        }
    }

    public enum GridItemSize {
        Small(R.dimen.smart_shelves_item_small),
        Medium(R.dimen.smart_shelves_item_medium),
        Large(R.dimen.smart_shelves_item_large);

        private final int mSize;

        GridItemSize(int size) {
            mSize = size;
        }

        /**
         * The dimension resource of the item's side.
         */
        public int getSize() {
            return mSize;
        }
    }

    private SmartShelves() {
    }

    public static boolean isEnabled() {
        return Settings.getBool(ENABLED, true);
    }

    public static ViewMode getViewMode() {
        return ViewMode.valueOf(Settings.getString(VIEW_MODE, ViewMode.Grid.name()));
    }

    public static void setViewMode(ViewMode viewMode) {
        Settings.putString(VIEW_MODE, viewMode.name());
    }

    public static SortOption getSortOption() {
        return SortOption.valueOf(Settings.getString(SORT_OPTION, SortOption.Name.name()));
    }

    public static void setSortOption(SortOption sortOption) {
        Settings.putString(SORT_OPTION, sortOption.name());
    }

    public static GridItemSize getItemSize() {
        return GridItemSize.valueOf(Settings.getString(ITEM_SIZE, GridItemSize.Medium.name()));
    }
}
