/*
 * An Account built from a lowercased name; a null name throws NullPointerException.
 */
package com.seldeto.medicalcare.domain;

public class RobotUser extends Account{
	
	public RobotUser(String name){
		super(name.toLowerCase());
	}
}
