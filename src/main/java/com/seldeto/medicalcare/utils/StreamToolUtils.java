/*
 * Reads a whole input stream into a byte array in 1024-byte chunks.
 */
package com.seldeto.medicalcare.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 流工具类
 * 
 */
public class StreamToolUtils {

	public static byte[] read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		// The stream is closed only after a full read; an exception from read skips this close.
		inStream.close();
		return outSteam.toByteArray();
	}

}
