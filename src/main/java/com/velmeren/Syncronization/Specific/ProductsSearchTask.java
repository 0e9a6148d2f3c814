/*
 * Searches the back office for products by code, with the code URL-encoded into the query string,
 * and upserts each product in the response into the local product table under the current company.
 * The listener then hears either success, after every product is saved, or failure with the
 * error's message when the request fails or the JSON lacks a required field. A parse error midway
 * leaves the products saved before it in place.
 */
package com.velmeren.Syncronization.Specific;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.UserSession;
import com.velmeren.isskit.Webservice.AuthenticatedJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back office for the products with a scanned code and stores them locally, for the
 * current company.
 */
public class ProductsSearchTask extends AuthenticatedJsonTask {
    public interface ProductsSearchCompletionListener {
        void onProductsSearchCompleted(boolean success, String errorMessage);
    }

    private final ProductsSearchCompletionListener mListener;

    public ProductsSearchTask(String code, ProductsSearchCompletionListener listener) {
        // Uri.encode keeps characters such as & or spaces in a code from breaking the query, e.g.
        // "A&B" becomes "A%26B".
        super(0, "products/search?code=" + Uri.encode(code), null);
        mListener = listener;
    }

    /**
     * Offered even in offline mode, which only the outcome of a request sets or clears.
     */
    public static boolean isRemoteSearchNeeded(String code) {
        // True for any non-null, non-empty code; null and "" need no request.
        return !TextUtils.isEmpty(code);
    }

    @Override
    protected void onError(Exception error) {
        mListener.onProductsSearchCompleted(false, error.getMessage());
    }

    @Override
    protected void onReceivedValidJson(JSONObject json) {
        super.onReceivedValidJson(json);
        try {
            JSONArray products = json.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                saveProduct(products.getJSONObject(i));
            }
        } catch (JSONException e) {
            // Routes parse failures through the same listener path as request failures, and the
            // return keeps the success call from following.
            onError(e);
            return;
        }
        mListener.onProductsSearchCompleted(true, null);
    }

    /**
     * Updates the local row with the same server id, or adds one.
     */
    private static void saveProduct(JSONObject json) throws JSONException {
        int id = json.getInt("id");
        DBProductService product = new Select().from(DBProductService.class).where("id = ?", id).executeSingle();
        if (product == null) {
            product = new DBProductService();
            product.id = id;
        }
        product.companyId = UserSession.getInstance().getCurrentCompanyId();
        product.name = json.getString("name");
        product.sku = json.optString("sku", null);
        product.purchasingSku = json.optString("purchasingSku", null);
        product.productCode = json.optString("productCode", null);
        // name, price and categoryId are required: a missing one throws and stops the loop; the
        // optional strings become null when their key is absent.
        product.price = json.getDouble("price");
        product.categoryId = json.getInt("categoryId");
        product.categoryPath = json.optString("categoryPath", null);
        product.quickCheckout = json.optBoolean("quickCheckout");
        // isNull is true for both a missing key and a JSON null, so either leaves the pack
        // quantity null instead of 0.
        product.purchasePackQuantity = json.isNull("purchasePackQuantity") ? null : json.getInt("purchasePackQuantity");
        product.isNotForSale = json.optBoolean("isNotForSale");
        product.saveWithoutRelations();
    }
}
