/*
 * Connects the four @BindView fields of ChatSendGaodeMapActivity to their views and clears them
 * again. Each layout id is looked up under a root view and the result is assigned to the field of
 * the matching type. unbind nulls the fields and can run only once per binding object.
 */
package com.seldeto.medicalcare.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class ChatSendGaodeMapActivity_ViewBinding implements Unbinder {
  private ChatSendGaodeMapActivity target;

  @UiThread
  public ChatSendGaodeMapActivity_ViewBinding(ChatSendGaodeMapActivity target) {
    // Without an explicit root, the lookup starts at the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSendGaodeMapActivity_ViewBinding(ChatSendGaodeMapActivity target, View source) {
    this.target = target;

    // The string names the field so that a failed lookup can say which binding was missing or of
    // the wrong type.
    target.normalTopBar = Utils.findRequiredViewAsType(source, R.id.baidumap_topbar, "field 'normalTopBar'", NormalTopBar.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_gaode_view, "field 'mMapView'", MapView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview_gaode, "field 'recyclerview'", RecyclerView.class);
    target.btnLoction = Utils.findRequiredViewAsType(source, R.id.btn_loction, "field 'btnLoction'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSendGaodeMapActivity target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.normalTopBar = null;
    target.mMapView = null;
    target.recyclerview = null;
    target.btnLoction = null;
  }
}
