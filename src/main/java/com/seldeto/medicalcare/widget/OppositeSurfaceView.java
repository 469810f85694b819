/*
 * SurfaceView subclass with no behaviour of its own; its three constructors only forward to
 * SurfaceView, so it can be built from code or from XML layouts.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OppositeSurfaceView extends SurfaceView{

	public OppositeSurfaceView(Context context) {
		super(context);
	}
	public OppositeSurfaceView(Context context,AttributeSet attr)
	{
		super(context,attr);
	}
	public OppositeSurfaceView(Context context,
			AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}

}
