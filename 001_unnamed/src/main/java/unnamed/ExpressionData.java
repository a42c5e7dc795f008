/*
 * Pairs an expression item with its code points; the constructor leaves bytes unset.
 */
package unnamed;

import com.rendalia.entity.ExpressionItem;

public class ExpressionData {
    public byte[] bytes;
    public int[] codePoints;
    public ExpressionItem expressionItem;
    public ExpressionData(int[] codePoits,ExpressionItem item) {
        this.codePoints = codePoits;
        this.expressionItem = item;
    }
}
