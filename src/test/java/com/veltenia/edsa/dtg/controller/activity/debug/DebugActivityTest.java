/*
 * Opens the debug screen over a freshly launched home screen and checks how its controls read and
 * write the shared Configuration. The controls are the environment dropdown, the base URL,
 * internal host and suffix fields, the suffix dialog and the change-settings button. Selection and
 * text changes take effect as main-looper work, so each step idles the looper before asserting.
 * The last test follows the stored settings through to the URL that a new results screen loads.
 */
package com.veltenia.edsa.dtg.controller.activity.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private Activity home;
    private DebugActivity debug;
    private final Configuration configuration = Configuration.getSharedConfiguration();

    @Before
    public void open() throws Exception {
        home = TestApp.launch().get();
        debug = TestApp.start(DebugActivity.class, new Intent(home, DebugActivity.class));
        // Lets the work posted while the screen starts finish, so the tests see its settled state.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return debug.findViewById(id);
    }

    private Spinner dropdown() {
        return debug.findViewById(R.id.select_environment_dropdown);
    }

    @Test
    public void opensOnTheStoredEnvironmentWithTheBuildsVersion() {
        // The screen opens on the stored PROD values with an empty suffix. It shows the build's
        // version name, a date in yyyy-mm-dd form and the build number "local", and opening it
        // raises no environment toast.
        assertEquals("PROD", dropdown().getSelectedItem());
        assertEquals(Environment.PROD.getBaseUrl(), view(R.id.base_url_input).getText().toString());
        assertEquals(Environment.PROD.getInternalHost(), view(R.id.internal_host_pattern_input).getText().toString());
        assertEquals("", view(R.id.url_suffix_input).getText().toString());
        assertEquals("1.0.0", view(R.id.debug_version_version).getText().toString());
        assertTrue(view(R.id.debug_version_date).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d.*"));
        assertEquals("local", view(R.id.debug_version_build_number).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnEnvironmentStoresItsDefaultsAndCustomKeepsThem() {
        // Position 1 is QA. Choosing it stores QA's base URL and internal host, copies the URL
        // into the field and toasts the choice.
        dropdown().setSelection(1);
        idle();

        assertEquals("QA", configuration.getEnvironment());
        assertEquals("QA", dropdown().getSelectedItem());
        assertEquals(Environment.QA.getBaseUrl(), configuration.getBaseURL());
        assertEquals(Environment.QA.getInternalHost(), configuration.getInternalHostPattern());
        assertEquals(Environment.QA.getBaseUrl(), view(R.id.base_url_input).getText().toString());
        assertEquals("Environment set to QA", ShadowToast.getTextOfLatestToast());

        // Position 4 is CUSTOM. It changes only the environment name and keeps QA's base URL.
        dropdown().setSelection(4);
        idle();
        assertEquals("CUSTOM", configuration.getEnvironment());
        assertEquals(Environment.QA.getBaseUrl(), configuration.getBaseURL());
    }

    @Test
    public void editingTheBaseUrlSwitchesToCustom() {
        view(R.id.base_url_input).getEditableText().delete(0, "http://".length());
        idle();

        assertEquals("m.listings.example/", configuration.getBaseURL());
        assertEquals("CUSTOM", configuration.getEnvironment());
        assertEquals("CUSTOM", dropdown().getSelectedItem());
    }

    /**
     * Opens the dialog from the screen's button and sets both checkboxes. The caller then closes
     * it with one of the dialog's buttons.
     */
    private Dialog suffixDialog(boolean debugTicked, boolean trackingTicked) {
        view(R.id.select_suffixes_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.debug_suffix_checkbox)).setChecked(debugTicked);
        ((CheckBox) dialog.findViewById(R.id.debug_tracking_suffix_checkbox)).setChecked(trackingTicked);
        return dialog;
    }

    @Test
    public void suffixDialogFillsTheSuffixFromItsCheckboxes() {
        // Both boxes ticked and closed gives "debug=2&debugTracking=1", the parts joined by "&".
        // Cancel leaves the field as it was. Nothing ticked and closed empties the field,
        // dismisses the dialog and leaves the stored suffix empty.
        suffixDialog(true, true).findViewById(R.id.close_suffixes_dialog_button).performClick();
        assertEquals("debug=2&debugTracking=1", view(R.id.url_suffix_input).getText().toString());

        suffixDialog(false, true).findViewById(R.id.suffixes_dialog_cancel_button).performClick();
        assertEquals("debug=2&debugTracking=1", view(R.id.url_suffix_input).getText().toString());

        Dialog none = suffixDialog(false, false);
        none.findViewById(R.id.close_suffixes_dialog_button).performClick();
        assertEquals("", view(R.id.url_suffix_input).getText().toString());
        assertTrue(!none.isShowing());
        assertEquals("", configuration.getURLSuffix());
    }

    @Test
    public void changeSettingsStoresAndShowsThemAndTheResultsUseThem() throws Exception {
        String stub = ListingsStub.use();
        // The stored base URL is put back to PROD, so only the typed field can make the results
        // reach the stub.
        configuration.setBaseURL(Environment.PROD.getBaseUrl());
        view(R.id.base_url_input).setText(stub);
        view(R.id.internal_host_pattern_input).setText(".*127.0.0.1.*");
        view(R.id.url_suffix_input).setText("debug=2");
        // Robolectric's activity reports only the focus a test hands it: hand it the window's.
        shadowOf(debug).setCurrentFocus(debug.getWindow().getDecorView().findFocus());
        // Storing takes all three fields as a CUSTOM environment and confirms them in an alert
        // built from custom_environment_settings.
        view(R.id.change_settings_button).performClick();

        assertEquals("CUSTOM", configuration.getEnvironment());
        assertEquals(".*127.0.0.1.*", configuration.getInternalHostPattern());
        assertEquals("debug=2", configuration.getURLSuffix());
        assertEquals(debug.getString(R.string.custom_environment_settings, stub, ".*127.0.0.1.*", "debug=2"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        view(R.id.back_button).performClick();
        assertTrue(debug.isFinishing());

        // The results URL begins with the stored base URL followed by "searchForm?", and the
        // stored suffix is appended after "&".
        String loaded = TestApp.loadedUrl(TestApp.openResults(home, "pizza", "Cork"));
        assertTrue(loaded.startsWith(stub + "searchForm?") && loaded.endsWith("&debug=2"));
    }
}
