/*
 * Builds the app's starting register screen from sample data and saves a picture of it. The
 * back-office server is started and its URL stored in settings, the sample JSON is loaded into the
 * local database by reflection, the first company and employee become current, and after a
 * permission check MainActivity is launched, the main looper idled and the decor view drawn into a
 * bitmap written as PNG.
 */
package com.velmeren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velmeren.DB.Models.DBCategory;
import com.velmeren.DB.Models.DBCompany;
import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.DB.Models.DBProductService;
import com.velmeren.Helpers.Settings;
import com.velmeren.UI.Shared.Scanner.Product.DigitalShelfTagScannerDialog;
import com.velmeren.isskit.DB.SyncableEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import backoffice.BackOfficeServer;

/**
 * The start of the app (README): the register screen over the back-office stand-in, with the
 * stand-in's sample data loaded as its sync would, drawn to target/register.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RegisterStart {
    @Test
    public void start() throws Exception {
        BackOfficeServer server = BackOfficeServer.start();
        Settings.putString(Settings.BACKOFFICE_URL, server.getBaseUrl());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(BackOfficeServer.SAMPLE_DATA))));
        // Each array must exist in the sample file, since getJSONArray throws a JSONException for
        // a missing key.
        load(data.getJSONArray("companies"), DBCompany.class);
        load(data.getJSONArray("employees"), DBEmployee.class);
        load(data.getJSONArray("categories"), DBCategory.class);
        load(data.getJSONArray("products"), DBProductService.class);
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, data.getJSONArray("companies").getJSONObject(0).getInt("id"));
        Settings.putInt(UserSession.CURRENT_EMPLOYEE_ID, data.getJSONArray("employees").getJSONObject(0).getInt("id"));

        // The sample employee may register shelf tags.
        assertTrue(DBEmployee.hasPermissionForCurrentUser(DigitalShelfTagScannerDialog.REGISTER_DIGITAL_SHELF_TAG_PERMISSION));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work posted during activity setup so the screen is complete before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/register.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /**
     * Each JSON key sets the entity's field of that name.
     */
    private static void load(JSONArray rows, Class<? extends SyncableEntity> type) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // The entity type needs a no-argument constructor reachable by reflection.
            SyncableEntity entity = type.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getField finds public fields only, including inherited ones; a key with no such
                // field ends the load with NoSuchFieldException.
                Field field = type.getField(key);
                Object value = row.get(key);
                // JSON numbers can parse as Integer, which Field.set rejects for a Double field,
                // so a value such as 5 is converted to 5.0 first; every other value is set as
                // parsed.
                field.set(entity, field.getType() == Double.class ? ((Number) value).doubleValue() : value);
            }
            entity.saveWithoutRelations();
        }
    }
}
