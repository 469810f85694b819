/*
 * Binds ChatGaodeMapActivity's map view and top bar by id from a source view and clears both in
 * unbind; the one-argument constructor uses the window's decor view as the source.
 */
package com.seldeto.medicalcare.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * Fills the two view fields of the activity. Each lookup requires the id to exist with the
 * expected type.
 */
public class ChatGaodeMapActivity_ViewBinding implements Unbinder {
  private ChatGaodeMapActivity target;

  @UiThread
  public ChatGaodeMapActivity_ViewBinding(ChatGaodeMapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGaodeMapActivity_ViewBinding(ChatGaodeMapActivity target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_gaode_view, "field 'mMapView'", MapView.class);
    target.normalTopBar = Utils.findRequiredViewAsType(source, R.id.baidumap_topbar, "field 'normalTopBar'", NormalTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGaodeMapActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.normalTopBar = null;
  }
}
