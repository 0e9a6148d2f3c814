package com.velmeren.isskit.UI.Components;

import android.widget.TextView;

/**
 * A cursor screen narrowed by the text of its search field.
 */
public abstract class SearchableCursorFragment extends CursorFragment {
    public abstract TextView getSearchTextView();

    /**
     * The SQL condition for the text, or null for all rows.
     */
    protected abstract String searchSelectionFromSearchString(String searchString);

    protected boolean shouldLoadSearchResults() {
        return true;
    }

    public void onSearchQueryChanged(String query) {
        if (shouldLoadSearchResults()) {
            reloadData(searchSelectionFromSearchString(query));
        }
    }

    /**
     * Keeps the search field's current text applied.
     */
    @Override
    public void reloadData() {
        reloadData(searchSelectionFromSearchString(getSearchTextView().getText().toString()));
    }
}
