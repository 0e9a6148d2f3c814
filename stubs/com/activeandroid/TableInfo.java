// Stand-in for ActiveAndroid (not served by any registry): a table's name, id column and fields.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {
    private final Class<?> mType;
    private final String mTableName;
    private final String mIdName;
    private final Map<Field, String> mColumnNames = new LinkedHashMap<>();

    TableInfo(Class<?> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : "Id";

        // Superclass columns come first, as they are declared.
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumnNames.put(field, column.name().isEmpty() ? field.getName() : column.name());
                }
            }
        }
    }

    public Class<?> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    /**
     * ActiveAndroid's TableInfo also maps the model's id field to the id column, so its getFields
     * includes that field; here it is left out.
     */
    public Collection<Field> getFields() {
        return mColumnNames.keySet();
    }

    public String getColumnName(Field field) {
        return mColumnNames.get(field);
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<Field, String> entry : mColumnNames.entrySet()) {
            sql.append(", ").append(entry.getValue()).append(' ').append(sqlType(entry.getKey().getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == Double.class || type == double.class) {
            return "REAL";
        }
        // Float and float land here as INTEGER, whereas ActiveAndroid declares them REAL.
        if (Date.class.isAssignableFrom(type) || type == Boolean.class || type == boolean.class
                || Number.class.isAssignableFrom(type) || type.isPrimitive()) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
