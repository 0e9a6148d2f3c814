package com.velmeren.Syncronization.Specific.Customer.Pet;

import static org.junit.Assert.assertEquals;

import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.junit.Test;

import java.util.Arrays;

public class RegisterPetTagTaskTest extends BackOfficeTest {
    @Test
    public void tagIsRegisteredToOneCustomer() throws Exception {
        assertEquals(OK, run(listener -> new RegisterPetTagTask("K9X4", 1, listener)));
        assertEquals(Arrays.asList(false, "The tag K9X4 is registered to another customer"),
                run(listener -> new RegisterPetTagTask("K9X4", 2, listener)));
    }
}
