/*
 * Holds a sweep-arm speed as a raw number and a unit, converting it to milliseconds on request.
 */
package com.belronor.android.framework.map.radar;

public class SweepArmSpeed {
    private SweepArmSpeedUnit unit;
    private int speed;

	/**
	 * Leaves the unit null and the speed 0.
	 */
	public SweepArmSpeed() {}
	
	public SweepArmSpeed(SweepArmSpeedUnit unit, int sweepArmSpeed) {
		this.unit = unit;
		this.speed = sweepArmSpeed;		
	}
	
	private int getRawSpeed() {
		return this.speed;
	}
    
	/**
	 * @return speed in milliseconds
	 */
	public int getSpeedInMillis() {
		int result = -1;
		// A speed of -1 means no speed and returns -1. Otherwise MSECONDS pass through, SECONDS
		// multiply by 1000 and MINUTES by 60000, e.g. 2 minutes give 120000; any other unit gives
		// -1.
		if (this.speed != -1) {
			switch (unit) {
				case MSECONDS:
					result = getRawSpeed();
					break;
				case SECONDS:
					result = getRawSpeed() * 1000;
					break;
				case MINUTES:
					result = getRawSpeed() * 1000 * 60;
					break;
			}			
		}

		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true; 
		}
		if (obj == null){
			return false; 
		}
		if (getClass() != obj.getClass()) {
			return false; 
		}
		
		SweepArmSpeed other = (SweepArmSpeed) obj;
		// Raw speed and unit are compared, so 1000 MSECONDS and 1 SECONDS are not equal.
		if (speed != other.speed){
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
		result = prime * result + speed;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "SweepArmSpeed [sweepArmSpeedUnit=" + unit + ", sweepArmSpeed=" + speed + "]";
	}
}
