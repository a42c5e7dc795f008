package com.rendalia.ime.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.MoreSuggestionsPanel;

/**
 * The more-suggestions panel (layout more_suggestions_view): the words and their nav row. It is
 * shown by the keyboard in its own place and goes away when dismissed.
 */
public class MoreSuggestionsMainView extends LinearLayout implements MoreSuggestionsPanel {

    public MoreSuggestionsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the panel: panelListener is told, and has the keyboard show it. */
    public void setCallbacks(SuggestionStripView strip, MoreSuggestionsPanel.Listener panelListener,
                             MoreSuggestionsView.Listener listener) {
        panelListener.onShow(this);
    }

    @Override
    public boolean isShowing() {
        return getParent() != null;
    }

    @Override
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
