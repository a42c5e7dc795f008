/*
 * Lays expression packages end to end as fixed-size pages in one global page sequence, and slices
 * and caches each page's items on demand. The constructor indexes packages by id and records each
 * one's page count in list order. findPkgAtPage and pageOffsetOfPkg walk that order to convert
 * between a global page and a package with a page inside it. loadPageItems cuts a package's items
 * for one page and keeps the slice, keyed by package-id hash and page number, so repeated requests
 * reuse the same list. The selected package id is only stored and returned here.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Pair;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ExpressionPageCache {

    /**
     * Built only when the builder holds a list; maps each package id to its info.
     */
    private HashMap<String, ExpressionPkgInfo> pkgMap;
    /**
     * The order of entries here fixes the order of pages in the global sequence.
     */
    private final ArrayList<PkgPageEntry> pageEntries = new ArrayList<PkgPageEntry>();
    private String selectedPkgId = "";

    private final ConcurrentHashMap<Long, List<ExpressionItem>> itemCache = new ConcurrentHashMap<>();

    public ExpressionPageCache(ExpressionPkgResult.ExpressionPkgResultBuilder data, SharedPreferences prefs) {
        final List<ExpressionPkgInfo> pkgInfoList = data.getItems();
        if (null == pkgInfoList)
            return;
        pkgMap = new HashMap<>();
        for (ExpressionPkgInfo pkgInfo : pkgInfoList) {
            // The map entry must be put before addPkgEntry, because the page count is read back
            // from the map.
            pkgMap.put(pkgInfo.getPkgID(), pkgInfo);
            addPkgEntry(pkgInfo.getPkgID());
        }
    }

    private final static Long createCacheKey(String pkgId, int page) {
        // Hash goes in the upper 32 bits and the page in the lower ones; e.g. a hash of 1 and page
        // 2 give 0x100000002.
        return ((long) pkgId.hashCode()) << 32 | (long) page;
    }

    private void addPkgEntry(String pkgId) {
        PkgPageEntry entry = new PkgPageEntry(pkgId, getPkgPageCount(pkgId));
        pageEntries.add(entry);
    }

    public int getTotalPageCount() {
        int count = 0;
        for (PkgPageEntry entry : pageEntries) {
            count += entry.pageCount;
        }
        return count;
    }

    public int getPkgPageCount(String pkgId) {
        ExpressionPkgInfo pkginfo = pkgMap.get(pkgId);
        // A partial last page counts as a whole one: e.g. 4 rows by 8 lines give 31 items per
        // page, so 70 items need ceil(70/31) = 3 pages. An unknown package or one without items
        // has 0.
        return pkginfo == null || null == pkginfo.getMItems() ? 0 : ((int) Math.ceil((double) pkginfo.getMItems().size() / (double) (pkginfo.getRow() * pkginfo.getLine() - 1)));
    }

    public Pair<String, Integer> findPkgAtPage(int page) {
        int offset = 0;
        for (PkgPageEntry entry : pageEntries) {
            // The first package whose running page total passes the requested page owns it; e.g.
            // counts 3 and 2 put global page 4 at page 1 of the second package. Pages past the end
            // give null.
            if ((offset + entry.pageCount) > page) {
                return new Pair<String, Integer>(entry.pkgId, page - offset);
            } else {
                offset += entry.pageCount;
            }
        }
        return null;
    }

    public int indexOfPkg(String pkgId) {
        for (int i = 0; i < pageEntries.size(); i++) {
            if (pageEntries.get(i).pkgId.equals(pkgId)) {
                return i;
            }
        }
        // An unknown id falls back to 0, the same index as the first package.
        return 0;
    }

    public ExpressionPkgInfo getPkgInfo(String pkgId) {
        return pkgMap.get(pkgId);
    }

    public String getSelectedPkgId() {
        return selectedPkgId;
    }

    public int pageOffsetOfPkg(String pkgId) {
        int offset = 0;
        for (int i = 0; i < pageEntries.size(); i++) {
            PkgPageEntry entry = pageEntries.get(i);
            if (entry.pkgId.equals(pkgId)) {
                return offset + 0;
            } else {
                offset += entry.pageCount;
            }
        }
        // Unknown ids also give 0, the same offset as the first package.
        return 0;
    }

    public List<ExpressionItem> getPageItems(int page) {
        Pair<String, Integer> pkgId = findPkgAtPage(page);
        // Null when the page lies beyond all packages.
        return (pkgId != null) ? loadPageItems(pkgId.first, pkgId.second) : null;
    }

    public List<ExpressionItem> loadPageItems(String pkgId, int pageInPkg) {
        // The lock makes check, slice and put one step, so two callers cannot cut the same page at
        // once.
        synchronized (itemCache) {
            List<ExpressionItem> pageItems = null;
            final Long key = createCacheKey(pkgId, pageInPkg);
            if (itemCache.containsKey(key)) {
                pageItems = itemCache.get(key);
            } else {
                ExpressionPkgInfo pkgInfo = pkgMap.get(pkgId);
                // one slot per page is left free, hence the "- 1"
                int pageSize = pkgInfo.getRow() * pkgInfo.getLine() - 1;
                List<ExpressionItem> items = pkgInfo.getMItems();
                // E.g. with 31 per page and 70 items, page 2 spans 62 to 93, clamped to 70, giving
                // 8 items.
                int startIndex = pageSize * pageInPkg;
                int endIndex = startIndex + pageSize;
                if (endIndex > items.size()) {
                    endIndex = items.size();
                }
                // Copying the sublist detaches the cached page from the package's own list.
                pageItems = new ArrayList<>(items.subList(startIndex, endIndex));
                itemCache.put(createCacheKey(pkgId, pageInPkg), pageItems);
                pageItems = itemCache.get(key);
            }
            return pageItems;
        }
    }

    public void setSelectedPkgId(String pkgId) {
        this.selectedPkgId = pkgId;
    }

    /**
     * One package's place in the page sequence: its id and how many pages it occupies.
     */
    public static final class PkgPageEntry {

        public final String pkgId;
        public final int pageCount;

        public PkgPageEntry(String pkgId, int pageCount) {
            this.pkgId = pkgId;
            this.pageCount = pageCount;
        }
    }
}
