/*
 * Creates the process-wide shared objects at startup, tears them down on termination, and routes
 * URLs raised by the app's screens. onCreate creates the shared configuration, location and
 * favourites before building the services. It then stores the default environment's settings if no
 * environment is set. handleURL parses a URL, decodes everything after its first '?', and
 * dispatches on the scheme. A known DTGScheme goes to a handler that starts another app, changes
 * configuration, edits favourites or calls back into the caller's InternalURLHandler; any other
 * scheme goes to handleURLWithoutSchema. Each handler returns whether the URL counts as handled,
 * and handleURL returns that value.
 */
package com.veltenia.edsa.dtg.controller;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.listing_actions.ListingActionIntentFactory;
import com.veltenia.edsa.dtg.listing_actions.ListingActionIntentsEnum;
import com.veltenia.edsa.dtg.listing_actions.exception.ActionIntentCreationException;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.DTGScheme;
import com.veltenia.edsa.dtg.model.Environment;
import com.veltenia.edsa.dtg.model.Favourites;
import com.veltenia.edsa.dtg.model.Location;
import com.veltenia.edsa.dtg.service.configuration.ConfigurationService;
import com.veltenia.edsa.dtg.service.configuration.ConfigurationServiceImpl;
import com.veltenia.edsa.dtg.service.favourites.FavouritesService;
import com.veltenia.edsa.dtg.service.favourites.FavouritesServiceImpl;
import com.veltenia.edsa.dtg.service.favourites.exception.FavouriteException;
import com.veltenia.edsa.dtg.util.ConnectionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Application context functionality
 */
public class DTGApplication extends Application {

    /**
     * Callbacks for navigation inside the calling screen; callers may pass null, in which case
     * internal, home and back URLs still count as handled but do nothing.
     */
    public interface InternalURLHandler {
        public void handleInternalURL(String internalPart);
        public void handleBack();
        public void handleHome();
    }

    public static final String LOG_TAG = "DTGAPP";

    /**
     * Default application {@link Environment}
     */
    public static final Environment DEFAULT_ENVIRONMENT = Environment.PROD;

    private ConfigurationService configurationService;
    private FavouritesService favouritesService;

    @Override
    public void onCreate() {

        super.onCreate();

        // These run before the services are constructed and before configureEnvironment, so the
        // shared objects already exist when the services are first used.
        Configuration.createSharedConfiguration(this);
        Location.createSharedLocation(this);
        Favourites.createSharedFavourites(this);
        
        this.favouritesService = new FavouritesServiceImpl();
        this.configurationService = new ConfigurationServiceImpl();

        // Configure environment
        configureEnvironment();

    }

    /**
     * When getEnvironment returns non-null, nothing is overwritten here, so a base URL or suffix
     * changed through the set-base-url and set-suffix schemes is not reset by this method.
     */
    private void configureEnvironment() {
        if(configurationService.getEnvironment() == null) {
            this.configurationService.setEnvironment(DEFAULT_ENVIRONMENT);
            this.configurationService.setBaseUrl(DEFAULT_ENVIRONMENT.getBaseUrl());
            this.configurationService.setUrlSuffix(DEFAULT_ENVIRONMENT.getUrlSuffix());
            this.configurationService.setInternalHostPattern(DEFAULT_ENVIRONMENT.getInternalHost());
        }
    }

    @Override
    public void onTerminate() {

        super.onTerminate();

        ConnectionManager.destroySharedClient();
        Configuration.destroySharedConfiguration();
        Location.destroySharedLocation();
        Favourites.destroySharedFavourites();

    }

    /**
     * Returns false for unparsable parts, unknown enum cases and most handler failures, and true
     * when a handler acted or when no installed app could open the target.
     */
    public boolean handleURL(final String URL, final InternalURLHandler internalURLHandler) {

        boolean didHandleURL = false;

        Uri dtgURI = Uri.parse(URL);

        final String scheme = dtgURI.getScheme();
        final String host = dtgURI.getHost();
        final String path = dtgURI.getPath();

        // A URL lacking scheme, host or path is not dispatched and yields false.
        if(scheme != null && host != null && path != null) {

            try {

                // Everything after the first '?' is decoded, for example "?a%20b" gives "a b" and
                // '+' becomes a space; with no '?', indexOf returns -1, so the whole URL is
                // decoded. Malformed percent escapes throw IllegalArgumentException, caught below.
                final String decodedParameters = URLDecoder.decode(
                    URL.substring(URL.indexOf('?') + 1),
                    "UTF-8"
                );

                // A null result marks a scheme outside DTGScheme and sends the raw URL to
                // handleURLWithoutSchema.
                DTGScheme dtgScheme = DTGScheme.safeValueOf(scheme);

                if(dtgScheme == null) {
                  didHandleURL = handleURLWithoutSchema(URL, decodedParameters);
                } else {
                    switch(dtgScheme) {
                    case DTG_EXTERNAL:
                      didHandleURL = handleExternalUrl(decodedParameters);
                      break;

                    case DTG_SET_BASE_URL:
                      didHandleURL = setBaseUrl(decodedParameters); 
                      break;

                    case DTG_SET_SUFFIX:
                      didHandleURL = setUrlSuffix(decodedParameters); 
                      break;

                    case DTG_TEL:
                      didHandleURL = callNumber(decodedParameters);
                      break;

                    case DTG_MAIL_TO:
                      didHandleURL = sendEmail(decodedParameters);
                      break;

                    case DTG_NAVIGATE:
                      didHandleURL = navigateTo(decodedParameters);
                      break;

                    case DTG_INTERNAL:
                        didHandleURL = handleInternalUrl(internalURLHandler, decodedParameters);
                        break;

                    case DTG_HOME:
                      didHandleURL = handleHome(internalURLHandler);
                      break;

                    case DTG_BACK:
                      didHandleURL = handleBack(internalURLHandler);
                      break;

                    case DTG_VIDEO:
                      didHandleURL = handleVideo(decodedParameters);
                      break;

                    case DTG_ADD_FAVOURITE:
                      didHandleURL = addFavourite();
                      break;

                    case DTG_DELETE_FAVOURITE:
                      didHandleURL = deleteFavourite();
                      break;

                    // Any enum value without a case leaves the result false.
                    default:
                      break;
                    }
                  }

            } catch(UnsupportedEncodingException | IllegalArgumentException e) {
                // Decoding and parsing failures are logged and the URL is reported as not handled.
                Log.w(LOG_TAG, e);
            } catch(ActivityNotFoundException e) {
                // No app on the device can open the link
                Log.w(LOG_TAG, e);
                // This covers handlers that do not catch ActivityNotFoundException themselves
                // (external, tel, mail, video and schemaless URLs); the URL then counts as handled
                // even though nothing opened.
                didHandleURL = true;
            }

        }

        return didHandleURL;

    }

    /**
     * No argument is passed, so the service decides which favourite to remove; true on success,
     * false after a logged FavouriteException.
     */
    private boolean deleteFavourite() {

        boolean didHandleURL = false;

        try {

            this.favouritesService.deleteFavourite();
            didHandleURL = true;

        } catch (FavouriteException e) {
            Log.e(LOG_TAG, "Error deleting favorite", e);
        }

        return didHandleURL;

    }

    /**
     * Same contract as deleteFavourite: the service chooses what to add, and only a
     * FavouriteException yields false.
     */
    private boolean addFavourite() {

        boolean didHandleURL = false;

        try {

            this.favouritesService.addFavourite();
            didHandleURL = true;

        } catch (FavouriteException e) {
            Log.e(LOG_TAG, "Error adding favorite", e);
        }

        return didHandleURL;

    }

    /**
     * Reports the URL handled whether or not a handler was supplied.
     */
    private boolean handleBack(
        final InternalURLHandler internalURLHandler
    ) {

        // go back
        if(internalURLHandler != null) {
            internalURLHandler.handleBack();
        }        

        return true;

    }

    private boolean handleHome(
        final InternalURLHandler internalURLHandler
    ) {

        // go to main screen
        if(internalURLHandler != null) {
            internalURLHandler.handleHome();
        }

        return true;

    }

    /**
     * Passes on only the decoded text after the '?', not the whole URL.
     */
    private boolean handleInternalUrl(InternalURLHandler internalURLHandler, final String decodedParameters) {

        // pass URL on for further handling
        if(internalURLHandler != null) {
            internalURLHandler.handleInternalURL(decodedParameters);
        }

        return true;

    }

    /**
     * Tries the Google Maps intent first and, if no app can take it, the default maps intent, with
     * a toast when neither can open. If the first intent cannot be created, the error is logged
     * and no fallback is tried. The method returns true in every case.
     */
    private boolean navigateTo(String decodedParameters) {

        try {
            Intent mapsIntent = ListingActionIntentFactory.getActionIntent(
                    ListingActionIntentsEnum.GOOGLE_MAPS,
                    decodedParameters);

            startActivity(mapsIntent);
        } catch(ActionIntentCreationException ex) {

                Log.e(LOG_TAG, "Could not create Google maps intent", ex);

        } catch (ActivityNotFoundException ex) {

            // No GOOGLE MAPS app installed, try default maps
            try {
                Intent mapsIntent = ListingActionIntentFactory.getActionIntent(
                        ListingActionIntentsEnum.DEFAULT_MAPS,
                        decodedParameters);

                startActivity(mapsIntent);
            } catch (ActionIntentCreationException e) {
                Log.e(LOG_TAG, "Could not create default maps intent", e);
                Toast.makeText(this, getString(R.string.no_maps_app), Toast.LENGTH_LONG).show();
            } catch(ActivityNotFoundException e) {
                // No maps application can be opened
                Toast.makeText(this, getString(R.string.no_maps_app), Toast.LENGTH_LONG).show();
            }

        }
        return true;
    }

    /**
     * Returns false only when the intent cannot be created; a missing player app surfaces in
     * handleURL, which then reports true.
     */
    private boolean handleVideo(String decodedParameters) {

        try {
            Intent intent = ListingActionIntentFactory.getActionIntent(
                    ListingActionIntentsEnum.VIDEO,
                    decodedParameters);

            startActivity(intent);

            return true;
        } catch (ActionIntentCreationException e) {

            Log.e(LOG_TAG, "Could not start video intent", e);

            return false;

        }
    }

    /**
     * Like handleVideo: false only on intent creation failure; ActivityNotFoundException
     * propagates to handleURL.
     */
    private boolean sendEmail(String decodedParameters) {

        try {
            Intent intent = ListingActionIntentFactory.getActionIntent(
                    ListingActionIntentsEnum.EMAIL,
                    decodedParameters);

            startActivity(intent);

            return true;

        } catch (ActionIntentCreationException e) {

            Log.e(LOG_TAG, "Could not start email intent", e);

            return false;

        }
    }

    /**
     * Same contract as sendEmail, using the call action intent.
     */
    private boolean callNumber(String decodedParameters) {
        try {
            Intent intent = ListingActionIntentFactory.getActionIntent(
                    ListingActionIntentsEnum.CALL,
                    decodedParameters);

            startActivity(intent);

            return true;

        } catch (ActionIntentCreationException e) {

            Log.e(LOG_TAG, "Could not create call action Intent ", e);
            return false;

        }
    }

    /**
     * Stores the decoded text as given, with no check of its form.
     */
    private boolean setUrlSuffix(String decodedParameters) {
        this.configurationService.setUrlSuffix(decodedParameters);
        return true;
    }

    /**
     * Stores the decoded text as given; later autocomplete requests append their path directly to
     * this value.
     */
    private boolean setBaseUrl(final String decodedParameters) {
        this.configurationService.setBaseUrl(decodedParameters);
        return true;
    }

    /**
     * The decoded parameters are the target URL itself. An Application context, unlike an
     * Activity, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private boolean handleExternalUrl(String decodedParameters) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent.setData(Uri.parse(decodedParameters)));
        return true;

    }

    /**
     * String.matches needs the pattern to match the whole URL. URLs that do not match open in an
     * external viewer and count as handled. URLs that do match are logged and return false.
     */
    private boolean handleURLWithoutSchema(final String URL, final String decodedParameters) {

        // open in external browser in case url does not match internal host
        if(!URL.matches(this.configurationService.getInternalHostPattern())) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(URL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return true;

        } else {
            Log.w(LOG_TAG, "Could not handle URL " + URL);
            return false;

        }
    }
}
