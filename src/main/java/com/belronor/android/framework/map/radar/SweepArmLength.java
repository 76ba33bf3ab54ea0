/*
 * Stores a radar sweep-arm length as the unit it was given in plus a converted integer value.
 */
package com.belronor.android.framework.map.radar;

import app.map.util.Units;

public class SweepArmLength {
	private final int lengthInMeters;
	private final SweepArmLengthUnit unit;
	
	public SweepArmLength(SweepArmLengthUnit unit, int sweepArmLength) {
		this.unit = unit;
		int l = -1;
		// Miles and nautical miles are first turned into kilometres through Units, then every
		// matched unit goes through Units.metersToMillimeters. A unit outside the three cases
		// keeps -1, and a null unit throws NullPointerException at the switch.
		switch (unit){
		case KILOMETERS:
			l = Units.metersToMillimeters(sweepArmLength);
			break;
		case MILES:
			sweepArmLength = Units.milesToKilometers(sweepArmLength);
			l = Units.metersToMillimeters(sweepArmLength);
			break;
		case NAUTICAL_MILES:
			sweepArmLength = Units.nauticalMilesToKilometers(sweepArmLength);
			l = Units.metersToMillimeters(sweepArmLength);
			break;
		}
		this.lengthInMeters = l;		
	}
	
	public int getLengthInMeters(){
		return this.lengthInMeters;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null){
			return false; 
		}
		if (getClass() != obj.getClass()) {
			return false; 
		}
		
		SweepArmLength other = (SweepArmLength) obj;
		// Both the converted value and the unit must match, so the same distance given in
		// different units is not equal.
		if (lengthInMeters != other.lengthInMeters){
			return false;
		}
		if (unit != other.unit){
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + lengthInMeters;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "SweepArmLength [mSweepArmLengthUnit=" + unit + ", mSweepArmLengthInMeters=" + lengthInMeters + "]";
	}
	
}
