/*
 * A stored employee with a pincode and a comma-separated list of permission ids. The static
 * helpers look up employees through the current session: getCurrentUser by employee id and
 * findByPincode within the session's company. Each helper queries the database on every call.
 */
package com.velmeren.DB.Models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.velmeren.UserSession;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.DB.LogIgnore;

import java.util.Arrays;

@Table(name = "DBEmployee", id = "_id")
public class DBEmployee extends SyncableEntity {
    @Column
    public String name;

    @Column
    public Integer companyId;

    @LogIgnore
    @Column
    public String pincode;

    /**
     * The permission rule ids the employee holds, comma separated, e.g. "1049,1140".
     */
    @Column
    public String permissions;

    public boolean hasPermission(Integer permissionRuleId) {
        // Each comma-separated part must equal the id exactly, so permissions "1049,1140" grant
        // 1140 but not 104, and a space after a comma keeps that id from matching.
        return permissionRuleId != null && !TextUtils.isEmpty(permissions)
                && Arrays.asList(permissions.split(",")).contains(String.valueOf(permissionRuleId));
    }

    public static DBEmployee getCurrentUser() {
        return new Select().from(DBEmployee.class)
                .where("id = ?", UserSession.getInstance().getCurrentEmployeeId())
                .and("isDeleted = 0")
                .executeSingle();
    }

    public static boolean hasPermissionForCurrentUser(Integer permissionRuleId) {
        DBEmployee user = getCurrentUser();
        // With no current employee every permission is denied.
        return user != null && user.hasPermission(permissionRuleId);
    }

    /**
     * An employee of the current company with that pincode, or null.
     */
    public static DBEmployee findByPincode(String pincode) {
        // If several employees share the pincode, executeSingle returns just one of them.
        return new Select().from(DBEmployee.class)
                .where("pincode = ?", pincode)
                .and("companyId = ?", UserSession.getInstance().getCurrentCompanyId())
                .and("isDeleted = 0")
                .executeSingle();
    }
}
