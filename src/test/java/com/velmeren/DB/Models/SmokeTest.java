package com.velmeren.DB.Models;

import static org.junit.Assert.assertEquals;

import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        DBCompany company = new DBCompany();
        company.id = 0;
        company.name = "A";
        company.saveWithoutRelations();
        assertEquals("A", DBCompany.currentCompany().name);
        assertEquals("Any", LocalizationManager.getString(R.string.app_general_any));
    }
}
