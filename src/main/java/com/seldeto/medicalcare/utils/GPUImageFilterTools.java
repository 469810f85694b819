/*
 * Shows a dialog of named image filters and passes a new GPUImageFilter for the chosen one to the
 * listener.
 */
package com.seldeto.medicalcare.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * 直播滤镜选择
 */
public class GPUImageFilterTools {
	/**
	 * Positions must match the cases in createFilter: 0 is the unfiltered original, then
	 * grayscale, sepia, color invert, sketch and toon.
	 */
	private static final String[] NAMES = { "原图", "黑白", "怀旧", "反色", "素描", "卡通" };

	public static void showDialog(Context context, final OnGpuImageFilterChosenListener listener) {
		new AlertDialog.Builder(context).setTitle("选择滤镜")
				.setItems(NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onGpuImageFilterChosenListener(createFilter(which));
					}
				}).create().show();
	}

	private static GPUImageFilter createFilter(int which) {
		switch (which) {
		case 1:
			return new GPUImageGrayscaleFilter();
		case 2:
			return new GPUImageSepiaFilter();
		case 3:
			return new GPUImageColorInvertFilter();
		case 4:
			return new GPUImageSketchFilter();
		case 5:
			return new GPUImageToonFilter();
		default:
			// The base GPUImageFilter leaves the image unchanged; it serves the original and any
			// unknown index.
			return new GPUImageFilter();
		}
	}

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}
}
