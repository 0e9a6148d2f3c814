// Stand-in for ActiveAndroid (not served by any registry): a row of an entity's table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Unlike ActiveAndroid's save, this stub applies no type serializers, writes a field holding
     * another Model by toString instead of that row's id, and sends no content-resolver change
     * notification.
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                putValue(values, info.getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        SQLiteDatabase db = Cache.openDatabase();
        if (mId == null) {
            mId = db.insert(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, info.getIdName() + " = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * Columns missing from the cursor leave their fields as they are.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadFromCursor(Cursor cursor) {
        // A field typed as another Model matches no branch below and keeps its value, whereas
        // ActiveAndroid loads the related row; this stub also does not add the loaded object to an
        // entity cache.
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndex(info.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == Double.class || type == double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == java.sql.Date.class) {
                    field.set(this, new java.sql.Date(cursor.getLong(index)));
                } else if (Date.class.isAssignableFrom(type)) {
                    field.set(this, new Date(cursor.getLong(index)));
                } else if (type.isEnum()) {
                    field.set(this, Enum.valueOf((Class<Enum>) type, cursor.getString(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
