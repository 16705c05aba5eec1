/*
 * Plain holder whose private fields Gson fills by name from the reply's JSON. Scores stay strings
 * as they were sent, and a field missing from the JSON stays null.
 */
package com.bratenor.types.netscore;

/**
 * The score server's reply to a speed test, read from its JSON by Gson: the network's overall
 * score and its scores for voice calls, video and gaming.
 */
public class MeasurementReply
{
	private String networkScore;
	private String voipScore;
	private String videoScore;
	private String gamingScore;

	public String getNetworkScore()
	{
		return networkScore;
	}

	public String getVoipScore()
	{
		return voipScore;
	}

	public String getVideoScore()
	{
		return videoScore;
	}

	public String getGamingScore()
	{
		return gamingScore;
	}
}
