/*
 * Shows the products and services from the local database in a grid or a one-column list, and
 * turns taps, scanner input and camera barcodes into product selections for the EventListener.
 * getDataCursor builds the WHERE clause from the search query, the category and the
 * caller-supplied SQL fragments, and bindView fills each cell from a cursor row. Scanned codes go
 * through processScannerInput, which checks marked-card prefixes, runs an exact lookup and then
 * branches on zero, one or several matches. View mode, sort option and item size live in the
 * shared SmartShelves settings, and broadcasts trigger reloads. onCreateView must run before
 * setCategoryId, processScannerInput or onResume, because those use mScannerSearchBar without a
 * null check.
 */
package com.velmeren.UI.Modules.Register.Subpages.Inventory.Items;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velmeren.DB.Models.DBCompany;
import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.Helpers.AudioManager;
import com.velmeren.Helpers.ICDevice;
import com.velmeren.Helpers.Money;
import com.velmeren.Helpers.Settings;
import com.velmeren.Helpers.ThreadsHelper;
import com.velmeren.R;
import com.velmeren.Syncronization.Specific.ProductsSearchTask;
import com.velmeren.UI.Modules.Inventory.Detail.ProductAddPopupFragment;
import com.velmeren.UI.Modules.Register.Subpages.Inventory.MultipleMatchesFoundPopupFragment;
import com.velmeren.UI.Modules.Register.Subpages.Inventory.SmartShelves;
import com.velmeren.UI.Shared.Components.ICAlertDialog;
import com.velmeren.UI.Shared.Components.ICProgressDialog;
import com.velmeren.UI.Shared.Components.PincodeAuth.PincodeDialog;
import com.velmeren.UI.Shared.Components.ScannerSearchView;
import com.velmeren.UI.Shared.Controls.BarcodeScanner;
import com.velmeren.UI.Shared.Controls.FranposCamera;
import com.velmeren.UI.Shared.Controls.ScannerSearchBar;
import com.velmeren.UI.Shared.Forms.FormItem;
import com.velmeren.UI.Shared.Forms.SegmentedControlFormItem;
import com.velmeren.UI.Shared.Scanner.Product.DigitalShelfTagScannerDialog;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Helpers.BroadcastManager;
import com.velmeren.isskit.Helpers.Callback;
import com.velmeren.isskit.Helpers.Image.ImageLoadingManager;
import com.velmeren.isskit.Helpers.List.ListHelper;
import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.isskit.UI.Components.CursorFragment;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;
import com.velmeren.isskit.UI.Components.SearchableCursorFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the listener for the sort segmented control (FormItem), for camera barcode results
 * (CameraCallback) and for the scanner search bar.
 */
public class InventoryItemsFragment extends SearchableCursorFragment
        implements FormItem.EventListener, FranposCamera.CameraCallback, ScannerSearchBar.ScannerSearchBarListener {
    protected GridView mGridView;

    private Button mSortOptionsButton;
    private Button mListModeButton;
    private Button mGridModeButton;

    private SegmentedControlFormItem mSortOptionsItem;
    protected ScannerSearchBar mScannerSearchBar;

    private BarcodeScanner mBarcodeScanner;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * True when the company shows images on the register, or when the view mode is List; it
     * decides whether a cell shows an image and title or only the name as large text.
     */
    private boolean mShowImages;
    /**
     * Toggled by the sort button; it only takes effect while Smart Shelves is enabled.
     */
    private boolean mSortOptionsShown;

    /**
     * Null means no category restriction; otherwise it is matched as a path segment through
     * categoryPath LIKE '%/id/%'.
     */
    private Integer mCategoryId;
    private ViewGroup mSearchContainer;

    /**
     * Raw SQL that is ANDed onto the exact-match lookup in processScannerInput only.
     */
    private String mAdditionalScanFilter;
    /**
     * Raw SQL condition used while browsing, and also during a text search when no search filter
     * is set.
     */
    private String mAdditionalDisplayFilter;
    /**
     * Raw SQL condition that replaces the display filter whenever a search query is present.
     */
    private String mAdditionalSearchFilter;
    /**
     * Comma-separated product ids placed inside an IN (...) so those products sort before all
     * others.
     */
    private String mAdditionalOrderBy;
    /**
     * When false, the search container is hidden and focusOnSearch does nothing.
     */
    private boolean mShowSearch = true;
    private boolean mMarkedCardSearchingEnabled;
    private String mMarkedCardPrefixes;
    /**
     * Restricts browsing (empty query) to rows with quickCheckout = 1; text searches ignore it.
     */
    private boolean showOnlyQuickCheckoutItems = true;

    /**
     * When true, a long press opens the digital shelf tag dialog instead of selecting the product;
     * this requires a non-restaurant business, a non-matrix product and company permission.
     */
    protected boolean canRegisterDigitalTags(DBProductService productService) {
        return !DBCompany.getCurrentBusinessType().isRestaurant()
                && !productService.isMatrix
                && DBCompany.canRegisterDigitalTags();
    }

    private int getSelectedColor() {
        return getResources().getColor(com.velmeren.isskit.R.color.ic_theme_selected_color);
    }

    private int getPrimaryColor() {
        return getResources().getColor(com.velmeren.isskit.R.color.ic_theme_primary_color);
    }

    /**
     * Highlights the button of the active mode with the selected color and paints the other button
     * in the primary color.
     */
    private void setupViewModeButtons(SmartShelves.ViewMode viewMode) {
        int selectedColor = getSelectedColor();
        int primaryColor = getPrimaryColor();

        mListModeButton.setTextColor(viewMode == SmartShelves.ViewMode.List ? selectedColor : primaryColor);
        mGridModeButton.setTextColor(viewMode == SmartShelves.ViewMode.Grid ? selectedColor : primaryColor);
    }

    /**
     * Returns early when the mode is unchanged, so the adapter is not rebuilt. Otherwise it stores
     * the mode globally, recomputes the image flag, reapplies the column width (which resets the
     * adapter so cells re-inflate with the new layout) and updates the column count and
     * visibility.
     */
    private void setViewMode(SmartShelves.ViewMode viewMode) {
        if(viewMode.equals(SmartShelves.getViewMode())) return;

        SmartShelves.setViewMode(viewMode);

        setupViewModeButtons(viewMode);
        setupItemsImagesVisibility();
        setupInventoryItemSize();
        invalidateView();
    }

    /**
     * Receives the whole scanned value when it starts with one of the configured marked-card
     * prefixes.
     */
    public interface MarkedCardSearchTextEnteredEventListener {
        void onMarkedCardSearchTextEntered(String markedCardPrefix);
    }

    private MarkedCardSearchTextEnteredEventListener mMarkedCardSearchTextEnteredEventListener;

    /**
     * prefixes is a comma-separated list; for example "77,88" makes any scan starting with 77 or
     * 88 go to the marked-card listener instead of the product lookup.
     */
    public void enabledMarkedCardSearching(boolean enabled, String prefixes) {
        mMarkedCardSearchingEnabled = enabled;
        mMarkedCardPrefixes = prefixes;
    }

    public void setAdditionalScanFilter(String filter) {
        this.mAdditionalScanFilter = filter;
    }

    public void setAdditionalDisplayFilter(String filter) {
        this.mAdditionalDisplayFilter = filter;
    }

    public void setAdditionalSearchFilter(String filter) {
        this.mAdditionalSearchFilter = filter;
    }

    public void setAdditionalOrderBy(String orderBy) {
        this.mAdditionalOrderBy = orderBy;
    }

    /**
     * Treats null and null as equal and returns early on no change. A real change clears the
     * search text and reloads, so the bar must already be inflated.
     */
    public void setCategoryId(Integer categoryId) {
        if(mCategoryId != null && mCategoryId.equals(categoryId) || mCategoryId == null && categoryId == null) {
            return;
        }

        mCategoryId = categoryId;

        mScannerSearchBar.clear();
        reloadData();
    }

    public void setShowOnlyQuickCheckoutItems(boolean showOnlyQuickCheckoutItems) {
        this.showOnlyQuickCheckoutItems = showOnlyQuickCheckoutItems;
    }

    /**
     * Product data changes can arrive from any thread, so the reload is posted to the UI thread;
     * the search bar is refocused only while the layout listener reports the fragment as on
     * screen.
     */
    private final BroadcastReceiver mProductServicesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                    if(mIsFragmentVisible) {
                        focusOnSearch(true);
                    }
                }
            });
        }
    };

    /**
     * The same toggle subscribes or unsubscribes all five receivers. The permission result is
     * observed as a sticky broadcast, so a result sent while the fragment was not listening is
     * still delivered.
     */
    @Override
    protected void observeBroadcasts(boolean toggle) {
        super.observeBroadcasts(toggle);

        BroadcastManager.observeBroadcast(toggle, SyncableEntity.getDataDidChangeEventName(DBProductService.class), mProductServicesChangedReceiver);
        BroadcastManager.observeBroadcast(toggle, "APP_ITEMS_LAYOUT_CHANGED", mItemsLayoutSettingsChangedReceiver);
        BroadcastManager.observeBroadcast(toggle, SyncableEntity.getDataDidChangeEventName(DBCompany.class), mCompanyChangedReceiver);
        BroadcastManager.observeStickyBroadcast(toggle, "RUNTIME_PERMISSION_GRANTED", permissionGrantedReceiver);
        BroadcastManager.observeBroadcasts(toggle, mScannerDeviceRegistered, "KES_DEVICE_CHANGED");
    }

    /**
     * Written by the global layout listener from getGlobalVisibleRect; false while the view is
     * fully off screen or clipped away.
     */
    private boolean mIsFragmentVisible;

    /**
     * Resetting the adapter makes the grid recreate its cells through createItemView, which reads
     * the current item size and view mode; only changing the width would leave old cells in place.
     */
    public void setupInventoryItemSize() {
        if (mGridView != null) {
            mGridView.setColumnWidth(getResources().getDimensionPixelSize(SmartShelves.getItemSize().getSize()));
            mGridView.setAdapter(getCursorAdapter());
        }
    }

    /**
     * Does nothing before the view exists, after detachment or when the search is hidden.
     */
    public void focusOnSearch(boolean focus) {
        if(mScannerSearchBar == null || getActivity() == null || !mShowSearch) return;
        mScannerSearchBar.focusOnSearch(focus);
    }

    /**
     * Reloads because onPause detached the cursor from the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerSearchBar.focusOnSearchWithDelay();
        reloadData();
    }

    /**
     * Drops focus and detaches the cursor while paused; onResume restores both.
     */
    @Override
    public void onPause() {
        super.onPause();
        focusOnSearch(false);
        getCursorAdapter().changeCursor(null);
    }

    /**
     * mGridView must be looked up before setupItemsImagesVisibility and setupInventoryItemSize
     * run, because the size setup sets the grid's column width and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View containerView = inflater.inflate(R.layout.fragment_inventory_items, container, false);
        mGridView = containerView.findViewById(R.id.inventoryItemsGrid);
        setupItemsImagesVisibility();
        setupInventoryItemSize();
        mScannerSearchBar = containerView.findViewById(R.id.scannerSearchBar);
        mSortOptionsButton = containerView.findViewById(R.id.sort_options_button);
        mSortOptionsItem = containerView.findViewById(R.id.sort_options_item);
        mListModeButton = containerView.findViewById(R.id.list_mode_button);
        mGridModeButton = containerView.findViewById(R.id.grid_mode_button);
        mSearchContainer = containerView.findViewById(R.id.search_container);

        mGridView.setLongClickable(true);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnItemLongClickListener(mOnItemLongClickListener);

        mSortOptionsButton.setOnClickListener(mSortOptionsButtonClickListener);
        mListModeButton.setOnClickListener(mListModeButtonClickListener);
        mGridModeButton.setOnClickListener(mGridModeButtonClickListener);

        mSortOptionsItem.setOptionsModels(Arrays.asList(SmartShelves.SortOption.values()));
        mSortOptionsItem.setValue(SmartShelves.getSortOption());
        mSortOptionsItem.setListener(this);

        mScannerSearchBar.setScannerSearchBarListener(this);

        // Recomputes visibility on every global layout pass, because being hidden by a parent or
        // pager does not go through this fragment's lifecycle.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mIsFragmentVisible = containerView.getGlobalVisibleRect(rect);
            }
        };
        containerView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        setupViewModeButtons(SmartShelves.getViewMode());

        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener ends up on the window's observer, which outlives this view.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Clears the grid's selection before the base class reloads for the new query, so no stale
     * position stays selected in the new result set.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        AdapterView adapterView = getAdapterView();

        if (adapterView != null)
            adapterView.setSelection(-1);

        super.onSearchQueryChanged(query);
    }

    /**
     * Precedence is (company present and flag set) OR List mode; for example, with no current
     * company the flag is still true in List mode.
     */
    public void setupItemsImagesVisibility() {
        DBCompany company = DBCompany.currentCompany();
        mShowImages = company != null && company.showCategoryAndProductImagesOnRegister ||
            SmartShelves.getViewMode() == SmartShelves.ViewMode.List;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        invalidateView();
    }

    /**
     * Applies Smart Shelves, sort state, self-checkout and the search flag to control visibility;
     * it does nothing until a view exists.
     */
    public void invalidateView() {
        View view = getView();
        if (view == null) {
            return;
        }

        if (!SmartShelves.isEnabled())
            mSortOptionsShown = false;//For cases when Smart Shelves are disabled after the Sort Options button was clicked

        final boolean isSmartShelvesEnabled = SmartShelves.isEnabled();
        final boolean showSortOptions = mSortOptionsShown && isSmartShelvesEnabled;
        // Self-checkout hides the sort and mode buttons, but the grid still follows the Smart
        // Shelves setting.
        final boolean isSelfCheckout = Settings.isAppConfig("selfCheckout");

        mGridView.setVisibility(isSmartShelvesEnabled ? View.VISIBLE : View.GONE);
        // In Grid mode AUTO_FIT fills the row with columns of the width set in
        // setupInventoryItemSize; List mode forces one column.
        mGridView.setNumColumns(SmartShelves.getViewMode() == SmartShelves.ViewMode.Grid ? GridView.AUTO_FIT : 1);

        // INVISIBLE rather than GONE keeps the bar's layout space while the sort control is shown
        // in its place.
        mScannerSearchBar.setVisibility(showSortOptions ? View.INVISIBLE : View.VISIBLE);
        mSortOptionsItem.setHidden(!showSortOptions);
        mSortOptionsButton.setTextColor(showSortOptions ? getSelectedColor() : getPrimaryColor());
        mSortOptionsButton.setVisibility(isSmartShelvesEnabled && !isSelfCheckout ? View.VISIBLE : View.GONE);
        mListModeButton.setVisibility(isSmartShelvesEnabled && !isSelfCheckout ? View.VISIBLE : View.GONE);
        mGridModeButton.setVisibility(isSmartShelvesEnabled && !isSelfCheckout ? View.VISIBLE : View.GONE);

        mSearchContainer.setVisibility(mShowSearch ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the product from the tapped cursor row through SearchItem and reports it as a
     * normal (not long) press; nothing happens without a listener.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            if (getListener() == null)
                return;

            Cursor item = (Cursor) a.getItemAtPosition(position);
            DBProductService.SearchItem searchItem = new DBProductService.SearchItem().mapFromCursor(item);
            DBProductService productService = DBProductService.createFromSearchItem(searchItem);
            getListener().onProductServiceSelected(InventoryItemsFragment.this, productService, false);
            if (DBCompany.shouldSearchTextBeClearedIfItemIsAddedToCart()) {
                mScannerSearchBar.clear();
            }
        }
    };

    /**
     * Returns false, leaving the event unconsumed, when the row yields no product or no listener
     * is set; the digital tag dialog takes priority over selection.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor item = (Cursor) parent.getItemAtPosition(position);
            DBProductService.SearchItem searchItem = new DBProductService.SearchItem().mapFromCursor(item);
            DBProductService productService = DBProductService.createFromSearchItem(searchItem);

            if (productService == null)
                return false;

            if (canRegisterDigitalTags(productService)) {
                DigitalShelfTagScannerDialog.showWithPermission(getChildFragmentManager(), productService);
                return true;
            }

            if (getListener() == null)
                return false;

            getListener().onProductServiceSelected(InventoryItemsFragment.this, productService, true);
            if (DBCompany.shouldSearchTextBeClearedIfItemIsAddedToCart()) {
                mScannerSearchBar.clear();
            }
            return true;
        }
    };

    /**
     * Toggles the sort control over the search bar; invalidateView applies the change.
     */
    private View.OnClickListener mSortOptionsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSortOptionsShown = !mSortOptionsShown;
            invalidateView();
        }
    };

    private final View.OnClickListener mListModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setViewMode(SmartShelves.ViewMode.List);
        }
    };

    private final View.OnClickListener mGridModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setViewMode(SmartShelves.ViewMode.Grid);
        }
    };

    @Override
    protected boolean shouldLoadSearchResults() {
        return mScannerSearchBar.shouldLoadSearchResults();
    }

    /**
     * Resolves a scanned or typed code. Marked-card prefixes go first, then an exact lookup by
     * sku, purchasingSku, productCode or tag. Zero matches lead to a special-barcode check, remote
     * search or an add-product prompt; several matches open a picker; one match is added to the
     * order.
     */
    @Override
    public void processScannerInput(String scanData, boolean allowSearchingOnServer, boolean longPressed) {
        String scannerValue = scanData.trim();
        if (TextUtils.isEmpty(scannerValue)) {
            return;
        }

        // The first matching prefix takes the scan; the search text is cleared even when no
        // listener is set.
        if(mMarkedCardSearchingEnabled && !TextUtils.isEmpty(mMarkedCardPrefixes)) {
            String[] markedCardPrefixesArray = mMarkedCardPrefixes.split(",");
            for (String prefix : markedCardPrefixesArray) {
                if(scannerValue.startsWith(prefix)) {
                    mScannerSearchBar.setText("");

                    if(mMarkedCardSearchTextEnteredEventListener != null) {
                        mMarkedCardSearchTextEnteredEventListener.onMarkedCardSearchTextEntered(scannerValue);
                    }

                    return;
                }
            }
        }

        // Splits the input into the code to look up and an optional price that is applied later,
        // only when exactly one match is found.
        Pair<String, Double> scannerParseResult = ScannerSearchView.parseSearchString(scannerValue);
        String parsedScannerValue = scannerParseResult.first;
        Double predefinedPrice = scannerParseResult.second;
        // The placeholders are bound in the order of searchParameters. Tags are matched as whole
        // comma-separated entries: tags "a,b" become ",a,b," and code b becomes "%,b,%", which
        // matches; code "a," would not match the entry a.
        String selection = "(sku = ? OR purchasingSku = ? OR productCode = ? OR (',' || tags || ',') LIKE ?)";

        String[] searchParameters = new String[]{parsedScannerValue, parsedScannerValue, parsedScannerValue, String.format("%%,%s,%%", parsedScannerValue)};
        if(!TextUtils.isEmpty(mAdditionalScanFilter)) {
            selection += " AND " + mAdditionalScanFilter;
        }
        List<DBProductService.SearchItem> items = DBProductService.searchProductsWithCombinations(selection, searchParameters);

        boolean nothingFound = items.isEmpty();

        // With no product match, the code may still be a discount, customer QR or campaign
        // barcode. The checks short-circuit, so once one returns true the later ones are not
        // called, the text is cleared and nothing else happens.
        if (nothingFound && (ScannerSearchView.parseDiscountBarcode(scannerValue) || ScannerSearchView.parseCustomerQrCode(scannerValue) || ScannerSearchView.parseMarketingCampaignBarcode(scannerValue)))  {
            mScannerSearchBar.setText("");
            return;
        }

        // Both zero and multiple matches play the scan error sound first.
        if (nothingFound || items.size() > 1) {
            AudioManager.scanError();
            // The server is offered only for zero matches, when the caller allows it and
            // ProductsSearchTask reports that a remote search is needed. The three buttons search
            // the server, cancel (clear and refocus), or add a new product with this code.
            if (nothingFound && allowSearchingOnServer && ProductsSearchTask.isRemoteSearchNeeded(parsedScannerValue)) {
                String title = String.format("Item with code '%s' not found", parsedScannerValue);
                ICAlertDialog.confirm(title, LocalizationManager.getString(R.string.register_inventory_remote_search_confirm),
                        R.string.search_on_server, R.string.app_general_cancel, R.string.product_add,
                        (dialog, which) -> executeProductSearchTask(parsedScannerValue),
                        (dialog, which) -> {
                            mScannerSearchBar.clear();
                            focusOnSearch(true);
                        },
                        (dialogInterface, i) -> addProductToCatalog(parsedScannerValue)
                );
            } else {
                // Covers zero matches without a remote search, and any case with several matches.
                getCursorAdapter().notifyDataSetChanged();

                if (nothingFound) {
                    mScannerSearchBar.getSearchTextView().startAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.default_shake));
                }

                // A miss with no remote search offers to add the product; the dismiss listener
                // clears and refocuses after either button.
                if (items == null || items.size() == 0) {
                    String title = String.format("Item with code '%s' not found", parsedScannerValue);
                    String message = LocalizationManager.getString(R.string.product_add_prompt, parsedScannerValue);
                    AlertDialog dialog = ICAlertDialog.confirm(title, message, R.string.cancel, R.string.product_add,
                            (d, w) -> {
                            },
                            (d, w) -> addProductToCatalog(parsedScannerValue)
                    );
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mScannerSearchBar.clear();
                            focusOnSearch(true);
                        }
                    });
                    return;
                }

                // Several matches: the chosen product still goes through addProductToOrder with
                // the scanned code, so quantity rules tied to that code still apply.
                MultipleMatchesFoundPopupFragment picker = new MultipleMatchesFoundPopupFragment();
                picker.setMessage(String.format("'%s'", parsedScannerValue));
                picker.setItems(items);
                picker.setListener(new MultipleMatchesFoundPopupFragment.EventListener() {
                    @Override
                    public void onProductServiceSelected(DBProductService service) {
                        addProductToOrder(service, parsedScannerValue);
                    }
                });
                picker.show(getFragmentManager(), "ProductPicker");
            }
        } else {
            // Exactly one match. The predefined price is applied before the not-for-sale check,
            // and NaN is treated as no price.
            DBProductService productService = DBProductService.createFromSearchItem(items.get(0));
            if(predefinedPrice != null && !predefinedPrice.isNaN()){
                productService.predefinedPrice = predefinedPrice;
            }

            if (productService != null && productService.isNotForSale) {
                ICAlertDialog.error(
                        LocalizationManager.getString(R.string.item_is_not_for_sale),
                        LocalizationManager.getString(R.string.item_is_not_for_sale_description, productService.name, productService.sku)
                );
                return;
            }

            addProductToOrder(productService, parsedScannerValue);
        }
    }

    /**
     * Does nothing when the fragment is detached. Otherwise PincodeDialog checks the current user
     * for the given permission, and on approval opens the add-product popup prefilled with the
     * scanned code as its SKU.
     */
    private void addProductToCatalog(String scannerValue) {
        if (getActivity() == null || getView() == null || getFragmentManager() == null) {
            return;
        }

        PincodeDialog.runActionWithPermission(DBEmployee.getCurrentUser(), 1049, R.string.enter_managers_pincode_to_add_products,
                R.string.user_has_no_permissions_to_add_products, new Callback<DBEmployee>() {
                    @Override
                    public void onSuccess(DBEmployee approvedBy) {
                        ProductAddPopupFragment fragment = new ProductAddPopupFragment();
                        fragment.setInitialSku(scannerValue);
                        fragment.setListener(product -> onNewProductAdded(product));
                        fragment.show(getParentFragmentManager(), ProductAddPopupFragment.class.getSimpleName());
                    }
                }, getFragmentManager());
    }

    /**
     * A new not-for-sale product only ends the flow. Otherwise the data is reloaded so the product
     * appears, and an add-to-cart prompt re-runs processScannerInput with its SKU. Remote search
     * is off there, so a miss cannot start another server prompt.
     */
    private void onNewProductAdded(DBProductService product) {
        if (product.isNotForSale) {
            return;
        }

        reloadData();
        getCursorAdapter().notifyDataSetChanged();
        focusOnSearch(true);
        ICAlertDialog.confirm(
                LocalizationManager.getString(R.string.app_general_success),
                LocalizationManager.getString(R.string.add_to_cart_prompt, product.name), R.string.cancel, R.string.add_to_cart,
                (d, w) -> {
                },
                (d, w) -> processScannerInput(product.sku, false, false)
        );
    }


    /**
     * Shows a progress dialog and posts the task's execute to the UI thread. On completion the
     * data is reloaded and the same code is scanned again with remote search disabled, so a second
     * miss leads to the add-product dialog instead of another server prompt. A failure is shown as
     * a toast after that rescan.
     */
    private void executeProductSearchTask(String scannerValue) {
        ICProgressDialog.show(R.string.please_wait, R.string.register_inventory_remote_searching);

        ThreadsHelper.runOnUiThread(new ProductsSearchTask(scannerValue, new ProductsSearchTask.ProductsSearchCompletionListener() {
            @Override
            public void onProductsSearchCompleted(boolean success, String errorMessage) {
                if (getCursorAdapter() == null) {
                    return;
                }
                reloadData();
                getCursorAdapter().notifyDataSetChanged();
                ICProgressDialog.dismiss();

                processScannerInput(scannerValue, false, false);
                focusOnSearch(true);

                if (!success) {
                    ICAlertDialog.toastError(errorMessage);
                }
            }
        })::execute);
    }

    /**
     * Reports the product once per unit of the quantity derived from the scanned code; for
     * example, a quantity of 3 calls the listener three times. A quantity of 0 or less adds
     * nothing, but the search is still cleared and refocused.
     */
    private void addProductToOrder(DBProductService productService, String scannerValue) {
        if (getListener() == null) {
            return;
        }

        for (int i = 0; i < productService.getQuantityForScannedProduct(scannerValue); i++) {
            getListener().onProductServiceSelected(this, productService, false);
        }

        mScannerSearchBar.clear();
        mScannerSearchBar.focusOnSearchWithDelay();
    }

    /**
     * Narrows the base listener to this fragment's EventListener, so it must be set to an object
     * implementing that interface.
     */
    @Override
    public EventListener getListener() {
        return (EventListener)super.getListener();
    }

    @Override
    protected CursorFragment.CursorRequest getCursorRequest() {
        return null;
    }

    /**
     * Collects SQL conditions and joins them with AND. searchQuery is added as a raw condition.
     * Example: a search with no extra filters, category 12 and the SearchSelectedCategories
     * setting gives the query's condition, then categoryPath LIKE '%/12/%', plus isGiftCard = 0
     * when gift cards are disabled.
     */
    @Override
    protected Cursor getDataCursor(String searchQuery) {
        ArrayList<String> whereArguments = new ArrayList<>();

        if (!TextUtils.isEmpty(searchQuery)) {
            whereArguments.add(searchQuery);
            if(!TextUtils.isEmpty(mAdditionalSearchFilter)) {
                whereArguments.add(mAdditionalSearchFilter);
            } else if(!TextUtils.isEmpty(mAdditionalDisplayFilter)) {
                whereArguments.add(mAdditionalDisplayFilter);
            }

            // During a text search the category limits results only under the
            // SearchSelectedCategories setting; while browsing, a set category always limits them.
            if(DBCompany.getProductSearchType() == DBCompany.ProductSearch.SearchSelectedCategories &&
                    mCategoryId != null) {
                whereArguments.add(String.format("categoryPath LIKE '%%/%s/%%'", String.valueOf(mCategoryId)));
            }
        } else {
            if(showOnlyQuickCheckoutItems){
                whereArguments.add("quickCheckout = 1");
            }

            if(!TextUtils.isEmpty(mAdditionalDisplayFilter)) {
                whereArguments.add(mAdditionalDisplayFilter);
            }

            if(mCategoryId != null) {
                whereArguments.add(String.format("categoryPath LIKE '%%/%s/%%'", String.valueOf(mCategoryId)));
            }
        }

        // Gift cards are hidden in both modes when gift card processing is off; with no current
        // company they stay visible.
        DBCompany company = DBCompany.currentCompany();
        if (company != null && !company.isGiftCardProcessingEnabled()) {
            whereArguments.add("isGiftCard = 0");
        }

        String where = ListHelper.join(whereArguments, " AND ", new ListHelper.ItemDelegate<String, Object>() {
            @Override
            public Object getItem(String input) {
                return input;
            }
        });

        // Example: ids "5,9" with sort column "name" give "CASE WHEN P.id IN (5,9) THEN 0 ELSE 1
        // END, P.name". The sort option's orderBy must therefore be a single column name that is
        // valid after "P.".
        String orderBy = SmartShelves.getSortOption().orderBy;
        if(!TextUtils.isEmpty(mAdditionalOrderBy)) {
            orderBy = String.format("CASE WHEN P.id IN (%s) THEN 0 ELSE 1 END, P.%s", mAdditionalOrderBy, orderBy);
        }

        return DBProductService.getSearchProductsCursor(where, orderBy);
    }

    @Override
    protected AdapterView getAdapterView() {
        return mGridView;
    }

    /**
     * Returns false only when there is no view or no camera. When permission is missing it still
     * returns true, after requesting permission and marking the request so that
     * permissionGrantedReceiver starts the scan later.
     */
    @Override
    public boolean getBarcodeFromCamera() {
        View view = getView();
        if (view == null || !FranposCamera.isAvailable(getActivity())) {
            return false;
        }

        if (FranposCamera.hasCameraPermission(getActivity())) {
            mBarcodeScanner = new BarcodeScanner(view.getContext(), this, this);
            mBarcodeScanner.scanBarcode(getActivity());
        } else {
            FranposCamera.requestCameraPermission(getActivity());
            isCameraOpenRequested = true;
        }

        return true;
    }

    /**
     * Forwards activity results to the scanner that started the camera; nothing happens before one
     * has been created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBarcodeScanner != null) {
            mBarcodeScanner.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Camera barcodes may fall back to a server search, unlike the automatic rescans.
     */
    @Override
    public void onPhotoTaken(Bitmap image, String barcodeData) {
        processScannerInput(barcodeData, true, false);
    }

    /**
     * In Grid mode with images, the image frame is made square at the item size. Without images,
     * the whole cell takes the item size as width, and its height is capped at the Medium size;
     * for example, a Large cell is Large-wide but only Medium-tall. List cells keep their layout
     * sizes.
     */
    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        boolean isGridViewMode = (SmartShelves.getViewMode() == SmartShelves.ViewMode.Grid);

        int layoutResourceId = isGridViewMode ? R.layout.item_inventory_product_grid : R.layout.item_inventory_product_list;
        View contentView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

        if (isGridViewMode) {
            int dimension = getResources().getDimensionPixelSize(SmartShelves.getItemSize().getSize());
            if (mShowImages) {
                View itemFrame = contentView.findViewById(R.id.categoryImageBorder);
                ViewGroup.LayoutParams params = itemFrame.getLayoutParams();
                params.width = dimension;
                params.height = dimension;
                itemFrame.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.width = dimension;
                params.height = Math.min(dimension, getResources().getDimensionPixelSize(SmartShelves.GridItemSize.Medium.getSize()));
                contentView.setLayoutParams(params);
            }
        }

        // The holder is kept in the tag so bindView can reuse the view lookups for recycled cells.
        contentView.setTag(new ViewHolder(contentView));

        return contentView;
    }

    /**
     * Maps the row into a new DBProductService. The category color column is read from the raw
     * cursor because the model does not carry it.
     */
    @Override
    protected void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        DBProductService productService = new DBProductService();

        int categoryColorValueIndex = cursor.getColumnIndex("categoryButtonColor");

        productService.loadFromCursor(cursor);

        // Boarding-type services hide the duration even when they have a service time.
        boolean isBoardingType = (productService.serviceTypeId != null && productService.isBoardingType());
        boolean isTextDurationVisible = productService.isService && productService.serviceTime != null && !isBoardingType;

        if (mShowImages) {
            viewHolder.mTitleTextView.setText(productService.name);
            // Resets the recycled view's image before either the new URL or the text placeholder
            // is applied, so a previous product's image is not left showing.
            viewHolder.mImageView.setImageUrl(null, null);

            if (productService.imageUrl != null) {
                ImageLoader imageLoader = ImageLoadingManager.getImageLoader();
                viewHolder.mImageView.setImageUrl(productService.imageUrl, imageLoader);
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                viewHolder.mImageOverlayText.setText(null);
            } else {
                viewHolder.mImageView.setVisibility(View.GONE);

                viewHolder.mImageOverlayText.setText(DBProductService.placeholderFromName(productService.name));
            }
        } else {
            // Without images the name fills the cell as overlay text, in a smaller font for Small
            // items and a larger one otherwise.
            viewHolder.mImageView.setVisibility(View.GONE);

            int textSizeResourceId = (SmartShelves.getItemSize() == SmartShelves.GridItemSize.Small) ?
                    R.dimen.fixed_medium_font_size :
                    R.dimen.fixed_medium_font_size_2;

            viewHolder.mImageOverlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResourceId));
            viewHolder.mImageOverlayText.setText(productService.name);
        }

        viewHolder.mSaleLabelTextView.setVisibility(productService.isActiveSale() ? View.VISIBLE : View.GONE);

        viewHolder.mTitleTextView.setVisibility(mShowImages ? View.VISIBLE : View.GONE);

        // The optional views exist only in some item layouts, so each is null-checked before use.
        if (viewHolder.mDurationTextView != null) {
            viewHolder.mDurationTextView.setVisibility(isTextDurationVisible ? View.VISIBLE : View.GONE);
            viewHolder.mDurationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICDevice.isTablet() ? 18 : 12);
            viewHolder.mDurationTextView.setText(isTextDurationVisible ? productService.getFormattedServiceTime() : "");
        }

        if (viewHolder.mDescriptionTextView != null) {
            viewHolder.mDescriptionTextView.setText(productService.getDetailedDescription());
        }

        if (viewHolder.mPriceTextView != null) {
            // Product groups show a "from" label with the lowest price in the group instead of a
            // single price.
            if (productService.isProductGroup()) {
                Double lowestPrice = productService.getLowestPriceInGroup();
                String priceFormatted = Money.formatCurrency(lowestPrice);
                viewHolder.mPriceTextView.setText(LocalizationManager.getString(R.string.product_group_from_price, priceFormatted));
            } else {
                viewHolder.mPriceTextView.setText(Money.formatCurrency(productService.getPrice()));
            }
        }

        // The color is used only when no image is displayed. The product's own button color wins
        // unless it is null or -1; otherwise the category color column is used when it is not
        // NULL.
        Integer categoryColorValue = null;
        if (!mShowImages || productService.imageUrl == null) {
            if (productService.buttonColor != null && productService.buttonColor != -1) {
                categoryColorValue = productService.buttonColor;
            } else if (!cursor.isNull(categoryColorValueIndex)) {
                categoryColorValue = cursor.getInt(categoryColorValueIndex);
            }
        }

        if (categoryColorValue != null && categoryColorValue != -1) {
            // Example: 0xFF336699 is masked to "#336699", and the replace gives "#B3336699", an
            // alpha of 0xB3 (179 of 255, about 70% opaque).
            String categoryColor = String.format("#%06X", (0xFFFFFF & categoryColorValue));

            viewHolder.mCategoryColorView.setBackgroundColor(Color.parseColor(categoryColor.replace("#", "#B3")));
        } else {
            viewHolder.mCategoryColorView.setBackground(null);
        }
    }

    @Override
    public TextView getSearchTextView() {
        return mScannerSearchBar.getSearchTextView();
    }

    /**
     * An empty input gives null. Runs of non-word characters become % for the name match only;
     * keywords and tags match anywhere, and sku and productCode match only as a prefix. Example:
     * "red wine" gives name LIKE '%red%wine%' and sku LIKE 'red wine%'.
     */
    @Override
    protected String searchSelectionFromSearchString(String arguments) {
        if (TextUtils.isEmpty(arguments)) {
            return null;

        }

        String predicate = arguments.replaceAll("[\\W]+", "%");
        // Single quotes are doubled so the input stays inside the SQL string literals
        String escapedArguments = arguments.replace("'", "''");
        String whereClause = String.format("(name LIKE %s OR keywords LIKE %s OR tags LIKE %s OR sku LIKE %s OR productCode LIKE %s)",
                "'%" + predicate + "%'", "'%" + escapedArguments + "%'", "'%" + escapedArguments + "%'",
                "'" + escapedArguments + "%'", "'" + escapedArguments + "%'");
        return whereClause;
    }

    @Override
    public void onFormItemStartEditing(FormItem formItem) { }

    /**
     * Only the sort control is handled: the option is stored in the shared settings and the data
     * is reloaded in the new order.
     */
    @Override
    public void onFormItemValueChanged(FormItem formItem, Object newValue) {
        if (formItem == mSortOptionsItem) {
            SmartShelves.setSortOption((SmartShelves.SortOption)newValue);
            reloadData();
        }
    }

    @Override
    public void onFormItemEndEditing(FormItem formItem) { }

    /**
     * Hiding the sort control returns focus to the search bar.
     */
    @Override
    public void onFormItemVisibilityChanged(FormItem formItem, boolean isVisible) {
        if (!isVisible) {
            focusOnSearch(true);
        }
    }

    /**
     * Clears the search text and reloads; it does nothing before the view exists.
     */
    public void resetToInitialState() {
        if (mScannerSearchBar != null) {
            mScannerSearchBar.setText("");
            reloadData();
        }
    }

    /**
     * Fields are null when the inflated item layout lacks that view, which is why bindView checks
     * several of them.
     */
    public static class ViewHolder {
        public final View mView;
        public final NetworkImageView mImageView;
        public final TextView mTitleTextView;
        public final TextView mSaleLabelTextView;
        public final TextView mImageOverlayText;
        public final TextView mDescriptionTextView;
        public final TextView mPriceTextView;
        public final View mCategoryColorView;
        public final TextView mDurationTextView;

        public ViewHolder(View view) {
            this.mView = view;
            this.mImageView = view.findViewById(R.id.itemImageView);
            this.mTitleTextView = view.findViewById(R.id.titleTextView);
            this.mSaleLabelTextView = view.findViewById(R.id.saleLabelTextView);
            this.mImageOverlayText = view.findViewById(R.id.imageTextOverlay);
            this.mDescriptionTextView = view.findViewById(R.id.descriptionTextView);
            this.mPriceTextView = view.findViewById(R.id.priceTextView);
            this.mCategoryColorView = view.findViewById(R.id.categoryColorView);
            this.mDurationTextView = view.findViewById(R.id.durationTextView);
        }
    }

    /**
     * Before the view exists invalidateView returns early; onViewCreated applies the stored flag
     * later.
     */
    public void setShowSearch(boolean showSearch) {
        this.mShowSearch = showSearch;
        invalidateView();
    }

    public void setMarkedCardSearchTextEnteredEventListener(MarkedCardSearchTextEnteredEventListener listener) {
        this.mMarkedCardSearchTextEnteredEventListener = listener;
    }

    /**
     * longPress is true only when a long press selects the product, never for taps or scans.
     */
    public interface EventListener extends ICFragment.EventListener {
        void onProductServiceSelected(InventoryItemsFragment sender, DBProductService productService, boolean longPress);
    }

    /**
     * Set when a camera permission request is started from getBarcodeFromCamera; cleared only
     * after the scanner has been started.
     */
    boolean isCameraOpenRequested;
    /**
     * Acts only while the view exists, the fragment is visible and a camera request is pending.
     * For the camera request id it removes the sticky broadcast so the result is not handled
     * again. Any granted entry counts as access; a missing grant array leaves the request pending.
     */
    private final BroadcastReceiver permissionGrantedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            View view = getView();
            if (view == null || !isVisible() || !isCameraOpenRequested) {
                return;
            }
            int runtimePermissionsRequestId = 0;
            if (intent != null) {
                runtimePermissionsRequestId = intent.getIntExtra("EXTRA_RUNTIME_PERMISSION_REQUEST_ID", 0);
            }

            switch (runtimePermissionsRequestId) {
                case FranposCamera.CAMERA_PERMISSION_REQUEST_ID:
                    BroadcastManager.clearStickyBroadcast("RUNTIME_PERMISSION_GRANTED");
                    int[] grantResults = intent.getIntArrayExtra("EXTRA_RUNTIME_PERMISSIONS_GRANT_RESULTS");
                    if (grantResults == null) {
                        return;
                    }
                    boolean hasAccess = false;
                    for (int r: grantResults) {
                        if (r == PackageManager.PERMISSION_GRANTED) {
                            hasAccess = true;
                            break;
                        }
                    }

                    if (!hasAccess) {
                        ICAlertDialog.toastMessage(R.string.camera_permission_not_granted);
                        return;
                    }

                    mBarcodeScanner = new BarcodeScanner(view.getContext(), InventoryItemsFragment.this, InventoryItemsFragment.this);
                    mBarcodeScanner.scanBarcode(getActivity());
                    isCameraOpenRequested = false;
            }

        }
    };

    /**
     * A company change can switch the image setting and the gift card filter, so both are
     * recomputed through a reload.
     */
    private BroadcastReceiver mCompanyChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupItemsImagesVisibility();
            reloadData();
        }
    };

    /**
     * Reapplies the item size, which also rebuilds the grid's cells.
     */
    private BroadcastReceiver mItemsLayoutSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupInventoryItemSize();
        }
    };

    /**
     * Re-creates key-event scanning after the scanner device changes; ignored before the search
     * bar is inflated.
     */
    private BroadcastReceiver mScannerDeviceRegistered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mScannerSearchBar != null) {
                mScannerSearchBar.initializeKeyEventScanner();
            }
        }
    };
}
