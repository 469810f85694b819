/*
 * Reports progress as an item index out of a count, plus a percentage.
 */
package com.seldeto.medicalcare.service;

public interface TopicVideoServiceListener {

	public void onProgress(int index, int count, int percent);
}
