package com.obmevo.android.ttc.model.nextbus;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//Wrapper for the body tag that the NextBus data is nested under
@Root(name = "body", strict = false)
public class NextBusPredictionsBody
{
	/**
	 * This list is required, so a body with no predictions element is rejected by the parser.
	 */
	@ElementList(name = "predictions", inline=true)
	private List<NextBusPredictions> predictions;

	public List<NextBusPredictions> getPredictions()
	{
		return predictions;
	}

	@Override
	public String toString()
	{
		return "NextBusPredictionsBody [predictions=" + predictions + "]";
	}

}
