/*
 * Maps a route element of NextBus XML through Simple XML. It holds identity and color attributes,
 * a latitude and longitude bounding box, and the route's stop and direction children. The fields
 * have no setters, and strict = false makes unknown content be ignored.
 */
package com.obmevo.android.ttc.model.nextbus;

import java.math.BigDecimal;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "route", strict = false)
public class NextBusRoute
{
	@Attribute(name="tag", required = false)
	private String tag;

	/**
	 * title is the only required attribute; tag and the others may be absent and then stay null.
	 */
	@Attribute(name="title")
	private String title;

	@Attribute(name="color", required = false)
	private String color;

	@Attribute(name="oppositeColor", required = false)
	private String oppositeColor;

	/**
	 * BigDecimal keeps the coordinate exactly as written in the attribute text instead of rounding
	 * it into a double.
	 */
	@Attribute(name="latMin", required = false)
	private BigDecimal latMin;

	@Attribute(name="latMax", required = false)
	private BigDecimal latMax;

	@Attribute(name="lonMin", required = false)
	private BigDecimal lonMin;

	@Attribute(name="lonMax", required = false)
	private BigDecimal lonMax;

	/**
	 * entry gives the name of each inline child element. Both stops and directions stay null when
	 * no such children appear.
	 */
	@ElementList(entry = "stop", inline=true, required = false)
	private List<NextBusStop> stops;

	@ElementList(entry = "direction", inline=true, required = false)
	private List<NextBusDirection> directions;

	public String getTag()
	{
		return tag;
	}

	public String getTitle()
	{
		return title;
	}

	public String getColor()
	{
		return color;
	}

	public String getOppositeColor()
	{
		return oppositeColor;
	}

	public BigDecimal getLatMin()
	{
		return latMin;
	}

	public BigDecimal getLatMax()
	{
		return latMax;
	}

	public BigDecimal getLonMin()
	{
		return lonMin;
	}

	public BigDecimal getLonMax()
	{
		return lonMax;
	}

	public List<NextBusStop> getStops()
	{
		return stops;
	}

	public List<NextBusDirection> getDirections()
	{
		return directions;
	}

	@Override
	public String toString()
	{
		return "NextBusRoute [tag=" + tag + ", title=" + title + ", color=" + color + ", oppositeColor=" + oppositeColor + ", latMin=" + latMin + ", latMax=" + latMax + ", lonMin=" + lonMin + ", lonMax=" + lonMax + ", stops=" + stops + ", directions=" + directions + "]";
	}
}
