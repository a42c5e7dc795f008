/*
 * Builds and caches the keyboards for one subtype, editor and size. The constructor takes the
 * layout set from the subtype's KeyboardLayoutSet extra value, using qwerty when no kbd_ resource
 * of that name exists, and takes the locale from the subtype's language_country string.
 * getKeyboard looks up a cache shared by the whole process, keyed on layout, mode, size,
 * language-key setting and locale. On a miss it runs a Parser, which walks the layout XML
 * (following Include elements recursively) and collects keys and width specs per row before
 * placing them in pixels. buildMoreKeys makes a one-row keyboard for a key's long-press choices,
 * sized from its parent keyboard.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.latin.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The keyboards of one language and editor: the letters of the layout set the subtype names
 * (res/xml/kbd_&lt;set&gt;.xml, qwerty when there is none) in each shift state, and the symbols.
 * Layouts are plain XML: &lt;Keyboard&gt; with &lt;Row&gt;s of &lt;Key code label moreKeys icon width
 * flags subLabel&gt; and &lt;Include xml&gt; for rows shared between layouts. A key's label defaults to
 * its code's character (printable ones) and its code to its label's; width is a percentage of the
 * keyboard, "fill" (the rest of the row) or, left out, an equal share up to 10%; rows are centred.
 */
public class KeyboardSet {
    /**
     * Static, so every KeyboardSet shares it, and every access synchronizes on the map itself.
     * Entries stay until clearKeyboardCache, so a keyboard built from resources that have since
     * changed is still returned.
     */
    private static final HashMap<String, Keyboard> cache = new HashMap<String, Keyboard>();

    private final Context context;
    private final EditorInfo editorInfo;
    private final InputMethodSubtype subtype;
    private final int width, height;
    private final boolean languageSwitchKey;
    private final String layoutSet;
    private final Locale locale;

    private KeyboardSet(Builder b) {
        context = b.context;
        editorInfo = b.editorInfo;
        subtype = b.subtype;
        width = b.width;
        height = b.height;
        languageSwitchKey = b.languageSwitchKey;
        String set = subtype == null ? null : subtype.getExtraValueOf("KeyboardLayoutSet");
        // A set name is used only when its kbd_<set> XML exists. A missing extra value, or a name
        // such as foo with no kbd_foo, gives qwerty.
        layoutSet = set != null && layoutId("kbd_" + set) != 0 ? set : "qwerty";
        // Splits a string such as pt_BR into language pt and country BR. A bare fr gives an empty
        // country, and any third part is dropped. With no subtype the locale is en_US.
        String[] parts = (subtype == null ? "en_US" : subtype.getLocale()).split("_");
        locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    public static void clearKeyboardCache() {
        synchronized (cache) {
            // Keyboards already handed out are unaffected; later getKeyboard calls parse again.
            cache.clear();
        }
    }

    /** Numbers, phone numbers and dates start on the symbols; other editors on the letters. */
    public int getDefaultMode() {
        // TYPE_MASK_CLASS keeps only the class bits of inputType, so variations and flags don't
        // change the result. With no EditorInfo the class is 0, which gives the letters.
        int cls = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        return cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || cls == InputType.TYPE_CLASS_DATETIME ? KeyboardSwitchState.SYMBOLS : KeyboardSwitchState.ALPHABET;
    }

    /** The keyboard for a KeyboardSwitchState mode, built once per layout, size and language. */
    public Keyboard getKeyboard(int mode) {
        // Symbols always come from kbd_symbols whatever the set. Every other mode reads the set's
        // letter layout, and the parser applies shifting from the mode.
        String layout = mode == KeyboardSwitchState.SYMBOLS ? "symbols" : layoutSet;
        // The mode is part of the key because shifted and plain letters come from the same XML but
        // get different labels and codes. Example key: qwerty/1/1080x0/true/en_US.
        String key = layout + "/" + mode + "/" + width + "x" + height + "/" + languageSwitchKey + "/" + locale;
        // Building inside the lock means that two threads asking for the same missing keyboard
        // parse it only once; other lookups wait until it is done.
        synchronized (cache) {
            Keyboard keyboard = cache.get(key);
            if (keyboard == null) {
                // If parsing throws, put is never reached and nothing is cached, so a later call
                // tries again.
                keyboard = new Parser(mode).parse(layoutId("kbd_" + layout));
                cache.put(key, keyboard);
            }
            return keyboard;
        }
    }

    /** The keyboard of a mode for a skin's preview; the view draws it in the skin (applySkin). */
    public Keyboard getKeyboard(int mode, String skinId) {
        return getKeyboard(mode);
    }

    private int layoutId(String name) {
        // getIdentifier returns 0 when the package has no xml resource of that name; the
        // constructor relies on this to test whether a set exists.
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }

    /** The long-press panel of a key: its more keys in one row, each as wide as the key. */
    public static Keyboard buildMoreKeys(Keyboard parent, KeyboardKey key) {
        List<KeyboardKey> keys = new ArrayList<KeyboardKey>();
        int x = 0;
        for (String label : key.getMoreKeys()) {
            // Each more key types its label's first code point and has no sub-label, more keys,
            // icon, flags or attributes of its own, and is never on.
            KeyboardKey k = new KeyboardKey(label.codePointAt(0), label, null, null, 0, 0, null, false);
            // Keys sit side by side with no gap, each with the parent's row height minus its
            // vertical gap (for example 160 - 10 = 150 px). x advances by the key's width, so n
            // choices make the panel n key-widths wide.
            k.place(x, 0, key.getWidth(), parent.defaultRowHeight - parent.verticalGap, 0);
            keys.add(k);
            x += key.getWidth();
        }
        List<KeyboardRow> rows = new ArrayList<KeyboardRow>();
        rows.add(new KeyboardRow(0, parent.defaultRowHeight - parent.verticalGap, keys));
        // The width is the summed key widths. The single row is exactly one key high, with no gap
        // or padding, so the Keyboard's computed height equals the key height.
        return new Keyboard(parent.id, parent.state, x, parent.defaultRowHeight - parent.verticalGap, 0, 0,
                parent.iconsSet, parent.keyVisualAttributes, rows);
    }

    /** Reads one layout (and what it includes) into rows of keys for one mode. */
    private final class Parser {
        private final Resources res = context.getResources();
        private final int mode;
        /**
         * rows and widths grow in step: each Row adds a list to both, and each Key adds to the
         * last list of each, so the same indices line up in layoutWidths.
         */
        private final List<List<KeyboardKey>> rows = new ArrayList<List<KeyboardKey>>();
        private final List<List<String>> widths = new ArrayList<List<String>>();
        /**
         * Taken from a Keyboard element that appears before any Row while nothing is set yet. It
         * stays null when that element has no Keyboard_Key attributes.
         */
        private KeyVisualAttribute keyboardAttributes;
        private boolean hidesDeleteOverlay;

        Parser(int mode) {
            this.mode = mode;
        }

        Keyboard parse(int xmlId) {
            try {
                // Every row must be read before any key is placed, because the row height depends
                // on the number of rows.
                read(xmlId);
            } catch (Exception e) {
                throw new IllegalStateException("keyboard layout " + res.getResourceEntryName(xmlId), e);
            }
            KeyboardSwitchState state = new KeyboardSwitchState(mode, hidesDeleteOverlay);
            // With a fixed height the rows share it equally: 800 px over 4 rows gives 200 each,
            // and any remainder goes unused. Height 0 uses the configured row height. Math.max(1,
            // …) keeps an empty layout from dividing by zero.
            int rowHeight = height > 0 ? height / Math.max(1, rows.size()) : res.getDimensionPixelSize(R.dimen.config_key_row_height);
            int hGap = res.getDimensionPixelSize(R.dimen.config_key_horizontal_gap);
            int vGap = res.getDimensionPixelSize(R.dimen.config_key_vertical_gap);
            int top = res.getDimensionPixelSize(R.dimen.config_keyboard_top_padding);
            List<KeyboardRow> keyboardRows = new ArrayList<KeyboardRow>();
            int y = top;
            for (int r = 0; r < rows.size(); r++) {
                List<KeyboardKey> keys = rows.get(r);
                int[] w = layoutWidths(widths.get(r));
                int total = 0;
                for (int v : w) {
                    total += v;
                }
                // Centres the row by splitting the leftover width on both sides. For example,
                // width 1000 with keys totalling 900 starts at x = 50.
                int x = (width - total) / 2;
                for (int i = 0; i < keys.size(); i++) {
                    // The vertical gap is taken off each key's height, so it falls below the keys;
                    // place also trims the horizontal gap from the drawn area.
                    keys.get(i).place(x, y, w[i], rowHeight - vGap, hGap);
                    x += w[i];
                }
                keyboardRows.add(new KeyboardRow(y, rowHeight, keys));
                y += rowHeight;
            }
            // The more-suggestions sizes come from this layout: the bottom of the last row, one
            // row's height, the top padding and the vertical gap.
            state.suggestionCount = y;
            state.rowCount = rowHeight;
            state.rowPadding = top;
            state.navHeight = vGap;
            return new Keyboard(new Keyboard.Id(subtype, locale), state, width, rowHeight, vGap, top, res,
                    keyboardAttributes, keyboardRows);
        }

        private int[] layoutWidths(List<String> specs) {
            int[] w = new int[specs.size()];
            // Percent widths are resolved first. Keys with no width then share what is left,
            // capped at a tenth of the keyboard, and fill keys split the remainder. Example: width
            // 1000 with specs [15%, null, null, fill] gives 150, then min(100, 425) = 100 for each
            // share, then 1000 - 150 - 200 = 650 for the fill.
            int fixed = 0, shares = 0, fills = 0;
            for (int i = 0; i < w.length; i++) {
                String s = specs.get(i);
                if (s == null) {
                    shares++;
                } else if ("fill".equals(s)) {
                    fills++;
                } else {
                    // The spec is read as a percent of the keyboard width with or without the %
                    // sign, so 15% and 15 both give 150 px at width 1000.
                    fixed += w[i] = Math.round(Float.parseFloat(s.replace("%", "")) * width / 100f);
                }
            }
            int share = shares == 0 ? 0 : Math.min(width / 10, (width - fixed) / shares);
            int fill = fills == 0 ? 0 : (width - fixed - share * shares) / fills;
            for (int i = 0; i < w.length; i++) {
                if (specs.get(i) == null) {
                    w[i] = share;
                } else if ("fill".equals(specs.get(i))) {
                    w[i] = fill;
                }
            }
            return w;
        }

        private void read(int xmlId) throws Exception {
            XmlResourceParser p = res.getXml(xmlId);
            try {
                AttributeSet attrs = Xml.asAttributeSet(p);
                // Only start tags are acted on. A Key joins whichever Row began last, even across
                // Include boundaries.
                for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                    if (t != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = p.getName();
                    if ("Keyboard".equals(tag) && rows.isEmpty() && keyboardAttributes == null) {
                        keyboardAttributes = attributes(attrs);
                        hidesDeleteOverlay = p.getAttributeBooleanValue(null, "hidesDeleteOverlay", false);
                    } else if ("Row".equals(tag)) {
                        rows.add(new ArrayList<KeyboardKey>());
                        widths.add(new ArrayList<String>());
                    } else if ("Key".equals(tag)) {
                        addKey(p, attrs);
                    } else if ("Include".equals(tag)) {
                        // Recurses into the included layout with the same rows and widths lists,
                        // so its rows are appended at this point; its parser is closed before this
                        // one continues.
                        read(p.getAttributeResourceValue(null, "xml", 0));
                    }
                }
            } finally {
                // The finally block closes the resource parser even when an include or a key
                // fails.
                p.close();
            }
        }

        private void addKey(XmlResourceParser p, AttributeSet attrs) {
            int code = p.getAttributeIntValue(null, "code", 0);
            String label = p.getAttributeValue(null, "label");
            // A label is derived from the code only for codes above 32, so space, control codes
            // and negative codes such as -1 stay unlabelled unless the layout gives a label.
            if (label == null && code > 32) {
                label = new String(Character.toChars(code));
            }
            // A code left at 0 takes the label's first code point, so the label ñ types 241. A key
            // with neither a code nor a label stays 0 and unlabelled.
            if (code == 0 && label != null) {
                code = label.codePointAt(0);
            }
            // -10 is the language key. When the builder has not enabled it, the key is dropped
            // along with its width spec, and the row is laid out as if it were absent.
            if (code == -10 && !languageSwitchKey) {
                return;
            }
            String more = p.getAttributeValue(null, "moreKeys");
            // Entries are kept exactly as written, spaces included: a,b gives two more keys.
            String[] moreKeys = more == null ? null : more.split(",");
            // Shifted and shift-locked keyboards upper-case keys with positive codes in the set's
            // locale. A label whose upper case is more than one code point, such as ß becoming SS,
            // keeps its lower-case form.
            boolean shifted = mode == KeyboardSwitchState.SHIFTED || mode == KeyboardSwitchState.SHIFT_LOCKED;
            if (shifted && label != null && code > 0) {
                String upper = label.toUpperCase(locale);
                if (upper.codePointCount(0, upper.length()) == 1) {
                    label = upper;
                    code = upper.codePointAt(0);
                }
                for (int i = 0; moreKeys != null && i < moreKeys.length; i++) {
                    String up = moreKeys[i].toUpperCase(locale);
                    if (up.codePointCount(0, up.length()) == 1) {
                        moreKeys[i] = up;
                    }
                }
            }
            int flags = 0;
            String names = p.getAttributeValue(null, "flags");
            // Names separated by | set bit i for the name at FLAG_NAMES[i], and unknown names are
            // ignored. For example, hintTop|fitLabel sets bits 4 and 11.
            for (String name : names == null ? new String[0] : names.split("\\|")) {
                for (int i = 0; i < KeyboardKey.FLAG_NAMES.length; i++) {
                    if (KeyboardKey.FLAG_NAMES[i].equals(name)) {
                        flags |= 1 << i;
                    }
                }
            }
            // The last argument marks a -1 key as on, but only in shifted and shift-locked modes.
            rows.get(rows.size() - 1).add(new KeyboardKey(code, label, p.getAttributeValue(null, "subLabel"), moreKeys,
                    p.getAttributeResourceValue(null, "icon", 0), flags, attributes(attrs), code == -1 && shifted));
            // The spec stays as written, or null when absent; layoutWidths turns it into pixels
            // after every row has been read.
            widths.get(widths.size() - 1).add(p.getAttributeValue(null, "width"));
        }

        /** the element's own Keyboard_Key attributes, or null when it has none */
        private KeyVisualAttribute attributes(AttributeSet attrs) {
            TypedArray a = res.obtainAttributes(attrs, R.styleable.Keyboard_Key);
            // getIndexCount counts only the attributes the element actually sets. The values are
            // copied out before recycle, because a TypedArray must not be used after it is
            // recycled.
            KeyVisualAttribute v = a.getIndexCount() > 0 ? KeyVisualAttribute.fromTypedArray(a) : null;
            a.recycle();
            return v;
        }
    }

    public static class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        private InputMethodSubtype subtype;
        private int width, height;
        private boolean languageSwitchKey;

        /**
         * Until the setters are called, width and height are 0, the subtype is null and the
         * language key is off.
         */
        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        /** The keyboard's width, and its height (0: rows of config_key_row_height). */
        public Builder setKeyboardParams(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSubtype(InputMethodSubtype subtype) {
            this.subtype = subtype;
            return this;
        }

        /** Without it the layouts' language key (-10) is left out. */
        public Builder setLanguageSwitchKeyEnabled(boolean enabled) {
            languageSwitchKey = enabled;
            return this;
        }

        /** The layouts have no voice key: nothing to leave out. */
        public Builder setVoiceKeyEnabled(boolean enabled) {
            return this;
        }

        public KeyboardSet build() {
            return new KeyboardSet(this);
        }
    }

    /** A keyboard could not be laid out for a preview. */
    public static class KeyboardBuildException extends Exception {
        public KeyboardBuildException(String message) {
            super(message);
        }
    }
}
