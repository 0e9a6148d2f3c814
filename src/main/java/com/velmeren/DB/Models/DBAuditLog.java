/*
 * Records field-level change history for syncable entities: createAuditLog compares an entity with
 * its stored copy, keeps only fields that changed or are marked to always be logged, and saves one
 * DBAuditLog row holding the old and new values as JSON. The lists of ignored and always-logged
 * field names are built once per class by reflection over the table's fields and kept in static
 * maps shared by all calls. The stored row is read as the previous state, so changes are only
 * detected while the database still holds the old values, that is, before the entity's own save.
 * The constructor stamps each row with the current time, company and employee.
 */
package com.velmeren.DB.Models;

import com.activeandroid.Cache;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.Helpers.ICDevice;
import com.velmeren.isskit.DB.AlwaysLog;
import com.velmeren.isskit.DB.LogIgnore;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.DB.VersionedSyncableEntity;
import com.velmeren.isskit.Helpers.DateUtil;
import com.velmeren.isskit.Helpers.FranposEntityType;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@Table(name = "DBAuditLog", id = "_id")
public class DBAuditLog extends VersionedSyncableEntity {
    /**
     * Keyed by entity class; each list is built on first request and then reused, with no
     * invalidation, for as long as the class is loaded.
     */
    private static final Map<Class <? extends SyncableEntity>, List<String>> ignoredFieldsCache = new HashMap<>();
    private static final Map<Class <? extends SyncableEntity>, List<String>> alwaysLogFieldsCache = new HashMap<>();

    @Column(index = true)
    public String entityId;

    @Column
    public Long entityMId;

    @Column
    public Integer entityType;

    @Column
    public String parentEntityId;

    @Column
    public Long parentEntityMId;

    @Column
    public Integer parentEntityTypeId;

    @Column
    public String auditDescription;

    @Column
    public Integer operation;

    @Column
    public Date createdDate;

    @Column
    public String newData;

    @Column
    public String oldData;

    @Column
    public Integer employeeId;

    @Column
    public Integer companyId;

    @Column
    public String registerName;

    @Column
    public String deviceUId;


    /**
     * The operation column stores id, not ordinal, so the ids 1, 3 and 4 must stay fixed if
     * constants are reordered or added.
     */
    public enum Operation {
        Create(1),
        Update(3),
        Delete(4);

        public final int id;

        Operation(int id) {
            this.id = id;
        }
    }

    /**
     * A missing company or user is recorded as 0 rather than null.
     */
    public DBAuditLog() {
        DBCompany company = DBCompany.currentCompany();
        DBEmployee currentUser = DBEmployee.getCurrentUser();

        this.createdDate = DateUtil.sqlNow();
        this.companyId = company != null ? company.id : 0;
        this.employeeId = currentUser != null ? currentUser.id : 0;
    }

    /**
     * Always includes inMemoryIdentifier as well as fields annotated with LogIgnore. The returned
     * list is the cached instance, so createAuditLog copies it before use.
     */
    private static List<String> getIgnoredFieldNames(Class<? extends SyncableEntity> entityClass) {
        if (ignoredFieldsCache.containsKey(entityClass)) {
            return ignoredFieldsCache.get(entityClass);
        }

        TableInfo tableInfo = Cache.getTableInfo(entityClass);
        List<String> ignoredFieldNames = new ArrayList<>();
        ignoredFieldNames.add("inMemoryIdentifier");

        for (Field field: tableInfo.getFields()) {
            LogIgnore logIgnore = field.getAnnotation(LogIgnore.class);
            if (logIgnore != null) {
                ignoredFieldNames.add(field.getName());
            }
        }

        ignoredFieldsCache.put(entityClass, ignoredFieldNames);
        return ignoredFieldNames;
    }

    /**
     * Uses the same caching pattern as the ignored list, collecting AlwaysLog fields. A class with
     * none caches an empty list, so reflection still runs only once for it.
     */
    private static List<String> getAlwaysLogFieldNames(Class<? extends SyncableEntity> entityClass) {
        if (alwaysLogFieldsCache.containsKey(entityClass)) {
            return alwaysLogFieldsCache.get(entityClass);
        }

        TableInfo tableInfo = Cache.getTableInfo(entityClass);
        List<String> alwaysLogFieldNames = new ArrayList<>();

        for (Field field: tableInfo.getFields()) {
            AlwaysLog alwaysLog = field.getAnnotation(AlwaysLog.class);
            if (alwaysLog != null) {
                alwaysLogFieldNames.add(field.getName());
            }
        }

        alwaysLogFieldsCache.put(entityClass, alwaysLogFieldNames);
        return alwaysLogFieldsCache.get(entityClass);
    }

    /**
     * Writes nothing when no field counts as changed. Always-logged fields never trigger a row on
     * their own; they are only included when another field changed.
     */
    public static void createAuditLog(Class<? extends SyncableEntity> entityClass, SyncableEntity entity) {
        Map<String, Object> originalMap = new HashMap<>();

        // If the entity is unsaved, or its stored row cannot be loaded, originalMap stays empty,
        // and that is treated as a creation below.
        if (entity.isSaved()) {
            SyncableEntity originalEntity = SyncableEntity.loadFromDb(entityClass, entity);
            if (originalEntity != null) {
                originalMap = originalEntity.toMapRepresentation();
            }
        }

        Map<String, Object> newMap = entity.toMapRepresentation();
        Map<String, Object> oldData = new HashMap<>();
        Map<String, Object> newData = new HashMap<>();

        // Copied into sets for fast lookups, which also leaves the cached lists untouched.
        Set<String> ignoredFields = new HashSet<>(getIgnoredFieldNames(entityClass));
        Set<String> alwaysLog = new HashSet<>(getAlwaysLogFieldNames(entityClass));

        boolean logChanges = false;
        boolean isCreated = originalMap.isEmpty();

        for (String name: newMap.keySet()) {
            if (ignoredFields.contains(name)) {
                continue;
            }

            Object newValue = newMap.get(name);
            Object oldValue = originalMap.get(name);
            // A field counts as changed only if its values differ and the entity's hook agrees.
            // For example, an old value of 5 and a new value of 5 skip the hook entirely.
            boolean shouldLog = !java.util.Objects.equals(newValue, oldValue)
                    && entity.shouldLogFieldValue(name, oldValue, newValue, originalMap, newMap);

            // An unchanged field is kept only if it is annotated AlwaysLog, and then it is
            // recorded without setting logChanges.
            if (!shouldLog && !alwaysLog.contains(name)) {
                continue;
            }

            if (shouldLog) {
                logChanges = true;
            }

            // Creations store no old values and deletions store no new values, which leaves the
            // matching JSON column null.
            if (!isCreated) {
                oldData.put(name, oldValue);
            }

            if (!entity.isDeleted) {
                newData.put(name, newValue);
            }
        }

        if (!logChanges) {
            return;
        }

        Operation operation;
        // Deletion is checked first, so a deleted entity with no stored original is still logged
        // as Delete, not Create.
        if (entity.isDeleted) {
            operation = Operation.Delete;
        } else if (isCreated) {
            operation = Operation.Create;
        } else {
            operation = Operation.Update;
        }

        FranposEntityType entityType = entity.getEntityType();
        FranposEntityType parentEntityType = entity.getParentEntityType();

        DBAuditLog log = new DBAuditLog();
        log.entityId = entity.getLogEntityId();
        log.entityMId = entity.getLogEntityMId();
        log.parentEntityId = entity.getLogParentEntityId();
        log.parentEntityMId = entity.getLogParentEntityMId();
        log.operation = operation.id;
        // A missing entity type is stored as null, not 0.
        log.entityType = entityType != null ? entityType.id : null;
        log.parentEntityTypeId = parentEntityType != null ? parentEntityType.id : null;
        log.oldData = oldData.isEmpty() ? null : new JSONObject(oldData).toString();
        log.newData = newData.isEmpty() ? null : new JSONObject(newData).toString();
        log.deviceUId = ICDevice.getDeviceId();
        log.registerName = ICDevice.getUserDefinedName();
        log.saveWithoutRelations();
    }
}
