/*
 * Queries the expression database for packages of one type and wraps the list in an
 * ExpressionPkgResult through its builder.
 */
package unnamed;

import android.content.Context;

import com.rendalia.entity.ExpressionPkgInfo;

import java.util.List;

/**
 * 表情包加载器
 */
public class ExpressionPkgLoader {

    public static ExpressionPkgResult load(Context context, int pkgType) {
        List<ExpressionPkgInfo> list = null;
        // list is null at this point, so the database query runs on every call.
        if (null == list) {
            list = ExpressionDatabase.getInstance(context).queryPkgsByType(pkgType);
        }
        return new ExpressionPkgResult.ExpressionPkgResultBuilder().setItems(list).build();
    }
}
