/*
 * Tests the register's inventory item grid in MainActivity against a seeded local database and the
 * back-office test base. setUp makes company 1 and employee 5 current, saves two employees with
 * different pincodes and permissions, a coloured category and a range of products; start launches
 * the activity and looks up the fragment and grid. Tests type, scan or tap in the search field and
 * grid, press buttons on the latest alert dialog, and judge results by grid rows, alert texts and
 * the count and text of toasts, idling the main looper after each action.
 */
package com.velmeren.UI.Modules.Register.Subpages.Inventory.Items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.velmeren.DB.Models.DBCategory;
import com.velmeren.DB.Models.DBCompany;
import com.velmeren.DB.Models.DBDiscount;
import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.Helpers.Settings;
import com.velmeren.MainActivity;
import com.velmeren.R;
import com.velmeren.UI.Shared.Tag.TagScannerDialog;
import com.velmeren.UserSession;
import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InventoryItemsFragmentTest extends BackOfficeTest {
    private final DBCompany mCompany = new DBCompany();
    private final List<DBProductService> mProducts = new ArrayList<>();
    private MainActivity mActivity;
    private InventoryItemsFragment mFragment;
    private GridView mGrid;

    @Before
    public void setUp() {
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, 1);
        Settings.putInt(UserSession.CURRENT_EMPLOYEE_ID, 5);
        // Employee 5 is current; in the tests below employee 6's pincode 1234 is the one accepted
        // for adding products.
        employee(5, "0000", "1142");
        employee(6, "1234", "1049");
        mCompany.id = 1;
        mCompany.saveWithoutRelations();
        DBCategory category = new DBCategory();
        category.id = 3;
        // The grid shows this colour with its alpha lowered from FF to B3, as the first test
        // asserts.
        category.buttonColor = 0xFF336699;
        category.saveWithoutRelations();

        // Products are only collected by product() and saved together at the end of setUp, so
        // fields set on them after it returns are stored too.
        DBProductService apple = product("Apple", "111", 1.5, true);
        apple.id = 11;
        apple.productCode = "X9";
        apple.categoryId = 3;
        apple.categoryPath = "/3/";
        product("Banana", "222", 3.0, true);
        DBProductService wine = product("Red wine 0.75 l", "333", 9.0, false);
        wine.purchasingSku = "3336";
        wine.purchasePackQuantity = 6;
        product("Gift card", "444", 25.0, true).isGiftCard = true;
        product("Knife", "555", 7.0, false).isNotForSale = true;
        product("Cheese", "2123456", 20.0, false);
        product("Bone", "B1", 2.0, false).productCode = "DUP";
        product("Ball", "B2", 2.0, false).productCode = "DUP";
        // Pear belongs to company 2 and is not shown for the current company 1.
        product("Pear", "666", 1.0, true).companyId = 2;
        mProducts.forEach(DBProductService::saveWithoutRelations);
    }

    @Test
    public void startShowsQuickCheckoutCatalogInModesAndSortOrders() {
        start();
        // Of the quick-checkout products, Gift card and the other company's Pear are left out,
        // giving Apple and Banana.
        assertEquals(List.of("Apple", "Banana"), names());
        View apple = mGrid.getAdapter().getView(0, null, mGrid);
        assertEquals("$1.50", ((TextView) apple.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals(0xB3336699, ((ColorDrawable) apple.findViewById(R.id.categoryColorView).getBackground()).getColor());

        mActivity.findViewById(R.id.sort_options_button).performClick();
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.scannerSearchBar).getVisibility());
        ViewGroup sortOptions = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.sort_options_item)).getChildAt(0);
        // The third sort option reverses the two rows.
        sortOptions.getChildAt(2).performClick();
        assertEquals(List.of("Banana", "Apple"), names());

        mActivity.findViewById(R.id.list_mode_button).performClick();
        assertEquals(View.VISIBLE, mGrid.getAdapter().getView(0, null, mGrid).findViewById(R.id.descriptionTextView).getVisibility());
    }

    @Test
    public void typedTextNarrowsCatalog() {
        start();
        // Search covers products outside quick checkout, and the hyphen in the query still matches
        // the space in the name.
        assertEquals(List.of("Red wine 0.75 l"), search("red-wine 0.75"));
        assertEquals(List.of("Banana"), search("22"));
        assertEquals(List.of("Apple"), search("x9"));
        // 23 appears inside Cheese's SKU 2123456 but not at its start and finds nothing, unlike 22
        // for Banana's 222.
        assertEquals(List.of(), search("23"));
        search("");
        // After clearing the search, the category filter alone keeps Apple, the one product in
        // category 3.
        mFragment.setCategoryId(3);
        assertEquals(List.of("Apple"), names());
    }

    @Test
    public void scannedCodesAddProductsOrGoToTheirListeners() {
        start();
        List<String> markedCards = new ArrayList<>();
        // With 99 and 98 listed, the code 98123 below is handed to the marked-card listener rather
        // than the catalog.
        mFragment.enabledMarkedCardSearching(true, "99,98");
        mFragment.setMarkedCardSearchTextEnteredEventListener(markedCards::add);
        DBDiscount discount = new DBDiscount();
        discount.code = "D10";
        discount.saveWithoutRelations();

        // 3336 is the wine's purchasing SKU, not its SKU, and still finds it.
        scan("3336");
        // The first seven digits are Cheese's SKU and the next five are 01250; the toast shows
        // $12.50 instead of the stored 20.0.
        scan("2123456012507");
        scan("98123");
        scan("D10");
        assertEquals("", search().getText().toString());
        assertEquals(List.of("98123"), markedCards);
        assertTrue(ShadowToast.showedToast("Red wine 0.75 l selected, $9.00"));
        assertToasts(7, "Cheese selected, $12.50");

        scan("555");
        // Knife is marked not for sale, so scanning it brings an alert instead of adding it.
        assertEquals("Not for sale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        scan("DUP");
        // DUP is the product code of both Bone and Ball, so a chooser list opens; position 1 picks
        // Bone.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertToasts(8, "Bone selected, $2.00");
    }

    @Test
    public void unknownCodeIsSearchedInBackOffice() throws Exception {
        start();
        scan("DF-2");
        // DF-2 is not in the local database; confirming the alert looks it up in the back office,
        // and the test polls for the resulting toast.
        button(AlertDialog.BUTTON_POSITIVE);
        awaitToasts(1);
        assertToasts(1, "Dog food 2 kg selected, $12.50");
        // The product found remotely is saved locally under id 101 with category path /1/ and
        // quick checkout set.
        DBProductService saved = new Select().from(DBProductService.class).where("id = ?", 101).executeSingle();
        assertEquals("/1/", saved.categoryPath);
        assertTrue(saved.quickCheckout);
    }

    @Test
    public void unknownCodeIsAddedAfterManagersPincode() {
        start();
        // Employee 5's pincode is refused for adding, while employee 6's opens the new-product
        // form with the scanned code as SKU.
        addWithPincode("0000");
        assertEquals("This employee may not add products.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        addWithPincode("1234");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NEW1", ((EditText) form.findViewById(R.id.product_sku_edit_text)).getText().toString());
        ((EditText) form.findViewById(R.id.product_name_edit_text)).setText("Mango");
        ((EditText) form.findViewById(R.id.product_price_edit_text)).setText("2");
        // Two positive presses in a row are needed before the new product is added.
        button(AlertDialog.BUTTON_POSITIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        assertToasts(1, "Mango selected, $2.00");
    }

    @Test
    public void tapSelectsAndLongPressRegistersShelfTag() throws Exception {
        start();
        mGrid.performItemClick(null, 0, 0);
        // Without digital tags enabled a long press selects the product like a tap, giving the
        // second toast.
        mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, 0, 0);
        assertToasts(2, "Apple selected, $1.50");

        mCompany.digitalTagsEnabled = true;
        mCompany.saveWithoutRelations();
        // Once the company enables digital tags, a long press opens the shelf-tag scanner dialog
        // instead.
        mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, 0, 0);
        idle();
        TagScannerDialog dialog = (TagScannerDialog) mFragment.getChildFragmentManager().findFragmentByTag("DigitalShelfTagScannerDialog");
        View tagInput = dialog.getDialog().findViewById(R.id.key_input_layout);
        // Enter with nothing typed is rejected as not a shelf tag.
        tagInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The scanned code is not a shelf tag.", shadowOf(error).getMessage());
        error.dismiss();
        idle();
        for (int key : new int[]{KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER}) {
            tagInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // Registering T7 completes asynchronously, so the test polls for the third toast.
        awaitToasts(3);
        assertToasts(3, "The tag is registered.");
    }

    @Test
    public void cameraPhotoWithBarcodeAddsItsProductOncePermitted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        start();
        mActivity.findViewById(R.id.camera_button).performClick();
        // The camera button first asks for camera permission with request code 144; the grant is
        // then delivered to the activity by hand.
        assertEquals(144, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity.onRequestPermissionsResult(144, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        Intent photoRequest = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A CODE_128 image of 111, Apple's SKU, drawn pixel by pixel into a 240 by 80 bitmap and
        // returned as the photo's data extra.
        BitMatrix matrix = new MultiFormatWriter().encode("111", BarcodeFormat.CODE_128, 240, 80);
        Bitmap photo = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 80; y++) {
                photo.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        shadowOf(mActivity).receiveResult(photoRequest, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        assertToasts(1, "Apple selected, $1.50");
    }

    @Test
    public void recreatedViewKeepsOneLayoutListenerAndIgnoresUnaskedResult() throws Exception {
        start();
        int listeners = layoutListenerCount();
        for (int i = 0; i < 3; i++) {
            // Each detach and attach recreates the fragment's view; an unchanged listener count
            // means the old view's global layout listener is removed each time.
            mActivity.getFragmentManager().beginTransaction().detach(mFragment).commitNow();
            mActivity.getFragmentManager().beginTransaction().attach(mFragment).commitNow();
        }
        assertEquals(listeners, layoutListenerCount());

        // A result for request code 1, which this test never started, is ignored and shows no
        // toast.
        mFragment.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void addWithPincode(String pincode) {
        scan("NEW1");
        // The neutral button of the unknown-code alert opens the pincode prompt.
        button(AlertDialog.BUTTON_NEUTRAL);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pincode_edit_text)).setText(pincode);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    private DBProductService product(String name, String sku, double price, boolean quickCheckout) {
        DBProductService product = new DBProductService();
        product.companyId = 1;
        product.name = name;
        product.sku = sku;
        product.price = price;
        product.quickCheckout = quickCheckout;
        mProducts.add(product);
        return product;
    }

    private static void employee(int id, String pincode, String permissions) {
        DBEmployee employee = new DBEmployee();
        employee.id = id;
        employee.companyId = 1;
        employee.pincode = pincode;
        employee.permissions = permissions;
        employee.saveWithoutRelations();
    }

    private void start() {
        // start must run before a test touches mActivity, mFragment or mGrid; the fragment is
        // expected in android.R.id.content.
        mActivity = Robolectric.setupActivity(MainActivity.class);
        idle();
        mFragment = (InventoryItemsFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
        mGrid = mActivity.findViewById(R.id.inventoryItemsGrid);
    }

    private int layoutListenerCount() throws Exception {
        // Reads the private listener list of the decor view's ViewTreeObserver by reflection and
        // calls its size method, since ViewTreeObserver offers no public count.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(mActivity.getWindow().getDecorView().getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) mGrid.getItemAtPosition(i);
            // Grid items are cursor rows, so names come from the name column.
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names;
    }

    private EditText search() {
        return mActivity.findViewById(R.id.search_edit_text);
    }

    private List<String> search(String text) {
        // The grid is read straight after setText, so filtering must take effect without idling.
        search().setText(text);
        return names();
    }

    private void scan(String code) {
        search().setText(code);
        // The editor action submits the text as a scan would; idling then runs the resulting
        // posted work.
        search().onEditorAction(0);
        idle();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static void assertToasts(int count, String latest) {
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToasts(int count) throws InterruptedException {
        // Polls for at most 500 × 10 ms, about five seconds, idling the main looper each time; it
        // returns without failing, leaving the following assertToasts to catch a shortfall.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
