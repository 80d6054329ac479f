/*
 * Maps a direction element from NextBus XML through Simple XML, holding its attributes and any
 * prediction and stop children directly inside it. Because strict = false, unknown attributes and
 * elements pass without error.
 */
package com.obmevo.android.ttc.model.nextbus;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "direction", strict = false)
public class NextBusDirection
{
	/**
	 * title is the only required attribute, so a direction without it fails to deserialize.
	 */
	@Attribute(name="title")
	private String title;

	@Attribute(name="tag", required = false)
	private String tag;

	@Attribute(name="name", required = false)
	private String name;

	/**
	 * Defaults to false when the attribute is absent.
	 */
	@Attribute(name="useForUI", required = false)
	private boolean useForUI;

	@Attribute(name="branch", required = false)
	private String branch;

	/**
	 * inline = true reads repeated prediction elements placed directly under the direction, with
	 * no wrapper element. When there are none, the list stays null.
	 */
	@ElementList(name = "prediction", inline=true, required = false)
	private List<NextBusPrediction> predictions;
	
	@ElementList(name = "stop", inline=true, required = false)
	private List<NextBusStop> stops;
	
	public String getTitle()
	{
		return title;
	}

	public String getTag()
	{
		return tag;
	}

	public String getName()
	{
		return name;
	}

	public boolean isUseForUI()
	{
		return useForUI;
	}

	public String getBranch()
	{
		return branch;
	}

	public List<NextBusPrediction> getPredictions()
	{
		return predictions;
	}
	
	public List<NextBusStop> getStops()
	{
		return stops;
	}

	@Override
	public String toString()
	{
		return "NextBusDirection [title=" + title + ", tag=" + tag + ", name=" + name + ", useForUI=" + useForUI + ", branch=" + branch + ", predictions=" + predictions + ", stops=" + stops + "]";
	}

}
