/*
 * Builds random ids, such as the image file names in SaveBitmapInFile.
 */
package com.seldeto.medicalcare.utils;

import java.util.UUID;

public class UUIDBuild {

	/**
	 * 32位不带横线的UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
