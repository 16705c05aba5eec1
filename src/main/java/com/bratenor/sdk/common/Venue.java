/*
 * Collects one venue search result through setters and keeps the raw JSON beside the parsed
 * fields; name, address and distance have getters, while the other fields appear only in toString.
 */
package com.bratenor.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue from the Foursquare venue search, offered when the user tags a network: its id, name,
 * address and categories, and the JSON it was read from.
 */
public class Venue
{
	private String m_jsnItem;
	private String m_id;
	private String m_name;
	private String m_verified;
	private String m_address;
	private String m_city;
	private String m_state;
	private String m_postalCode;
	private String m_lat;
	private String m_lng;
	private String m_distance;
	/** Each category as {id, name, icon path, is primary}. */
	private final List<String[]> m_categories = new ArrayList<>();

	public void setJsnItem(String json) { m_jsnItem = json; }

	public void setId(String id) { m_id = id; }

	public String getName() { return m_name; }

	public void setName(String name) { m_name = name; }

	public void setVerified(String verified) { m_verified = verified; }

	/**
	 * Every location part, coordinates and distance included, is kept as the string the search
	 * gave; a null part prints as "null" in toString.
	 */
	public void setLocation(String address, String city, String state, String postalCode, String lat, String lng, String distance)
	{
		m_address = address;
		m_city = city;
		m_state = state;
		m_postalCode = postalCode;
		m_lat = lat;
		m_lng = lng;
		m_distance = distance;
	}

	public String getAddress() { return m_address; }

	public String getDistance() { return m_distance; }

	/**
	 * Appends without a duplicate check, so a category added twice is counted twice in toString.
	 */
	public void addCategory(String id, String name, String iconPath, String isPrimary)
	{
		m_categories.add(new String[] {id, name, iconPath, isPrimary});
	}

	@Override
	public String toString()
	{
		// The distance is printed with an "m" suffix, e.g. "120m", and the categories only as a
		// count.
		return "Venue " + m_id + " '" + m_name + "' verified=" + m_verified + ", " + m_address + ", " + m_city + ", " + m_state + " "
				+ m_postalCode + " (" + m_lat + "," + m_lng + ") " + m_distance + "m, " + m_categories.size() + " categories";
	}
}
