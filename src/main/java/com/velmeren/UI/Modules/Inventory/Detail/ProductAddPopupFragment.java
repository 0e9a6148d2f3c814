/*
 * Builds a dialog of three edit texts in code, for the name, sku and decimal price of a new
 * product, with the sku prefilled from setInitialSku. Saving creates a product row for the current
 * company from the typed values and hands it to the listener; cancelling only closes the dialog.
 * setInitialSku must come before the dialog is created, and setListener before the save button is
 * pressed.
 */
package com.velmeren.UI.Modules.Inventory.Detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velmeren.DB.Models.DBProductService;
import com.velmeren.R;
import com.velmeren.UI.Shared.Components.PopupFragment;
import com.velmeren.UserSession;

/**
 * A new product of the current company: name, sku and price.
 */
public class ProductAddPopupFragment extends PopupFragment {
    public interface EventListener {
        void onProductAdded(DBProductService product);
    }

    private String mInitialSku;
    private EventListener mListener;

    public void setInitialSku(String sku) {
        mInitialSku = sku;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText nameEditText = addField(form, R.id.product_name_edit_text, R.string.product_name, InputType.TYPE_CLASS_TEXT);
        EditText skuEditText = addField(form, R.id.product_sku_edit_text, R.string.product_sku, InputType.TYPE_CLASS_TEXT);
        EditText priceEditText = addField(form, R.id.product_price_edit_text, R.string.product_price,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A null initial sku leaves the field empty.
        skuEditText.setText(mInitialSku);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.product_add)
                .setView(form)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.product_save, (d, w) -> {
                    DBProductService product = new DBProductService();
                    product.companyId = UserSession.getInstance().getCurrentCompanyId();
                    // Name and sku are stored as typed, even when empty.
                    product.name = nameEditText.getText().toString();
                    product.sku = skuEditText.getText().toString();
                    String price = priceEditText.getText().toString();
                    // An empty price is stored as null rather than 0; otherwise it parses as a
                    // double, e.g. "4.5" gives 4.5.
                    product.price = TextUtils.isEmpty(price) ? null : Double.valueOf(price);
                    product.saveWithoutRelations();
                    mListener.onProductAdded(product);
                })
                .create();
    }

    private EditText addField(LinearLayout form, int id, int hintResId, int inputType) {
        EditText editText = new EditText(getActivity());
        // Each field gets a fixed id, which lets the framework save and restore its text with the
        // view state.
        editText.setId(id);
        editText.setHint(hintResId);
        editText.setInputType(inputType);
        form.addView(editText);
        return editText;
    }
}
