/*
 * Registers a digital shelf tag to a product: posts the tag code with the product's server id
 * under "productId" to the shelf-tag endpoint.
 */
package com.velmeren.Syncronization.Specific.Product;

import com.velmeren.Syncronization.Listeners.TaskCompletionListener;
import com.velmeren.Syncronization.Specific.RegisterTagTask;

public class RegisterDigitalShelfTagTask extends RegisterTagTask {
    public RegisterDigitalShelfTagTask(String tagCode, Integer productId, TaskCompletionListener listener) {
        super("products/shelf-tags/register", "productId", tagCode, productId, listener);
    }
}
