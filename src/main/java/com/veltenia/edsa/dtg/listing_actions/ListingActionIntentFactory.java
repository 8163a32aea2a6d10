/*
 * Builds Android intents for listing actions: dialling a number, sending an email, showing a
 * destination in a maps app, or playing an mp4 video. getActionIntent chooses the builder from the
 * enum value and passes the raw parameters string on to it. The two maps builders share
 * getMapsUri, which reads an address from JSON and throws InvalidParametersException if it can't.
 * Every builder sets FLAG_ACTIVITY_NEW_TASK, so the intents can also be started from a
 * non-activity context.
 */
package com.veltenia.edsa.dtg.listing_actions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.veltenia.edsa.dtg.listing_actions.exception.ActionIntentCreationException;
import com.veltenia.edsa.dtg.listing_actions.exception.InvalidParametersException;
import com.veltenia.edsa.dtg.listing_actions.exception.UnsupportedActionSchemeException;
import com.veltenia.edsa.dtg.listing_actions.model.EmailModel;
import com.veltenia.edsa.dtg.listing_actions.model.preparer.EmailModelPreparer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ListingActionIntentFactory {
	// Private constants ----------------------------------------------------------------------------------------------------

	private static final String LOG_TAG = "ListingActionIntentFactory";
	private static final String GOOGLE_MAPS_CLASS = "com.google.android.maps.MapsActivity";
	private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

	// Public methods -------------------------------------------------------------------------------------------------------

	public static Intent getActionIntent(ListingActionIntentsEnum listingActionIntentsEnum, String parameters)
		throws ActionIntentCreationException {

		Intent actionIntent;

		// Each of the five enum values has its own case, so the default branch only throws for a
		// value with no case here; a null enum makes the switch throw NullPointerException.
		switch (listingActionIntentsEnum) {
			case CALL:
				actionIntent = getCallActionIntent(parameters);
				break;
			case EMAIL:
				actionIntent = getMailToActionIntent(parameters);
				break;
			case GOOGLE_MAPS:
				actionIntent = getGoogleMapsActionIntent(parameters);
				break;
			case DEFAULT_MAPS:
				actionIntent = getDefaultMapsIntent(parameters);
				break;
			case VIDEO:
				actionIntent = getVideoIntent(parameters);
				break;
			default:
				throw new UnsupportedActionSchemeException("Unsupported action intent" + listingActionIntentsEnum.name());
		}

		return actionIntent;
	}

	private static Intent getVideoIntent(final String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
		// setDataAndType sets the URI and the MIME type together, because calling setType on its
		// own would clear the data URI given to the constructor.
		intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// Helpers --------------------------------------------------------------------------------------------------------------

	private static Intent getDefaultMapsIntent(String parameters) throws InvalidParametersException {

		String uri = getMapsUri(parameters);

		Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return mapsIntent;
	}

	private static Intent getGoogleMapsActionIntent(String parameters) throws InvalidParametersException {

		String uri = getMapsUri(parameters);

		Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// This pins the intent to the Google Maps activity, so starting it throws
		// ActivityNotFoundException if that app is not installed; DEFAULT_MAPS leaves the choice
		// to the system.
		mapsIntent.setClassName(GOOGLE_MAPS_PACKAGE, GOOGLE_MAPS_CLASS);
		mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return mapsIntent;
	}

	private static Intent getMailToActionIntent(String parameters) {

		Intent mailToIntent = new Intent(Intent.ACTION_SEND);
		mailToIntent.setType("text/html");
		mailToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		EmailModelPreparer emailModelPreparer = new EmailModelPreparer();
		// EmailModelPreparer turns the parameters string into the recipient, subject and body used
		// below.
		EmailModel emailModel = emailModelPreparer.prepareModel(parameters);

		// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
		// one-element array.
		mailToIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailModel.getEmailTo()});
		mailToIntent.putExtra(Intent.EXTRA_SUBJECT, emailModel.getSubject());
		mailToIntent.putExtra(Intent.EXTRA_TEXT, emailModel.getBody());

		return mailToIntent;
	}

	private static Intent getCallActionIntent(String parameters) {

		Intent intentToCall = new Intent(Intent.ACTION_DIAL);
		intentToCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The parameters are appended as they are; ACTION_DIAL only fills in the dialler, and the
		// user still has to place the call.
		intentToCall.setData(Uri.parse("tel:" + parameters));

		return intentToCall;
	}

	private static String getMapsUri(String parameters) throws InvalidParametersException {

		String location;

		try {
			location = new JSONObject(parameters).getString("address");
		} catch (JSONException jsonE) {
			Log.w(LOG_TAG, jsonE);
			throw new InvalidParametersException("Could not parse JSON from parameters " + parameters, jsonE);
		}

		return String.format(Locale.getDefault(), "http://maps.google.com/maps?&daddr=%s", Uri.encode(location));
	}
}
