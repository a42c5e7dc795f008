package unnamed;

/** Events of the ad icons in the keyboard toolbar. */
public class ToolbarAdEvents {
    public interface ClickListener {
        void onAdClicked(String unitId);
    }
}
