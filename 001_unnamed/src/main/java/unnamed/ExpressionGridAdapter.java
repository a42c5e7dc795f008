/*
 * Builds one grid cell for each expression item, choosing between an image cell and a text cell,
 * and passes touches on to an ExpressionItemListener. setCellSize fixes the cell height and inner
 * square size before any views are made. getView then inflates or reuses a cell layout that
 * matches the item's kind and fills it from the drawable table, the image loader or the item text.
 * It also wires click, long-click and touch handlers that report to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.IMEAutoScaleTextView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionGridAdapter extends BaseAdapter {

    private Context context;
    private List<ExpressionItem> items;
    private LayoutInflater inflater;

    /**
     * Both stay 0 until setCellSize is called, so cells inflated before that get zero height.
     */
    private int cellHeight = 0;
    private int cellWidth = 0;


    private ExpressionItemListener listener;

    public ExpressionGridAdapter(Context context, List<ExpressionItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        // A null list is replaced by an empty one, so getCount and getView never see null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    public void setCellSize(int height, int margin) {
        this.cellHeight = height;
        // The inner content square is the cell height minus the margin: height 120 and margin 20
        // give a 100 by 100 square. notifyDataSetChanged makes the grid ask for its cells again.
        this.cellWidth = cellHeight - margin;
        notifyDataSetChanged();
    }

    public void setListener(ExpressionItemListener l) {
        this.listener = l;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder = null;
        final ExpressionItem item = items.get(position);
        int expType = item.getType();
        // type 1 is shown as text once the expression packages are ready, type 2 always
        boolean isEmotionItem = ExpressionManager.getInstance().isExpPkgsReady() && expType == 1;

        // Image cells are used for type 1 while the packages are not ready, and for every type
        // other than 1 and 2.
        if (expType != 2 && !isEmotionItem) {
            // A recycled view is reused only if its holder has an icon, which marks it as inflated
            // from the image layout; otherwise the image layout is inflated anew.
            if (convertView == null || ((EmojiViewHolder) convertView.getTag()).icon == null) {
                holder = new EmojiViewHolder();
                convertView = inflater.inflate(R.layout.emoji_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        this.cellHeight));
                holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                // The content area is a centered cellWidth square inside the full-width cell that
                // is cellHeight tall.
                final RelativeLayout.LayoutParams relP = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
                relP.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.contentLayout.setLayoutParams(relP);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }
        } else {
            // A recycled view is reused only if its holder has emojiText, which marks it as
            // inflated from the text layout.
            if (convertView == null || ((EmojiViewHolder) convertView.getTag()).emojiText == null) {
                holder = new EmojiViewHolder();
                convertView = inflater.inflate(R.layout.emoji_emotion_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        this.cellHeight));
                holder.emojiText = (IMEAutoScaleTextView) convertView.findViewById(R.id.item_iv_face);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                // Text cells use the full cellHeight for the centered content square, with no
                // margin taken off.
                final RelativeLayout.LayoutParams relP = new RelativeLayout.LayoutParams(cellHeight, cellHeight);
                relP.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.contentLayout.setLayoutParams(relP);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }
            // Only type 2 text gets its color here; type 1 text is not recolored. The skin counts
            // as dark when its keyboard panel background equals black.
            if (!isEmotionItem) {
                boolean isDarkMode = SkinManager.getInstance().getCurrentSkin().keyboardPanelBkColor == SkinPackage.parseColor("#000000");
                if (isDarkMode) {
                    holder.emojiText.setTextColor(context.getResources().getColor(R.color.emoji_nav_font_color));
                } else {
                    holder.emojiText.setTextColor(SkinPackage.parseColor("#999999"));
                }
            }
        }
        holder.parentLayout.setBackgroundResource(R.drawable.iv_face);
        // The same condition that chose the text layout chooses setText, so emojiText is set here.
        // Type 1 image cells look up a drawable by code, and other types load item.getPath()
        // through the image loader.
        if (isEmotionItem || item.getType() == 2) {
            holder.emojiText.setText(item.getText());
        } else {
            if (item.getType() == 1) {
                holder.icon.setImageResource(EmojiTable.emojiDrawables.get(item.getCode()));
            } else {
                ImageLoaderHelper.getInstance(context)
                        .loadImage(item.getPath(), holder.icon);
            }
        }
        // Haptic feedback and the click sound are turned off for each cell.
        convertView.setHapticFeedbackEnabled(false);
        convertView.setSoundEffectsEnabled(false);
        // The handlers are made anew on each bind, so they capture the item at this position and
        // not the one a recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        // Returning true consumes the long press, so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    String src = item.getPath();
                    item.setPath(src);
                    listener.onItemClick(item, view);
                }
                return true;
            }
        });
        // ACTION_UP or ACTION_CANCEL calls the listener's onItemLongClick. Returning false leaves
        // the event to the click and long-click handlers.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (listener != null)
                            listener.onItemLongClick(item);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one cell; only icon or emojiText is filled, depending on which layout was
     * inflated.
     */
    class EmojiViewHolder {
        public ImageView icon;
        public IMEAutoScaleTextView emojiText;
        public RelativeLayout contentLayout;
        public RelativeLayout parentLayout;
    }
}
