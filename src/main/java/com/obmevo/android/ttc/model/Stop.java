/*
 * Mutable holder of one stop for display: id, name, coordinates, agency number and rounded
 * distance, each with a plain getter and setter and no checks.
 */
package com.obmevo.android.ttc.model;

import java.math.BigDecimal;

/**
 * A stop as the app shows it. distanceFromLocation is in miles from the device, rounded.
 */
public class Stop
{
	private String id;
	private String name;
	private double latitude;
	private double longitude;
	/**
	 * Display turns this number into tag colours: 0 gives white text on red, and any other value
	 * gives black on gray.
	 */
	private int agencyId;
	/**
	 * Stays null until a distance is set; toString then prints "null" for it.
	 */
	private BigDecimal distanceFromLocation;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public int getAgencyId()
	{
		return agencyId;
	}

	public void setAgencyId(int agencyId)
	{
		this.agencyId = agencyId;
	}

	public BigDecimal getDistanceFromLocation()
	{
		return distanceFromLocation;
	}

	public void setDistanceFromLocation(BigDecimal distanceFromLocation)
	{
		this.distanceFromLocation = distanceFromLocation;
	}

	@Override
	public String toString()
	{
		return "Stop [id=" + id + ", name=" + name + ", latitude=" + latitude + ", longitude=" + longitude + ", agencyId=" + agencyId + ", distanceFromLocation=" + distanceFromLocation + "]";
	}
}
