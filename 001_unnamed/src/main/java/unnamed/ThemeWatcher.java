/*
 * Tells a subclass about skin changes while a watched view is in a window: attachTo hooks the
 * watcher to a view, and that view's attach and detach register and unregister a skin-change
 * broadcast receiver. Each broadcast reads the current skin and calls onThemeChanged only when it
 * differs from the last one seen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * 监控皮肤切换
 */

public abstract class ThemeWatcher implements View.OnAttachStateChangeListener {
  protected SkinPackage theme;
  /**
   * Guards against registering or unregistering the receiver twice.
   */
  private boolean registered = false;
  protected Context context;

  public ThemeWatcher(Context context) {
    this.context = context;
  }

  public void attachTo(View view) {
    if(view != null) {
      view.addOnAttachStateChangeListener(this);
    }
  }

  public void register() {
    if(!isRegistered()) {
      AppUtils.registerReceiver(context, themeReceiver,
          SkinManager.addSkinChangedAction((IntentFilter) null));
      registered = true;
    }
  }

  public void unregister() {
    if(isRegistered()) {
      AppUtils.unregisterReceiver(context, themeReceiver);
      registered = false;
    }
  }

  public void updateTheme(@NonNull final SkinPackage theme) {
    // The first update always fires since no theme is stored yet; later ones fire only when equals
    // reports a different skin.
    if (this.theme == null || !this.theme.equals(theme)) {
      this.theme = theme;
      onThemeChanged(this.theme);
    }
  }

  private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateTheme(SkinManager.getInstance().getCurrentSkin());
    }
  };

  protected abstract void onThemeChanged(@NonNull SkinPackage theme);

  public boolean isRegistered() {
    return registered;
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    register();
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    unregister();
  }

}
