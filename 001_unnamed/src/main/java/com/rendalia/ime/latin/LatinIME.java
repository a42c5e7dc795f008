package com.rendalia.ime.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

/**
 * The input method service.
 */
public class LatinIME extends InputMethodService {

    // public: LanguageManager switches the language through it
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
    }

    // ExpressionManager2 pastes a carrier emoji through it
    public boolean performContextMenuAction(int id) {
        InputConnection ic = getCurrentInputConnection();
        return ic != null && ic.performContextMenuAction(id);
    }
}
