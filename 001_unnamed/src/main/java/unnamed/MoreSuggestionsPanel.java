package unnamed;

/** The "more suggestions" panel shown over the keyboard. */
public interface MoreSuggestionsPanel {

    boolean isShowing();

    void dismiss();

    interface Listener {
        void onShow(MoreSuggestionsPanel panel);

        void onDismiss();
    }
}
