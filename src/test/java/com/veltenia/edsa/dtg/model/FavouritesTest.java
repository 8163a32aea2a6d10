package com.veltenia.edsa.dtg.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.DTGApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private final List<String> cookies = new ArrayList<>();

    private String favouritesCookie() {
        cookies.clear();
        Favourites.getSharedFavourites().enumerateCookies((name, value, lastCookie) -> cookies.add(name + "=" + value));
        return cookies.get(0);
    }

    @Test
    public void favouriteLinksPersistAcrossARestartAndBroadcast() throws Exception {
        DTGApplication application = (DTGApplication) TestApp.launch().get().getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(Favourites.BROADCAST_ACTION_FAVOURITES_CHANGED));

        assertTrue(application.handleURL("dtg-add-favourite://add/", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());

        // A restart reads them back from the preferences.
        Favourites.createSharedFavourites(application);
        assertEquals("dtg-favourites=[null]", favouritesCookie());

        assertTrue(application.handleURL("dtg-delete-favourite://delete/", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts.size());
        Favourites.createSharedFavourites(application);
        assertEquals("dtg-favourites=[]", favouritesCookie());
    }
}
