// Stand-in for ActiveAndroid (not served by any registry): the database and the table infos.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<>();
    private static SQLiteDatabase sDatabase;

    private Cache() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = context.openOrCreateDatabase("register.db", Context.MODE_PRIVATE, null);
        sTableInfos.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    /**
     * The first call for a class creates its table from its @Column fields.
     */
    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo tableInfo = sTableInfos.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            sTableInfos.put(type, tableInfo);
            if (sDatabase != null) {
                sDatabase.execSQL(tableInfo.createTableSql());
            }
        }
        return tableInfo;
    }

    public static String getTableName(Class<?> type) {
        return getTableInfo(type).getTableName();
    }
}
