/*
 * Base RecyclerView adapter that routes row clicks to a single OnItemClickListener. Subclasses
 * build their holders from ClickViewHolder, an inner class that reads the adapter's listener
 * field. Passing true to its constructor makes the row view call onClick, which reports the view
 * and getAdapterPosition(). The defaults here create no holder and report zero items, so a
 * subclass that does not override them shows no rows.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemClickAdapter<T extends ItemClickAdapter.ClickViewHolder> extends RecyclerView.Adapter<T>{
    public abstract <F> F getItemAt(int position);
    private OnItemClickListener itemClickListener;

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public abstract class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ClickViewHolder(View itemView){
            // The one-argument form attaches no click listener, so the row reports clicks only if
            // the subclass registers this holder itself.
            this(itemView, false);
        }

        public ClickViewHolder(View itemView, boolean addListener){
            super(itemView);
            if(addListener)
                itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
