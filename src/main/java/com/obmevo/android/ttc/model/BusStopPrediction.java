/*
 * Holds one arrival prediction at a bus stop. Gson fills it from JSON through the @SerializedName
 * keys, and two more fields are set by the app itself. The getters and setters read and write the
 * fields directly with no checks.
 */
package com.obmevo.android.ttc.model;

import com.google.gson.annotations.SerializedName;

public class BusStopPrediction
{	
	@SerializedName("block_id")
	private String blockId;
	
	@SerializedName("run_id")
	private String runId;
	
	/**
	 * Boxed types here and below stay null when the JSON lacks the key, so callers must null-check
	 * them before unboxing.
	 */
	@SerializedName("seconds")
	private Double seconds;
	
	@SerializedName("is_departing")
	private Boolean isDeparting;
	
	@SerializedName("route_id")
	private String routeId;
	
	/**
	 * The JSON key minutes is stored under a different field name, predictionMins.
	 */
	@SerializedName("minutes")
	private Double predictionMins;
	
	private String headSign;
	
	private boolean isUIHighlighted = false;

	public String getBlockId()
	{
		return blockId;
	}

	public void setBlockId(String blockId)
	{
		this.blockId = blockId;
	}

	public String getRunId()
	{
		return runId;
	}

	public void setRunId(String runId)
	{
		this.runId = runId;
	}

	public Double getSeconds()
	{
		return seconds;
	}

	public void setSeconds(Double seconds)
	{
		this.seconds = seconds;
	}

	public Boolean getIsDeparting()
	{
		return isDeparting;
	}

	public void setIsDeparting(Boolean isDeparting)
	{
		this.isDeparting = isDeparting;
	}

	public String getRouteId()
	{
		return routeId;
	}

	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}

	public Double getPredictionMins()
	{
		return predictionMins;
	}

	public void setPredictionMins(Double predictionMins)
	{
		this.predictionMins = predictionMins;
	}	

	@Override
	public String toString()
	{
		// headSign and the highlight flag are not printed.
		return "BusStopPrediction [blockId=" + blockId + ", runId=" + runId + ", seconds=" + seconds + ", isDeparting=" + isDeparting + ", routeId=" + routeId + ", predictionMins=" + predictionMins + "]";
	}

	public boolean isUIHighlighted()
	{
		return isUIHighlighted;
	}

	public void setUIHighlighted(boolean isUIHighlighted)
	{
		this.isUIHighlighted = isUIHighlighted;
	}

	public String getHeadSign()
	{
		return headSign;
	}

	public void setHeadSign(String headSign)
	{
		this.headSign = headSign;
	}
}
