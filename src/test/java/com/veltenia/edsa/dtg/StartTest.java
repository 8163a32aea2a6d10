/*
 * Launches the app as a device would and checks its first screen: the manifest's Application is
 * DTGApplication, the launcher is HomePageActivity, and the shared location and favourites exist.
 * The shared configuration must carry the PROD values. The search form's two fields and its button
 * must be shown, not merely present in the layout.
 */
package com.veltenia.edsa.dtg;

import android.app.Activity;

import com.veltenia.edsa.dtg.controller.DTGApplication;
import com.veltenia.edsa.dtg.controller.activity.home.HomePageActivity;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Environment;
import com.veltenia.edsa.dtg.model.Favourites;
import com.veltenia.edsa.dtg.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunStoresProdAndShowsTheSearchForm() throws Exception {
        Activity activity = TestApp.launch().get();

        assertTrue(activity.getApplication() instanceof DTGApplication);
        assertTrue(activity instanceof HomePageActivity);
        assertNotNull(Location.getSharedLocation());
        assertNotNull(Favourites.getSharedFavourites());
        Configuration configuration = Configuration.getSharedConfiguration();
        // Environment name, base URL and internal host must all match Environment.PROD, and the
        // URL suffix starts as an empty string.
        assertEquals("PROD", configuration.getEnvironment());
        assertEquals(Environment.PROD.getBaseUrl(), configuration.getBaseURL());
        assertEquals(Environment.PROD.getInternalHost(), configuration.getInternalHostPattern());
        assertEquals("", configuration.getURLSuffix());
        assertTrue(activity.findViewById(R.id.fragment_search_textview_what).isShown());
        assertTrue(activity.findViewById(R.id.fragment_search_textview_where).isShown());
        assertTrue(activity.findViewById(R.id.fragment_search_button_search).isShown());
    }
}
