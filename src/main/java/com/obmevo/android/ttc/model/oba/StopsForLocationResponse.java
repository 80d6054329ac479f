package com.obmevo.android.ttc.model.oba;

import java.util.List;

/**
 * A OneBusAway stops-for-location answer: data.list holds the stops.
 */
public class StopsForLocationResponse
{
	private Data data;

	public Data getData()
	{
		return data;
	}

	public static class Data
	{
		private List<Stop> list;

		public List<Stop> getList()
		{
			return list;
		}
	}
}
