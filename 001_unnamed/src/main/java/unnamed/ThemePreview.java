/*
 * Shows a preview of the current skin inside a given container: inflates the preview layout to
 * fill the container, sizes the container to the keyboard's width and height, paints both with the
 * skin's panel colour, then passes the input method service to the preview through setUp. Each
 * call adds another preview view to the container.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.SkinMainView;

public class ThemePreview {
  private Context context;
  private SkinMainView previewView;
  private SkinPackage theme;
  private MainKeyboardView keyboardView;
  private LatinIME latinIME;
  private ViewGroup previewContainer;

  public void showPreview(ViewGroup previewContainer,
                          KeyboardContainer keyboardContainer, LatinIME latinIME) {
    MainKeyboardView keyboard = keyboardContainer.getKeyboardView();
    this.keyboardView = keyboard;
    this.context = keyboard.getContext();
    this.latinIME = latinIME;
    this.previewContainer = previewContainer;

    theme = SkinManager.getInstance().getCurrentSkin();

    previewView = (SkinMainView) View.inflate(context, R.layout.ime_theme_preview, null);
    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    previewView.setLayoutParams(lp1);

    previewView.setBackgroundColor(theme.keyboardPanelBkColor);
    // The container's existing layout params are resized and set back so the new size takes
    // effect.
    ViewGroup.LayoutParams lp = previewContainer.getLayoutParams();
    lp.height = keyboard.getKeyboard().height;
    lp.width = keyboard.getKeyboard().width;
    previewContainer.setLayoutParams(lp);
    previewContainer.setBackgroundColor(theme.keyboardPanelBkColor);

    previewContainer.addView(previewView, lp1);
    // setUp runs only after the view has been added to the container.
    previewView.setUp(this.latinIME, this.latinIME);
  }
}
