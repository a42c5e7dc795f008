/*
 * Callbacks a view raises for an expression item: selection, long press, and click with its view.
 */
package unnamed;

import android.view.View;

import com.rendalia.entity.ExpressionItem;

public interface ExpressionItemListener {

    void onItemSelected(ExpressionItem item);

    void onItemLongClick(ExpressionItem item);

    void onItemClick(ExpressionItem item, View itemView);

}
