// Stand-in for ActiveAndroid (not served by any registry): a query's conditions and its rows.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArguments = new ArrayList<>();

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        for (Object arg : args) {
            mArguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Cache.getTableName(mType);
        String sql = "SELECT * FROM " + table + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
        List<T> result = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql, mArguments.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                // Each row always gets a new instance in this stub, unlike ActiveAndroid, which
                // reuses a model already held in its entity cache for the same id.
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
