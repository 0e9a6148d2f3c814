/*
 * Shows the matching products' names as a list in a dialog titled with the set message. A tap
 * turns the tapped search item into a product and passes it to the listener. Message, items and
 * listener must all be set before the dialog is created or a row is tapped.
 */
package com.velmeren.UI.Modules.Register.Subpages.Inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velmeren.DB.Models.DBProductService;
import com.velmeren.R;
import com.velmeren.UI.Shared.Components.PopupFragment;
import com.velmeren.isskit.Helpers.List.ListHelper;
import com.velmeren.isskit.Helpers.LocalizationManager;

import java.util.List;

/**
 * Lets the user pick one of the products that a scanned code matched.
 */
public class MultipleMatchesFoundPopupFragment extends PopupFragment {
    public interface EventListener {
        void onProductServiceSelected(DBProductService service);
    }

    private String mMessage;
    private List<DBProductService.SearchItem> mItems;
    private EventListener mListener;

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setItems(List<DBProductService.SearchItem> items) {
        mItems = items;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names keep the order of mItems, so the tapped index which picks the same item back out
        // of mItems.
        List<String> names = ListHelper.map(mItems, item -> item.name);
        // Cancel closes the dialog without calling the listener.
        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizationManager.getString(R.string.multiple_matches_found, mMessage))
                .setItems(names.toArray(new String[0]), (dialog, which) ->
                        mListener.onProductServiceSelected(DBProductService.createFromSearchItem(mItems.get(which))))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
