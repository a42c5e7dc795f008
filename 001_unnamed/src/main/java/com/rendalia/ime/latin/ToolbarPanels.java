package com.rendalia.ime.latin;

import android.view.View;
import android.view.ViewGroup;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.view.TopToolBarView;

import unnamed.CustomExpView;
import unnamed.DownloadableItem;
import unnamed.KeyboardSwitcher;
import unnamed.LanguageManager;
import unnamed.LanguagePanel;
import unnamed.LanguageSelectDialog;
import unnamed.ThemePreview;

/**
 * The panels the toolbar's buttons open in the keyboard's place (self-made stickers, skins,
 * languages; the same button closes them), and the language popup a long press on the language
 * key opens.
 */
final class ToolbarPanels implements View.OnClickListener, View.OnLongClickListener {
    private final LatinIME ime;
    private final MainKeyboardView keyboardView;
    private final TopToolBarView toolBar;
    private final ViewGroup container;
    private final CustomExpView customExpView;
    // the toolbar button whose panel is shown, or 0
    private int shown;

    ToolbarPanels(LatinIME ime, InputView inputView) {
        this.ime = ime;
        keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
        toolBar = (TopToolBarView) inputView.findViewById(R.id.ime_menuToolbar);
        container = (ViewGroup) inputView.findViewById(R.id.ime_panel_container);
        customExpView = new CustomExpView(keyboardView.getContext());
        toolBar.findViewById(R.id.ime_custom_exp_entry).setOnClickListener(this);
        toolBar.findViewById(R.id.ime_skin_entry).setOnClickListener(this);
        toolBar.findViewById(R.id.ime_lang_entry).setOnClickListener(this);
        keyboardView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View button) {
        int id = button.getId();
        boolean open = id != shown;
        close();
        if (!open) {
            return;
        }
        // the emoji palette, if shown, gives way
        ime.switchKeyboard(KeyboardSwitcher.getInstance().getCurrentKeyboard(), true);
        container.setVisibility(View.VISIBLE);
        if (id == R.id.ime_skin_entry) {
            new ThemePreview().showPreview(container, ime, ime);
        } else if (id == R.id.ime_lang_entry) {
            new LanguagePanel().attachToKeyboard(ime, ime, container);
        } else {
            customExpView.show(container, ime, ime, ime, toolBar);
        }
        keyboardView.setVisibility(View.GONE);
        shown = id;
    }

    /** Back to the keyboard; after the language panel it is built again for the languages now on. */
    void close() {
        if (shown == 0) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        if (shown == R.id.ime_lang_entry) {
            ime.resetCaches();
        }
        shown = 0;
    }

    /** The keyboard view reports a long press on the language key. */
    @Override
    public boolean onLongClick(View v) {
        new LanguageSelectDialog(keyboardView.getContext(), DownloadableItem.getDownloadedAndChecked(LanguageManager.getInstance().getPackages()),
                ime, 0).showAt(v);
        return true;
    }
}
