package com.obmevo.android.ttc.model.oba;

import java.util.List;

/**
 * One stop of a OneBusAway stops-for-location answer, read by Gson.
 */
public class Stop
{
	private String code;
	private String name;
	private double lat;
	private double lon;
	private List<String> routeIds;

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public List<String> getRouteIds()
	{
		return routeIds;
	}
}
