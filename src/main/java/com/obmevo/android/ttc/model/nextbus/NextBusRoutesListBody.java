package com.obmevo.android.ttc.model.nextbus;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//Wrapper for the body tag that the NextBus data is nested under
@Root(name = "body", strict = false)
public class NextBusRoutesListBody
{
	/**
	 * Required inline list, so a body with no route elements is rejected by the parser.
	 */
	@ElementList(name = "route", inline=true)
	private List<NextBusRoute> routes;

	public List<NextBusRoute> getRoutes()
	{
		return routes;
	}

	@Override
	public String toString()
	{
		return "NextBusRoutesListBody [routes=" + routes + "]";
	}

}
