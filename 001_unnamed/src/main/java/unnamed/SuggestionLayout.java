package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.suggestions.SuggestionStripView;

import java.util.ArrayList;

/**
 * Lays the suggestions into the strip: word views, a divider between two, as many as fit beside the
 * pull button. The words that do not fit are left to the more-suggestions panel.
 */
public class SuggestionLayout {
    /** A key of the more-suggestions panel is this share of its width: three words a row. */
    public final float widthRatio = 1 / 3f;
    /** The panel holds at most this many rows (the strip's 36 words). */
    private static final int MORE_SUGGESTIONS_ROWS = 12;

    private final Context context;
    private final ArrayList<TextView> wordViews;
    private final ArrayList<View> dividerViews;

    /** infoViews: views for the words' scores; none are shown. */
    public SuggestionLayout(Context context, AttributeSet attrs, int defStyle, ArrayList<TextView> wordViews,
                            ArrayList<View> dividerViews, ArrayList<TextView> infoViews) {
        this.context = context;
        this.wordViews = wordViews;
        this.dividerViews = dividerViews;
    }

    /** How many rows the more-suggestions panel may take. */
    public int getSuggestionArea() {
        return MORE_SUGGESTIONS_ROWS;
    }

    /**
     * Adds the first words to stripRoot, each tagged with its index, while they fit in the strip's
     * width (the screen's before the strip has one) less the pull button; the first word always goes
     * in. Returns how many went in.
     */
    public int layoutSuggestions(SuggestedWords words, ViewGroup stripRoot, SuggestionStripView strip) {
        int room = strip.getWidth() > 0 ? strip.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        room -= strip.findViewById(R.id.more_suggestion_pull).getLayoutParams().width;
        int dividerWidth = Math.max(1, DisplayUtils.dpToPx(context, 1));
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int used = 0, count = 0;
        while (count < words.size() && count < wordViews.size()) {
            TextView word = wordViews.get(count);
            // before setText: a word measured and left out last time relays out on it
            word.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            word.setText(words.getWord(count).word);
            word.setTag(count);
            word.measure(unspecified, unspecified);
            int width = word.getMeasuredWidth() + (count > 0 ? dividerWidth : 0);
            if (count > 0 && used + width > room) {
                break;
            }
            if (count > 0) {
                stripRoot.addView(dividerViews.get(count), new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            stripRoot.addView(word);
            used += width;
            count++;
        }
        return count;
    }
}
