/*
 * Maps a predictions element of NextBus XML, which names the agency, route and stop by title and
 * tag and holds the direction elements beneath it. Simple XML fills it, and the fields have no
 * setters.
 */
package com.obmevo.android.ttc.model.nextbus;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "predictions", strict = false)
public class NextBusPredictions
{
	/**
	 * Each of the five attributes is required by default, so a missing one makes deserialization
	 * fail.
	 */
	@Attribute
	private String agencyTitle;

	@Attribute
	private String routeTitle;

	@Attribute
	private String routeTag;

	@Attribute
	private String stopTitle;

	@Attribute
	private String stopTag;

	/**
	 * When the element has no direction children, the list stays null rather than empty.
	 */
	@ElementList(name = "direction", inline=true, required = false)
	private List<NextBusDirection> directions;

	public String getAgencyTitle()
	{
		return agencyTitle;
	}

	public String getRouteTitle()
	{
		return routeTitle;
	}

	public String getRouteTag()
	{
		return routeTag;
	}

	public String getStopTitle()
	{
		return stopTitle;
	}

	public String getStopTag()
	{
		return stopTag;
	}

	public List<NextBusDirection> getDirections()
	{
		return directions;
	}

	@Override
	public String toString()
	{
		return "NextBusPredictions [agencyTitle=" + agencyTitle + ", routeTitle=" + routeTitle + ", routeTag=" + routeTag + ", stopTitle=" + stopTitle + ", stopTag=" + stopTag + ", directions=" + directions + "]";
	}


}
