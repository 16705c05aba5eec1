package com.bratenor.infra.foursquare;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.Venue;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to parse venue information from Foursquare API responses.
 */
public class FoursquareQuery
{

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.FOURSQUARE);

	private static final String KEY = "FOURSQUARE_CLIENT_ID";
	private static final String SECRET = "FOURSQUARE_CLIENT_SECRET";
	private static final int TIMEOUT = 30000; //millis - 30 secs


	private URI m_uri;
	private int m_timeout = TIMEOUT;



	/**
	 * Venue retrieval is disabled.
	 *
	 * @return always null
	 */
	public List<Venue> getVenuesFromFoursquare(String locationIdentifier, String query)
	{
		// Every caller gets null, so results must be null-checked before use.
		return null;
	}


	/**
	 * Parses the venues array from a Foursquare JSON response.
	 * Errors reported in the "meta" object are sent to the error reports manager.
	 * 
	 * @return List of venues in the response, or null in case of a parse error
	 */
	private ArrayList<Venue> parseVenuesJsonArray(String jsonString)
	{
		ArrayList<Venue> venues = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			JSONObject meta = json.getJSONObject("meta");
			// The returned flag is ignored. An error in meta is only reported and parsing goes on;
			// a missing "response" then ends in null.
			checkIfError(meta, m_uri);

			JSONObject response = json.getJSONObject("response");
			JSONArray items = response.getJSONArray("venues");
			int numOfItems = items.length();
			// From here a list exists, so a failure while reading items returns the venues parsed
			// so far rather than null.
			venues = new ArrayList<Venue>(numOfItems);

			for (int i=0; i<numOfItems; i++) {
				// parseVenue catches its own JSON errors, so a malformed venue is added half
				// filled instead of stopping the loop.
				Venue venue = parseVenue(items.getJSONObject(i));
				venues.add(venue);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return venues;
	}

	/**
	 * Checks if the object is an error (errorType not null), and reports an error if it is 
	 * @param meta the given JsonObject to analyze
	 * @return true if jsonObject indicates an error, false otherwise
	 */
	private boolean checkIfError(JSONObject meta, URI queryUri)
	{
		if (meta != null && !meta.isNull("errorType"))
		{
			// Catching Throwable keeps a missing errorDetail from escaping; it is logged and the
			// method returns false.
			try {
				String errorType = meta.getString("errorType");
				String errorDetail = meta.getString("errorDetail");
				ErrorReportsMngr.errorReport(
						new Exception("FoursquareQuery API received error"), 
						"uri: ", queryUri, ", errorType: ", errorType, ", errorDetail: ", errorDetail);
				return true;
			} catch (Throwable e) {
				LOG.e("FoursquareQuery.checkIfError: ",e);
			}
		} 
		return false;
	}


	/**
	 * Parses a venue, including its location and categories, from a JSON object.
	 * 
	 * @return the parsed venue
	 */
	private Venue parseVenue(JSONObject jsonItem)
	{
		Venue venue = new Venue();
		try {
			// location and categories are read first. If either is absent, the venue is returned
			// with no fields set.
			JSONObject location = jsonItem.getJSONObject("location");
			JSONArray categories = jsonItem.getJSONArray("categories");
			venue.setJsnItem(jsonItem.toString());
			venue.setId(jsonItem.getString("id"));
			venue.setName(jsonItem.getString("name"));
			venue.setVerified(jsonItem.getString("verified"));

			String address =  getParam(location, "address");  
			String city =  getParam(location, "city");
			String state =  getParam(location, "state");
			String postalCode =  getParam(location, "postalCode");
			String lat =  getParam(location, "lat");
			String lng =  getParam(location, "lng");
			String distance = getParam(location, "distance");

			venue.setLocation(address, city, state, postalCode, lat, lng, distance);

			for (int j=0; j<categories.length(); j++)
			{
				JSONObject categoryJSON = categories.getJSONObject(j);
				String categoryId	= getParam(categoryJSON, "id");
				String categoryName = getParam(categoryJSON, "name");
				String iconPath		= getParam(categoryJSON, "icon"); 
				String isPrimary	= getParam(categoryJSON, "primary");
				venue.addCategory(categoryId, categoryName, iconPath, isPrimary);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		LOG.i(venue.toString());LOG.i("\r\n");
		return venue;
	}

	private String getParam(JSONObject jsonItem, String paramName)
	{
		String result = "";
		// JSON null and absent keys both yield an empty string, so callers never get null here.
		if (!jsonItem.isNull(paramName))
			try {
				result = jsonItem.getString(paramName);
			} catch (JSONException e) {}

		return result;
	}
}
