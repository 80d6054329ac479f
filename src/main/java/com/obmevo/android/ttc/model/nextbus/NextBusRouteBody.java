package com.obmevo.android.ttc.model.nextbus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//Wrapper for the body tag that the NextBus data is nested under
@Root(name = "body", strict = false)
public class NextBusRouteBody
{
	/**
	 * Required, so a body without a route element fails to parse.
	 */
	@Element
	private NextBusRoute route;

	public NextBusRoute getRoute()
	{
		return route;
	}

	@Override
	public String toString()
	{
		return "NextBusRouteBody [route=" + route + "]";
	}



}
