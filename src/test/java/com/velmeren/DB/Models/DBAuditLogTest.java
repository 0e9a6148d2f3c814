/*
 * Checks the rows the audit log writes for saved entities: which operation is stored, which fields
 * go into the old and new data, and the company, employee, register and device stamped on each
 * row. setUp stores the current company 7, employee 3 and register name "Front desk" in the
 * settings and saves the matching company and employee rows; the first test reads these back from
 * its log row. Rows are read back in insertion order through logs().
 */
package com.velmeren.DB.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.velmeren.Helpers.ICDevice;
import com.velmeren.Helpers.Settings;
import com.velmeren.UserSession;
import com.velmeren.isskit.DB.AlwaysLog;
import com.velmeren.isskit.DB.LogIgnore;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Helpers.FranposEntityType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAuditLogTest {
    /**
     * A test entity with one field of each kind: an ordinary column, one logged with every change,
     * and one never logged.
     */
    @Table(name = "AuditedEntity", id = "_id")
    public static class AuditedEntity extends SyncableEntity {
        @Column
        public String name;

        @AlwaysLog
        @Column
        public Integer branch;

        @LogIgnore
        @Column
        public String secret;
    }

    @Before
    public void setUp() {
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, 7);
        Settings.putInt(UserSession.CURRENT_EMPLOYEE_ID, 3);
        Settings.putString(ICDevice.REGISTER_NAME, "Front desk");
        // Stored so that company 7 and employee 3 exist as rows, not only as ids in the settings.
        DBCompany company = new DBCompany();
        company.id = 7;
        company.saveWithoutRelations();
        DBEmployee employee = new DBEmployee();
        employee.id = 3;
        employee.saveWithoutRelations();
    }

    private static List<DBAuditLog> logs() {
        return new Select().from(DBAuditLog.class).execute();
    }

    @Test
    public void savingAProductLeavesAnAuditRow() throws Exception {
        // Made on the register: no server id yet.
        DBProductService product = new DBProductService();
        // The first save is a Create whose new data holds the name and whose old data is null.
        product.name = "Red wine";
        product.saveWithoutRelations();

        // Changing only the price makes the second save an Update whose new data has just that one
        // key.
        product.price = 9.5;
        product.saveWithoutRelations();

        List<DBAuditLog> logs = logs();
        assertEquals(2, logs.size());
        DBAuditLog create = logs.get(0);
        assertEquals(DBAuditLog.Operation.Create.id, (int) create.operation);
        assertEquals(FranposEntityType.Product.id, (int) create.entityType);
        assertNull(create.oldData);
        assertEquals(product.mobileId, create.entityMId);
        assertEquals("Red wine", new JSONObject(create.newData).getString("name"));
        assertEquals(7, (int) create.companyId);
        assertEquals(3, (int) create.employeeId);
        assertEquals("Front desk", create.registerName);
        assertEquals(ICDevice.getDeviceId(), create.deviceUId);

        DBAuditLog update = logs.get(1);
        assertEquals(DBAuditLog.Operation.Update.id, (int) update.operation);
        assertEquals(product.mobileId, update.entityMId);
        JSONObject newData = new JSONObject(update.newData);
        assertEquals(1, newData.length());
        assertEquals(9.5, newData.getDouble("price"), 0);
        // The old data records the price as JSON null, since it had no value before.
        assertTrue(new JSONObject(update.oldData).isNull("price"));
    }

    @Test
    public void onlyChangedFieldsAreLoggedAndAlwaysLogFieldsRideAlong() throws Exception {
        // Unlike the product, saving this entity leaves no row, as the empty check below shows.
        AuditedEntity entity = new AuditedEntity();
        entity.name = "A";
        entity.branch = 2;
        entity.secret = "x";
        entity.save();

        // An ignored field alone, or no change at all, writes nothing.
        entity.secret = "y";
        // Only the LogIgnore field changed, so the log sees no change and writes nothing.
        DBAuditLog.createAuditLog(AuditedEntity.class, entity);
        assertTrue(logs().isEmpty());

        // The name change is logged, and branch goes along unchanged because it is marked
        // AlwaysLog; the ignored secret and inMemoryIdentifier are left out, giving exactly two
        // keys.
        entity.name = "B";
        DBAuditLog.createAuditLog(AuditedEntity.class, entity);
        JSONObject newData = new JSONObject(logs().get(0).newData);
        assertEquals("B", newData.getString("name"));
        assertEquals(2, newData.getInt("branch"));
        assertFalse(newData.has("secret"));
        assertFalse(newData.has("inMemoryIdentifier"));
        assertEquals(2, newData.length());
    }

    @Test
    public void deleteKeepsOnlyOldValues() throws Exception {
        AuditedEntity entity = new AuditedEntity();
        entity.name = "A";
        entity.save();

        // Marking the entity deleted makes the log write a Delete.
        entity.isDeleted = true;
        DBAuditLog.createAuditLog(AuditedEntity.class, entity);

        DBAuditLog log = logs().get(0);
        assertEquals(DBAuditLog.Operation.Delete.id, (int) log.operation);
        assertNull(log.newData);
        // A Delete has no new data; the old data still says isDeleted is false, the value it had
        // before.
        assertFalse(new JSONObject(log.oldData).getBoolean("isDeleted"));
    }
}
