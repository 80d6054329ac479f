/*
 * Holds one rail arrival prediction with the same fields as BusStopPrediction, except the block ID
 * and the highlight flag. Unlike that class, its fields carry no Gson key annotations.
 */
package com.obmevo.android.ttc.model;

public class RailPrediction
{
	private String runId;
	/**
	 * Boxed fields stay null until set, so unboxing one that was never set throws
	 * NullPointerException.
	 */
	private Double seconds;
	private Boolean isDeparting;
	private String routeId;
	private Double predictionMins;
	private String headSign;
	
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

	public String getHeadSign()
	{
		return headSign;
	}

	public void setHeadSign(String headSign)
	{
		this.headSign = headSign;
	}

	@Override
	public String toString()
	{
		// headSign is left out of the printed text.
		return "RailPrediction [runId=" + runId + ", seconds=" + seconds + ", isDeparting=" + isDeparting + ", routeId=" + routeId + ", predictionMins=" + predictionMins + "]";
	}
}
