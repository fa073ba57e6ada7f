/*
 * Connects WiFiResetActivity to its layout. The constructor finds the title view and the back view
 * under a root view, stores the title in the activity's field, and sends back clicks to
 * onViewClicked. unbind undoes both steps and can run only once.
 */
package com.quavador.companionapp.module.device.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavador.companionapp.module.commonui.CommonTitle;
import com.quavador.companionapp.module.device.R;

public class WiFiResetActivity_ViewBinding implements Unbinder {
  private WiFiResetActivity target;

  private View viewBack;

  @UiThread
  public WiFiResetActivity_ViewBinding(WiFiResetActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WiFiResetActivity_ViewBinding(final WiFiResetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted text names the member in that error.
    target.ctWifiReset = Utils.findRequiredViewAsType(source, R.id.ct_wifi_reset, "field 'ctWifiReset'", CommonTitle.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    // The debouncing listener ignores repeat clicks that arrive before the first one is handled,
    // so a double tap calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    WiFiResetActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctWifiReset = null;

    // Removing the listener stops the back view from keeping a reference to the old activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
