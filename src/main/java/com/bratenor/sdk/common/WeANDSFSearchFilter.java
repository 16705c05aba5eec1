/*
 * Carries a hotspot search request from a client to the service as a parcel: the client fills it
 * with setters and the service rebuilds it through CREATOR. Fields never set keep Java defaults: a
 * zero radius and result count, false flags, and a null location, terms and language.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A search for hotspots in the vicinity: where, how far, how many, which kinds, free-text terms
 * (null for none) and the language of the results.
 */
public class WeANDSFSearchFilter extends SdkParcelable
{
	public static final Creator<WeANDSFSearchFilter> CREATOR = creator(WeANDSFSearchFilter.class, WeANDSFSearchFilter::new);

	private WeANDSFLocation m_focusLocation;
	private int m_searchRadius;
	private int m_maxResults;
	private boolean m_includeCaptive;
	private boolean m_includeSecure;
	private String[] m_freeTextMatch;
	private WeANDSFLanguage m_language;

	public WeANDSFSearchFilter()
	{
	}

	/**
	 * The order mirrors writeToParcel exactly: location, radius, max results, captive, secure,
	 * terms, language; one mismatch shifts every later read.
	 */
	WeANDSFSearchFilter(Parcel in)
	{
		m_focusLocation = readObject(in, WeANDSFLocation.CREATOR);
		m_searchRadius = in.readInt();
		m_maxResults = in.readInt();
		m_includeCaptive = readBool(in);
		m_includeSecure = readBool(in);
		m_freeTextMatch = in.createStringArray();
		m_language = readEnum(in, WeANDSFLanguage.values());
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		writeObject(out, m_focusLocation, flags);
		out.writeInt(m_searchRadius);
		out.writeInt(m_maxResults);
		writeBool(out, m_includeCaptive);
		writeBool(out, m_includeSecure);
		// writeStringArray accepts null and createStringArray then returns null, so "no terms"
		// survives the round trip.
		out.writeStringArray(m_freeTextMatch);
		writeEnum(out, m_language);
	}

	public void setFocusLocation(WeANDSFLocation location) { m_focusLocation = location; }

	/** In metres. */
	public void setSearchRadius(int radius) { m_searchRadius = radius; }

	public void setMaxResults(int maxResults) { m_maxResults = maxResults; }

	public void setIncludeCaptive(boolean include) { m_includeCaptive = include; }

	public void setIncludeSecure(boolean include) { m_includeSecure = include; }

	/**
	 * Stores the array itself, so changes the caller makes to it later show up in the next parcel.
	 */
	public void setFreeTextMatch(String[] terms) { m_freeTextMatch = terms; }

	public void setLanguage(WeANDSFLanguage language) { m_language = language; }
}
