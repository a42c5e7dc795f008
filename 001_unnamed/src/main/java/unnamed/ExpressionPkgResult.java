/*
 * Carries a list of expression package infos built through the nested builder. The result keeps
 * the builder itself as its data, and ExpressionPageCache reads the items from it.
 */
package unnamed;

import com.rendalia.entity.ExpressionPkgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包的所有数据
 */
public class ExpressionPkgResult {

    public ExpressionPkgResultBuilder data;

    public ExpressionPkgResult(ExpressionPkgResultBuilder data){
        this.data = data;
    }

    public static class ExpressionPkgResultBuilder {

        /**
         * Starts as an empty list until setItems is called.
         */
        List<ExpressionPkgInfo> items = new ArrayList<>();

        public ExpressionPkgResultBuilder() {
        }

        public ExpressionPkgResultBuilder setItems(List<ExpressionPkgInfo> items) {
            // The given reference is stored as is, so passing null replaces the empty default.
            this.items = items;
            return this;
        }

        public ExpressionPkgResult build() {
            return new ExpressionPkgResult(this);
        }

        public List<ExpressionPkgInfo> getItems() {
            return items;
        }

    }

}
