/*
 * The adapter is created once in onCreate with no cursor. Each reloadData runs the subclass's
 * query and swaps the new cursor into the adapter, and onDestroy drops it. Subclasses make and
 * fill the row views through createItemView and bindView. reloadData uses mCursorAdapter, so it
 * may only be called between onCreate and onDestroy.
 */
package com.velmeren.isskit.UI.Components;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.activeandroid.Cache;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;

/**
 * A screen whose adapter view shows the rows of a cursor: those of getCursorRequest, or of
 * getDataCursor when it has none.
 */
public abstract class CursorFragment extends ICFragment {
    /**
     * A raw query on the local database.
     */
    public static class CursorRequest {
        private final String mSql;
        private final String[] mArguments;

        public CursorRequest(String sql, String... arguments) {
            mSql = sql;
            mArguments = arguments;
        }

        public Cursor execute() {
            // Each call opens a new cursor; the adapter that receives it closes it when it swaps
            // it out.
            return Cache.openDatabase().rawQuery(mSql, mArguments);
        }
    }

    private CursorAdapter mCursorAdapter;

    protected abstract CursorRequest getCursorRequest();

    /**
     * Only called when getCursorRequest returns null; the selection is whatever reloadData was
     * given, null for all rows.
     */
    protected Cursor getDataCursor(String selection) {
        return null;
    }

    protected abstract View createItemView(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void bindView(View view, Context context, Cursor cursor);

    protected abstract AdapterView getAdapterView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no cursor, so the view is empty until the first reloadData; flags 0 means
        // the adapter does not requery on its own.
        mCursorAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return createItemView(context, cursor, parent);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                CursorFragment.this.bindView(view, context, cursor);
            }
        };
    }

    /**
     * Null once the fragment is destroyed.
     */
    public CursorAdapter getCursorAdapter() {
        return mCursorAdapter;
    }

    public void reloadData() {
        reloadData(null);
    }

    protected void reloadData(String selection) {
        CursorRequest request = getCursorRequest();
        // A non-null request always wins: the selection is then ignored, so a screen that wants to
        // narrow its rows must return null here and build its cursor in getDataCursor.
        mCursorAdapter.changeCursor(request != null ? request.execute() : getDataCursor(selection));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeCursor closes the cursor it replaces, so passing null closes the last one.
        mCursorAdapter.changeCursor(null);
        mCursorAdapter = null;
    }
}
