package com.velmeren.isskit.DB;

import android.database.DatabaseUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.velmeren.isskit.Helpers.BroadcastManager;
import com.velmeren.isskit.Helpers.FranposEntityType;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A row that is synchronised with the back office: the server id, the local (mobile) id and the
 * deleted flag.
 */
public abstract class SyncableEntity extends Model {
    @Column
    public Integer id;

    @Column
    public Long mobileId;

    @Column
    public boolean isDeleted;

    @Column
    public String inMemoryIdentifier = UUID.randomUUID().toString();

    public boolean isSaved() {
        return getId() != null;
    }

    public static SyncableEntity loadFromDb(Class<? extends SyncableEntity> entityClass, SyncableEntity entity) {
        TableInfo tableInfo = Cache.getTableInfo(entityClass);
        return new Select().from(entityClass).where(tableInfo.getIdName() + " = ?", entity.getId()).executeSingle();
    }

    /**
     * Column name to value, for every column of the entity; dates are text in the send format.
     */
    public Map<String, Object> toMapRepresentation() {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Field field : Cache.getTableInfo(getClass()).getFields()) {
                Object value = field.get(this);
                map.put(field.getName(), value instanceof Date ? getSendDateFormatter().format(value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public boolean shouldLogFieldValue(String name, Object oldValue, Object newValue, Map<String, Object> oldMap, Map<String, Object> newMap) {
        return true;
    }

    public FranposEntityType getEntityType() {
        return null;
    }

    public FranposEntityType getParentEntityType() {
        return null;
    }

    public String getLogEntityId() {
        return id != null ? String.valueOf(id) : null;
    }

    public Long getLogEntityMId() {
        return mobileId;
    }

    public String getLogParentEntityId() {
        return null;
    }

    public Long getLogParentEntityMId() {
        return null;
    }

    /**
     * Saves this row alone; a new row takes its mobile id first. Observers of the class's
     * data-change broadcast are told.
     */
    public boolean saveWithoutRelations() {
        assignMobileId();
        save();
        BroadcastManager.postBroadcast(getDataDidChangeEventName(getClass()));
        return true;
    }

    /**
     * A new row's mobile id, one past the highest in its table, so it is known before the row is
     * first written.
     */
    protected void assignMobileId() {
        if (mobileId == null) {
            TableInfo tableInfo = Cache.getTableInfo(getClass());
            mobileId = DatabaseUtils.longForQuery(Cache.openDatabase(),
                    "SELECT IFNULL(MAX(mobileId), 0) + 1 FROM " + tableInfo.getTableName(), null);
        }
    }

    public static String getDataDidChangeEventName(Class<? extends SyncableEntity> entityClass) {
        return entityClass.getSimpleName() + "_DATA_DID_CHANGE";
    }

    public static SimpleDateFormat getSendDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }
}
