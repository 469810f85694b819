/*
 * Exposes a loopj RequestHandle as an HtkFuture, passing cancel and the state queries straight
 * through to the handle.
 */
package com.seldeto.medicalcare.utils;

import com.loopj.android.http.RequestHandle;
import com.seldeto.medicalcare.service.HtkFuture;

/**
 * HtkFuture around a loopj request handle.
 */
public class HttpFuture implements HtkFuture {
	private final RequestHandle handle;

	public HttpFuture(RequestHandle handle) {
		this.handle = handle;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return handle.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return handle.isCancelled();
	}

	@Override
	public boolean isFinished() {
		return handle.isFinished();
	}
}
