/*
 * Describes a saved favorite: a provider ID and name, a custom name, coordinates, a tap count, a
 * creation time, a type string, a sort position and a route list. Plain getters and setters hold
 * this state. createFavoriteFromBusStop builds a partly filled instance from a Stop.
 */
package com.obmevo.android.ttc.model;

import org.joda.time.DateTime;

public class Favorite
{
	private String providerName;
	private String customName;
	private long id;
	private String providerId;
	private double latitude;
	private double longitude;
	private int taps;
	/**
	 * Joda-Time value that stays null until set, including on favorites made by
	 * createFavoriteFromBusStop.
	 */
	private DateTime createdOn;
	//TODO: Should be enum
	private String type;
	private int sortOrder;
	/**
	 * Held as one String; nothing in this class parses or checks its contents.
	 */
	private String routeList;
	
	public String getProviderId()
	{
		return providerId;
	}
	public void setProviderId(String providerId)
	{
		this.providerId = providerId;
	}
	public int getTaps()
	{
		return taps;
	}
	public void setTaps(int taps)
	{
		this.taps = taps;
	}
	public DateTime getCreatedOn()
	{
		return createdOn;
	}
	public void setCreatedOn(DateTime createdOn)
	{
		this.createdOn = createdOn;
	}
	public String getProviderName()
	{
		return providerName;
	}
	public void setProviderName(String name)
	{
		this.providerName = name;
	}
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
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
	public String getCustomName()
	{
		return customName;
	}
	public void setCustomName(String customName)
	{
		this.customName = customName;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public int getSortOrder()
	{
		return sortOrder;
	}
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	public String getRouteList()
	{
		return routeList;
	}
	public void setRouteList(String routeList)
	{
		this.routeList = routeList;
	}
	@Override
	public String toString()
	{
		return "Favorite [providerName=" + providerName + ", customName=" + customName + ", id=" + id + ", providerId=" + providerId + ", latitude=" + latitude + ", longitude=" + longitude + ", taps=" + taps + ", createdOn=" + createdOn + ", type=" + type + ", sortOrder=" + sortOrder + ", routeList=" + routeList + "]";
	}
	
	/**
	 * Copies only the stop's coordinates, ID and name. customName, type, routeList and createdOn
	 * stay null, and id, taps and sortOrder stay 0, so the caller must set any of these it needs
	 * later.
	 */
	public static Favorite createFavoriteFromBusStop(Stop mTappedStop)
	{
		Favorite newFavorite = new Favorite();
		
		// Setup common fields 
		newFavorite.setLatitude(mTappedStop.getLatitude());
		newFavorite.setLongitude(mTappedStop.getLongitude());		
		// The stop's ID goes into providerId, not id, which stays 0.
		newFavorite.setProviderId(mTappedStop.getId());
		newFavorite.setProviderName(mTappedStop.getName());
		
		return newFavorite;
	}

}
