package com.velmeren;

import com.velmeren.Helpers.Settings;

/**
 * The company and employee that are signed in. Sign-in is not part of this program: it leaves
 * their ids in Settings, where they are read.
 */
public final class UserSession {
    public static final String CURRENT_COMPANY_ID = "CURRENT_COMPANY_ID";
    public static final String CURRENT_EMPLOYEE_ID = "CURRENT_EMPLOYEE_ID";

    private static final UserSession sInstance = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return sInstance;
    }

    /**
     * 0 when no company is signed in.
     */
    public int getCurrentCompanyId() {
        return Settings.getInt(CURRENT_COMPANY_ID, 0);
    }

    public int getCurrentEmployeeId() {
        return Settings.getInt(CURRENT_EMPLOYEE_ID, 0);
    }
}
