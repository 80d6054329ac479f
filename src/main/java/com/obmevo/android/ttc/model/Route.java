/*
 * Represents a transit route that Gson reads from JSON through display_name and id. It also
 * supplies display colors as hex strings without a leading #. The three color getters derive their
 * result from the numeric route ID by fixed ranges and fall back to the default fields. The
 * matching setters discard their input.
 */
package com.obmevo.android.ttc.model;

import com.google.gson.annotations.SerializedName;

public class Route
{
	@SerializedName("display_name")
	private String name;
		
	@SerializedName("id")
	private String routeID;
	
	/**
	 * These defaults are returned when the ID is null or lies outside every listed range.
	 */
	private String defaultBorderColor="F44336";
	private String defaultColor="F44336";
	private String defaultTextColor="FFFFFF";
	
	public Route()
	{
	}
	
	public Route(String id)
	{
		routeID=id;
	}
	
	public Route(String n, String id)
	{
		name=n;
		routeID=id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRouteID()
	{
		return routeID;
	}

	public void setRouteID(String routeID)
	{
		this.routeID = routeID;
	}

	public String getDefaultBorderColor()
	{
		// A null ID returns the default before any parsing. A non-null ID that is not an integer
		// makes Integer.valueOf throw NumberFormatException, here and in the other color getters.
		if(routeID==null){
			return defaultBorderColor;
		}else if(Integer.valueOf(routeID)>=185 && Integer.valueOf(routeID)<=199){
			return "01a650";
		}else if(Integer.valueOf(routeID)>=141 && Integer.valueOf(routeID)<=145){
			return "01a650";
		}else if(Integer.valueOf(routeID)>=300 && Integer.valueOf(routeID)<=399){
			return "0856a4";
		}else{
			return defaultBorderColor;
		}		
	}

	// Colors are derived from the route ID, so the value is ignored
	public void setDefaultBorderColor(String defaultBorderColor)
	{
	}

	public String getColor()
	{
		if(routeID==null){
			return defaultColor;
		}else if(Integer.valueOf(routeID)>=185 && Integer.valueOf(routeID)<=199){
			return "01a650";
		}else if(Integer.valueOf(routeID)>=141 && Integer.valueOf(routeID)<=145){
			return "FFFFFF";
		}else if(Integer.valueOf(routeID)>=300 && Integer.valueOf(routeID)<=399){
			return "FFFFFF";
		}else{
			return defaultColor;
		}
	}

	// Colors are derived from the route ID, so the value is ignored
	public void setColor(String color)
	{
	}

	public String getTextColor()
	{
		if(routeID==null){
			return defaultTextColor;
		}else if(Integer.valueOf(routeID)>=185 && Integer.valueOf(routeID)<=199){
			return "FFFFFF";
		}else if(Integer.valueOf(routeID)>=141 && Integer.valueOf(routeID)<=145){
			return "01a650";
		}else if(Integer.valueOf(routeID)>=300 && Integer.valueOf(routeID)<=399){
			return "0856a4";
		}else{
			return defaultTextColor;
		}
	}

	// Colors are derived from the route ID, so the value is ignored
	public void setTextColor(String textColor)
	{
	}
	
	@Override
	public String toString()
	{
		return "Route [Name=" + name + ", RouteID=" + routeID + "]";
	}
}
