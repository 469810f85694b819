/*
 * Holds only the name of the default_power table and its four columns; the empty constructor gives
 * instances no state.
 */
package com.seldeto.medicalcare.db;

public class AppointmentDefaultPowerDao {
	public static final String TABLE_NAME = "default_power";
	public static final String DEFAULT_POWER_ID = "id";
	public static final String DEFAULT_POWER_ENDTIME = "endtime";
	public static final String DEFAULT_POWER_ISEMPOWER = "isempower";
	public static final String DEFAULT_POWER_STARTTIME = "starttime";
	
	public AppointmentDefaultPowerDao() {
		
	}
}
