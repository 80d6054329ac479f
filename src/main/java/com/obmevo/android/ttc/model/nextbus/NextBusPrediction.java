/*
 * Maps one prediction element of NextBus XML into fields through Simple XML. There are no setters,
 * so values come only from deserialization, and strict = false ignores unlisted attributes.
 */
package com.obmevo.android.ttc.model.nextbus;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "prediction", strict = false)
public class NextBusPrediction
{
	/**
	 * Optional fields default to 0, false or null when the attribute is missing. So 0 here cannot
	 * be told apart from an absent value.
	 */
	@Attribute(name="epochTime", required = false)
	private long epochTime;

	/**
	 * seconds and minutes are required, so a prediction lacking either one fails to deserialize.
	 */
	@Attribute(name="seconds")
	private long seconds;

	@Attribute(name="minutes")
	private long minutes;

	@Attribute(name="isDeparture", required = false)
	private boolean isDeparture;

	@Attribute(name="affectedByLayover", required = false)
	private boolean affectedByLayover;

	@Attribute(name="dirTag", required = false)
	private String dirTag;

	@Attribute(name="vehicle", required = false)
	private String vehicle;

	@Attribute(name="block", required = false)
	private String block;

	@Attribute(name="tripTag", required = false)
	private String tripTag;

	public long getEpochTime()
	{
		return epochTime;
	}

	public long getSeconds()
	{
		return seconds;
	}

	public long getMinutes()
	{
		return minutes;
	}

	public boolean isDeparture()
	{
		return isDeparture;
	}

	public boolean isAffectedByLayover()
	{
		return affectedByLayover;
	}

	public String getDirTag()
	{
		return dirTag;
	}

	public String getVehicle()
	{
		return vehicle;
	}

	public String getBlock()
	{
		return block;
	}

	public String getTripTag()
	{
		return tripTag;
	}

	@Override
	public String toString()
	{
		return "NextBusPrediction [epochTime=" + epochTime + ", seconds=" + seconds + ", minutes=" + minutes + ", isDeparture=" + isDeparture + ", affectedByLayover=" + affectedByLayover + ", dirTag=" + dirTag + ", vehicle=" + vehicle + ", block=" + block + ", tripTag=" + tripTag + "]";
	}


}
