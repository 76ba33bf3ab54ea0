/*
 * Holds a polling period as an integer count plus a PollingUnit and converts it to milliseconds.
 * The two-argument constructor rejects negative counts and a null or UNDEFINED unit. Equality and
 * hashing use both fields.
 */
package com.belronor.android.framework.map.util;

public class PollingInterval
{

	private PollingUnit pollingUnit;
	private int pollingInterval;

	public PollingInterval()
	{
	}

	public PollingInterval( PollingUnit pollingUnit, int pollingInterval)
	{
		if( pollingInterval < 0 )
			throw new IllegalArgumentException( "Polling interval value must be greater than or equal to zero" );
		if( pollingUnit == null || pollingUnit == PollingUnit.UNDEFINED )
			throw new IllegalArgumentException( "Polling interval unit should be defined (not null or " +
			                                    PollingUnit.UNDEFINED + ")" );
		this.pollingUnit = pollingUnit;
		this.pollingInterval = pollingInterval;
	}

	public int getPollingInterval() {
		return pollingInterval;
	}

	public int getIntervalMillis() {
		// Multiplies by 1000 for seconds and by 60000 for minutes: 5 SEC gives 5000 and 2 MIN
		// gives 120000. A count of -1, or any unit not listed, yields -1. The arithmetic is int,
		// so counts from 2147484 seconds or 35792 minutes upward wrap around.
		if( pollingInterval == -1 )
			return -1;

		switch( pollingUnit )
		{
		case MSEC:
			return getPollingInterval();
		case SEC:
			return getPollingInterval() * 1000;
		case MIN:
			return getPollingInterval() * 1000 * 60;
			default:
				return -1;
		}
	}

	public PollingUnit getPollingUnit()
	{
		return pollingUnit;
	}

	public void setPollingUnit( PollingUnit pollingUnit )
	{
		this.pollingUnit = pollingUnit;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( obj == null )
			return false;
		if( PollingInterval.class != obj.getClass() )
			return false;
		PollingInterval other = (PollingInterval) obj;
		if( pollingInterval != other.pollingInterval )
			return false;
		if( pollingUnit != other.pollingUnit )
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + pollingInterval;
		result = prime * result + ( ( pollingUnit == null ) ? 0 : pollingUnit.hashCode() );
		return result;
	}

	@Override
	public String toString()
	{
		return "Polling [pollingUnit=" + pollingUnit + ", pollingInterval=" + pollingInterval + "]";
	}
}
