/*
 * Simple XML fills these fields from the attributes of a stop element. Only tag is required, so a
 * stop under a direction parses with title and stopId null and lat and lon at 0.0. strict=false
 * lets unknown attributes and elements pass.
 */
package com.obmevo.android.ttc.model.nextbus;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A stop of a routeConfig answer. Under a direction a stop has only its tag.
 */
@Root(name = "stop", strict = false)
public class NextBusStop
{
	@Attribute(name="tag")
	private String tag;

	@Attribute(name="title", required = false)
	private String title;

	/**
	 * A missing lat or lon leaves 0.0, which cannot be told apart from a real zero coordinate.
	 */
	@Attribute(name="lat", required = false)
	private double lat;

	@Attribute(name="lon", required = false)
	private double lon;

	@Attribute(name="stopId", required = false)
	private String stopId;

	public String getTag()
	{
		return tag;
	}

	public String getTitle()
	{
		return title;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public String getStopId()
	{
		return stopId;
	}

	@Override
	public String toString()
	{
		return "NextBusStop [tag=" + tag + ", title=" + title + ", lat=" + lat + ", lon=" + lon + ", stopId=" + stopId + "]";
	}
}
