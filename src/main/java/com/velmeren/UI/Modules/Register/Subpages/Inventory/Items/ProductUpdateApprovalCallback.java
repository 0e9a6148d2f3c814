/*
 * Callback used after an employee approval: on success it opens the product update popup for the
 * stored product in the stored fragment's child fragment manager, and ignores which employee
 * approved.
 */
package com.velmeren.UI.Modules.Register.Subpages.Inventory.Items;

import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.UI.Modules.Restaurant.Subpages.Menu.Inventory.Product.ProductUpdatePopupFragment;
import com.velmeren.isskit.Helpers.Callback;

class ProductUpdateApprovalCallback extends Callback<DBEmployee> {
    final InventoryItemsFragment fragment;
    final DBProductService productService;

    ProductUpdateApprovalCallback(InventoryItemsFragment fragment, DBProductService productService) {
        this.fragment = fragment;
        this.productService = productService;
    }

    @Override
    public void onSuccess(DBEmployee approver) {
        ProductUpdatePopupFragment.show(this.fragment.getChildFragmentManager(), this.productService);
    }
}
