/*
 * Registers a pet tag to a customer: posts the tag code with the customer's server id under
 * "customerId" to the pets tag endpoint.
 */
package com.velmeren.Syncronization.Specific.Customer.Pet;

import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.Syncronization.Specific.RegisterTagTask;

public class RegisterPetTagTask extends RegisterTagTask {
    public RegisterPetTagTask(String tagCode, Integer customerId, TaskCompletionListener listener) {
        super("pets/tags/register", "customerId", tagCode, customerId, listener);
    }
}
