/*
 * Hosts the inventory items fragment as the whole content view and answers its product selections
 * with a toast of the product's name and formatted price. It also relays runtime permission
 * results to the rest of the app as a sticky broadcast. The fragment's listener is wired in
 * onAttachFragment rather than onCreate, so a fresh fragment and one the framework restores both
 * get it.
 */
package com.velmeren;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.velmeren.DB.Models.DBProductService;
import com.velmeren.Helpers.Money;
import com.velmeren.UI.Modules.Register.Subpages.Inventory.Items.InventoryItemsFragment;
import com.velmeren.UI.Shared.Components.ICAlertDialog;
import com.velmeren.isskit.Helpers.BroadcastManager;

/**
 * The register's product screen.
 */
public class MainActivity extends Activity implements InventoryItemsFragment.EventListener {
    /**
     * Action of the broadcast posted from onRequestPermissionsResult; the two extras carry the
     * request code and the grant results array.
     */
    public static final String RUNTIME_PERMISSION_GRANTED = "RUNTIME_PERMISSION_GRANTED";
    public static final String EXTRA_RUNTIME_PERMISSION_REQUEST_ID = "EXTRA_RUNTIME_PERMISSION_REQUEST_ID";
    public static final String EXTRA_RUNTIME_PERMISSIONS_GRANT_RESULTS = "EXTRA_RUNTIME_PERMISSIONS_GRANT_RESULTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the framework restores the fragment, and a new
        // replace would drop its restored state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new InventoryItemsFragment()).commit();
        }
    }

    /**
     * Also reached for a fragment restored after the activity is recreated.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof InventoryItemsFragment) {
            ((InventoryItemsFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onProductServiceSelected(InventoryItemsFragment sender, DBProductService productService, boolean longPress) {
        // longPress is not read, so a short and a long press give the same toast.
        ICAlertDialog.toastMessage(getString(R.string.product_selected, productService.name, Money.formatCurrency(productService.getPrice())));
    }

    /**
     * Sticky, so a screen that starts observing later still gets the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BroadcastManager.postStickyBroadcast(new Intent(RUNTIME_PERMISSION_GRANTED)
                .putExtra(EXTRA_RUNTIME_PERMISSION_REQUEST_ID, requestCode)
                .putExtra(EXTRA_RUNTIME_PERMISSIONS_GRANT_RESULTS, grantResults));
    }
}
