package com.velmeren.Syncronization.Specific;

import static org.junit.Assert.assertEquals;

import com.velmeren.DB.Models.DBProductService;
import com.velmeren.Helpers.Settings;
import com.velmeren.UserSession;
import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsSearchTaskTest extends BackOfficeTest {
    @Test
    public void foundProductsAreSavedLocally() throws Exception {
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, 1);
        DBProductService known = new DBProductService();
        known.id = 102;
        known.companyId = 1;
        known.name = "Litter";
        known.saveWithoutRelations();

        // By purchasing sku: the known product is updated, not added again.
        List<Object> outcome = new ArrayList<>();
        new ProductsSearchTask("5012345678917", (success, message) -> outcome.addAll(Arrays.asList(success, message))).execute();
        await(outcome);

        assertEquals(OK, outcome);
        List<DBProductService.SearchItem> items = DBProductService.searchProductsWithCombinations(null, new String[0]);
        assertEquals(1, items.size());
        assertEquals("Cat litter", items.get(0).name);
    }
}
