/*
 * Handle to an asynchronous job that can be cancelled and queried for its state.
 */
package com.seldeto.medicalcare.service;

public interface HtkFuture {

	boolean cancel(boolean mayInterruptIfRunning);
	boolean isCancelled();
	boolean isFinished();
	
}
