/*
 * Static emoji data with no methods. Five Integer arrays list code points by category, one String
 * array lists text emoticons, and two SparseIntArray maps answer lookups by code point; the static
 * block below fills both maps once. emojiDrawables turns a code point into the drawable resource
 * id used to draw it. carrierCodes turns a code point into a second int, and in all but one case
 * that int lies in the Unicode private-use range U+E000 to U+F8FF. The arrays fix an iteration
 * order and the maps keep their keys sorted, so the arrays and the maps have to be read together.
 */
package unnamed;

import android.util.SparseIntArray;

import com.rendalia.ime.latin.R;

/**
 * Emoji code point lists per category, plus lookup tables for their drawables
 * and legacy carrier codes.
 */
public final class EmojiTable {

    /**
     * Text emoticons, 17 entries, kept as whole strings because each one is several chars long and
     * has no single code point to key a map with. None of them can be looked up in emojiDrawables
     * or carrierCodes, so they must be shown as plain text. The third entry holds a non-ASCII
     * arrow char between two underscores. It is still three chars long, but code that assumes
     * ASCII or one byte per char will mishandle it. Array order is the only order the class
     * defines for these strings.
     */
    public static final String[] emoticons = {
            "^_^",
            ">_<",
            "→_→",
            "<3",
            ":/",
            "XP",
            ":3",
            "XD",
            "8D",
            ":O",
            ":X",
            ":C",
            ":(",
            ":P",
            ";)",
            ":D",
            ":)",
    };

    /**
     * Code points for the animal and nature group, stored as boxed Integer values. Most are above
     * 0xFFFF and need a surrogate pair in a Java String: 0x1F436 becomes the chars 0xD83D 0xDC36.
     * Near the end the array also holds BMP values such as 0x2600 and 0x2B50, which fit in one
     * char. Build text with Character.toChars or StringBuilder.appendCodePoint. Casting an
     * element's intValue to char keeps only the low 16 bits, so 0x1F436 would become 0xF436.
     */
    public static final Integer[] animalsAndNature = {
            0x1F436, 0x1F43A, 0x1F431, 0x1F42D,
            0x1F439, 0x1F430, 0x1F438, 0x1F42F,
            0x1F428, 0x1F43B, 0x1F437, 0x1F43D,
            0x1F42E, 0x1F417, 0x1F435, 0x1F412,
            0x1F434, 0x1F411, 0x1F418, 0x1F43C,
            0x1F424, 0x1F423, 0x1F414, 0x1F40D,
            0x1F422, 0x1F41B, 0x1F41D, 0x1F41C,
            0x1F41E, 0x1F40C, 0x1F419, 0x1F420,
            0x1F41F, 0x1F42C, 0x1F433, 0x1F40B,
            0x1F404, 0x1F40F, 0x1F400, 0x1F403,
            0x1F405, 0x1F407, 0x1F409, 0x1F40E,
            0x1F410, 0x1F413, 0x1F415, 0x1F416,
            0x1F402, 0x1F432, 0x1F421, 0x1F40A,
            0x1F42B, 0x1F406, 0x1F408, 0x1F429,
            0x1F43E, 0x1F339, 0x1F341, 0x1F343,
            0x1F344, 0x1F335, 0x1F334, 0x1F332,
            0x1F31E, 0x1F31D, 0x1F31A, 0x1F31B,
            0x1F319, 0x1F30D, 0x1F30E, 0x1F30F,
            0x1F30B, 0x1F30C, 0x1F320, 0x2B50,
            0x2600, 0x26C5, 0x2601, 0x26A1,
            0x2614, 0x2744, 0x26C4, 0x1F300,
            0x1F308, 0x1F30A
    };

    /**
     * Each element is a single code point, never a sequence. An entry therefore names exactly one
     * possible key in emojiDrawables or carrierCodes. The group mixes supplementary values such as
     * 0x1F49D with BMP values such as 0x260E, 0x23F3, 0x231A and 0x2709. The elements are Integer
     * objects, and every value here is far above 127, the top of the guaranteed Integer cache.
     * Comparing two elements with == compares references, so equality checks must use equals or
     * intValue.
     */
    public static final Integer[] objectsAndActivities = {
            0x1F49D, 0x1F393, 0x1F386, 0x1F387,
            0x1F383, 0x1F47B, 0x1F385, 0x1F384,
            0x1F381, 0x1F389, 0x1F38A, 0x1F388,
            0x1F3A5, 0x1F4F7, 0x1F4F9, 0x1F4BF,
            0x1F4BD, 0x1F4BB, 0x1F4F1, 0x260E,
            0x1F4DE, 0x1F4FA, 0x1F4FB, 0x23F3,
            0x23F0, 0x231A, 0x1F513, 0x1F512,
            0x1F511, 0x1F50E, 0x1F4A1, 0x1F526,
            0x1F506, 0x1F6C1, 0x1F6BF, 0x1F6BD,
            0x1F6AA, 0x1F6AC, 0x1F4A3, 0x1F52B,
            0x1F52A, 0x1F48A, 0x1F489, 0x1F4B0,
            0x1F4B4, 0x1F4B5, 0x1F4B7, 0x1F4B6,
            0x1F4B3, 0x1F4B8, 0x2709, 0x1F4EF,
            0x1F4C5, 0x1F4C2, 0x2702, 0x1F4CC,
            0x1F4CE, 0x1F4D0, 0x1F4D2, 0x1F3A8,
            0x1F3AC, 0x1F3A4, 0x1F3BC, 0x1F3B6,
            0x1F3B9, 0x1F3BB, 0x1F3BA, 0x1F3B7,
            0x1F3B8, 0x1F47E, 0x1F3AE, 0x1F3B2,
            0x1F3AF, 0x1F3C8, 0x1F3C0, 0x26BD,
            0x26BE, 0x1F3BE, 0x1F3B1, 0x1F3C9,
            0x1F3B3, 0x26F3, 0x1F3C1, 0x1F3C7,
            0x1F3C6, 0x1F3BF, 0x1F3C2, 0x1F3CA,
            0x1F3C4, 0x1F3A3, 0x2615, 0x1F37C,
            0x1F37A, 0x1F37B, 0x1F379, 0x1F377,
            0x1F374, 0x1F355, 0x1F354, 0x1F35F,
            0x1F357, 0x1F356, 0x1F35D, 0x1F363,
            0x1F359, 0x1F35A, 0x1F35C, 0x1F35E,
            0x1F369, 0x1F36E, 0x1F366, 0x1F367,
            0x1F382, 0x1F370, 0x1F36A, 0x1F36B,
            0x1F36C, 0x1F36D, 0x1F34E, 0x1F34F,
            0x1F34A, 0x1F34B, 0x1F352, 0x1F347,
            0x1F349, 0x1F353, 0x1F351, 0x1F348,
            0x1F34C, 0x1F350, 0x1F34D, 0x1F346,
            0x1F345, 0x1F33D
    };

    /**
     * The existing marker labels only the opening rows, and no further markers split the array, so
     * any sub-grouping exists only in element order. The drawable puts in the static block follow
     * this same sequence, starting with 0x1F604, 0x1F603, 0x1F600, 0x1F60A. Extra keys such as
     * 0x263A are slotted in between, which helps when a new element is cross-checked against the
     * map. As with every category array, a missing map entry shows up only at lookup time, as a
     * returned 0.
     */
    public static final Integer[] facesAndPeople = {
            // smileys
            0x1F604, 0x1F603, 0x1F600, 0x1F60A,
            0x1F609, 0x1F60D, 0x1F618, 0x1F61A,
            0x1F617, 0x1F619, 0x1F61C, 0x1F61D,
            0x1F61B, 0x1F633, 0x1F601, 0x1F614,
            0x1F60C, 0x1F612, 0x1F61E, 0x1F623,
            0x1F622, 0x1F602, 0x1F62D, 0x1F62A,
            0x1F625, 0x1F630, 0x1F605, 0x1F613,
            0x1F629, 0x1F62B, 0x1F628, 0x1F631,
            0x1F620, 0x1F621, 0x1F624, 0x1F616,
            0x1F606, 0x1F60B, 0x1F637, 0x1F60E,
            0x1F634, 0x1F635, 0x1F632, 0x1F61F,
            0x1F626, 0x1F627, 0x1F608, 0x1F47F,
            0x1F62E, 0x1F62C, 0x1F610, 0x1F615,
            0x1F62F, 0x1F636, 0x1F607, 0x1F60F,
            0x1F611, 0x1F472, 0x1F473, 0x1F46E,
            0x1F477, 0x1F482, 0x1F476, 0x1F466,
            0x1F467, 0x1F468, 0x1F469, 0x1F474,
            0x1F475, 0x1F471, 0x1F47C, 0x1F478,
            0x1F63A, 0x1F638, 0x1F63B, 0x1F63D,
            0x1F63C, 0x1F640, 0x1F63F, 0x1F639,
            0x1F63E, 0x1F479, 0x1F47A, 0x1F648,
            0x1F649, 0x1F64A, 0x1F480, 0x1F47D,
            0x1F4A9, 0x1F525, 0x1F31F, 0x1F4A5,
            0x1F4A2, 0x1F4A6, 0x1F4A7, 0x1F4A4,
            0x1F4A8, 0x1F442, 0x1F440, 0x1F443,
            0x1F445, 0x1F444, 0x1F44D, 0x1F44E,
            0x1F44C, 0x1F44A, 0x1F44B, 0x1F450,
            0x1F446, 0x1F447, 0x1F449, 0x1F448,
            0x1F64C, 0x1F64F, 0x1F44F, 0x1F4AA,
            0x1F6B6, 0x1F3C3, 0x1F483, 0x1F46B,
            0x1F46A, 0x1F46C, 0x1F46D, 0x1F48F,
            0x1F491, 0x1F46F, 0x1F646, 0x1F645,
            0x1F481, 0x1F64B, 0x1F486, 0x1F487,
            0x1F485, 0x1F470, 0x1F64E, 0x1F64D,
            0x1F647, 0x1F3A9, 0x1F451, 0x1F452,
            0x1F45E, 0x1F461, 0x1F460, 0x1F462,
            0x1F454, 0x1F457, 0x1F459, 0x1F4BC,
            0x1F45C, 0x1F45B, 0x1F453, 0x1F380,
            0x1F302, 0x1F484, 0x1F49B, 0x1F499,
            0x1F49C, 0x1F49A, 0x1F494, 0x1F497,
            0x1F493, 0x1F495, 0x1F496, 0x1F49E,
            0x1F498, 0x1F48C, 0x1F48B, 0x1F48D,
            0x1F48E, 0x1F464, 0x1F465, 0x1F4AC,
            0x1F463, 0x1F4AD
    };

    /**
     * Element order is not numeric order. 0x1F3E0 is followed by 0x1F3EB and then 0x1F3E3, so the
     * array cannot be binary-searched, and a membership test needs a linear scan or a separately
     * built set. BMP values such as 0x26EA, 0x26FA, 0x2693 and 0x2708 sit among supplementary
     * ones, so the same surrogate-pair rule as in the other arrays applies when these become text.
     */
    public static final Integer[] places = {
            0x1F3E0, 0x1F3EB, 0x1F3E3, 0x1F3E5,
            0x1F3E6, 0x1F3EA, 0x1F3E9, 0x1F492,
            0x26EA, 0x1F3E4, 0x1F3F0, 0x26FA,
            0x1F5FC, 0x1F5FE, 0x1F5FB, 0x1F5FD,
            0x1F6A2, 0x26F5, 0x1F6A3, 0x2693,
            0x1F680, 0x2708, 0x1F4BA, 0x1F681,
            0x1F682, 0x1F68C, 0x1F699, 0x1F697,
            0x1F695, 0x1F696, 0x1F693, 0x1F692,
            0x1F691, 0x1F6B2, 0x1F6A1, 0x1F69C,
            0x26A0, 0x1F3B0, 0x1F5FF, 0x1F3AA,
            0x1F3AD, 0x1F4CD
    };

    /**
     * 0x1F51F, the first element, is also the first key put in the symbols stretch of the static
     * block. For any code point here that was never put into emojiDrawables, get returns 0. An
     * Android resource id is never 0, so a renderer can test for 0 before loading a drawable
     * instead of catching a resource lookup failure.
     */
    public static final Integer[] symbols = {
            0x1F51F, 0x2B06, 0x2B07, 0x2B05,
            0x27A1, 0x1F524, 0x1F53C, 0x1F53D,
            0x1F197, 0x1F195, 0x1F199, 0x1F192,
            0x1F193, 0x1F196, 0x1F6BE, 0x1F17F,
            0x1F191, 0x1F198, 0x1F194, 0x1F6AB,
            0x1F51E, 0x26D4, 0x2705, 0x1F49F,
            0x1F19A, 0x1F170, 0x1F171, 0x1F17E,
            0x1F3E7, 0x1F4B2, 0x274C, 0x203C,
            0x2049, 0x2757, 0x2753, 0x2B55,
            0x1F51D, 0x1F51A, 0x1F519, 0x1F51B,
            0x1F51C, 0x2795, 0x2796, 0x2716,
            0x2797, 0x2660, 0x2665, 0x2663,
            0x2666, 0x1F4AF, 0x1F534, 0x1F535
    };

    // code point -> emoji drawable resource
    public static final SparseIntArray emojiDrawables = new SparseIntArray(846);
    // code point -> legacy carrier private-use code
    public static final SparseIntArray carrierCodes = new SparseIntArray(471);

    static {
        // emoji dictionaries
        EmojiTable.emojiDrawables.put(0x1F604, R.drawable.emoji_1f604);
        // The static block depends on declaration order. Both maps are created by their field
        // initializers above it, and Java runs static initializers in textual order. If this block
        // moved above those declarations, the maps would still be null here and class
        // initialization would fail with a NullPointerException. The first put, for 0x1F604, is on
        // the line above. From here the puts continue in the same order as facesAndPeople.
        EmojiTable.emojiDrawables.put(0x1F603, R.drawable.emoji_1f603);
        EmojiTable.emojiDrawables.put(0x1F600, R.drawable.emoji_1f600);
        EmojiTable.emojiDrawables.put(0x1F60A, R.drawable.emoji_1f60a);
        // 0x263A is a BMP code point, a single char in UTF-16, and it is put here although no
        // category array lists it, so this map can resolve more code points than the arrays offer.
        // SparseIntArray keeps its keys sorted and binary-searches them. The order of these puts
        // therefore decides only which value wins when a key repeats, and never changes what get
        // returns for a distinct key.
        EmojiTable.emojiDrawables.put(0x263A, R.drawable.emoji_263a);
        EmojiTable.emojiDrawables.put(0x1F609, R.drawable.emoji_1f609);
        EmojiTable.emojiDrawables.put(0x1F60D, R.drawable.emoji_1f60d);
        EmojiTable.emojiDrawables.put(0x1F618, R.drawable.emoji_1f618);
        EmojiTable.emojiDrawables.put(0x1F61A, R.drawable.emoji_1f61a);
        EmojiTable.emojiDrawables.put(0x1F617, R.drawable.emoji_1f617);
        EmojiTable.emojiDrawables.put(0x1F619, R.drawable.emoji_1f619);
        EmojiTable.emojiDrawables.put(0x1F61C, R.drawable.emoji_1f61c);
        EmojiTable.emojiDrawables.put(0x1F61D, R.drawable.emoji_1f61d);
        EmojiTable.emojiDrawables.put(0x1F61B, R.drawable.emoji_1f61b);
        EmojiTable.emojiDrawables.put(0x1F633, R.drawable.emoji_1f633);
        EmojiTable.emojiDrawables.put(0x1F601, R.drawable.emoji_1f601);
        EmojiTable.emojiDrawables.put(0x1F614, R.drawable.emoji_1f614);
        EmojiTable.emojiDrawables.put(0x1F60C, R.drawable.emoji_1f60c);
        EmojiTable.emojiDrawables.put(0x1F612, R.drawable.emoji_1f612);
        EmojiTable.emojiDrawables.put(0x1F61E, R.drawable.emoji_1f61e);
        EmojiTable.emojiDrawables.put(0x1F623, R.drawable.emoji_1f623);
        EmojiTable.emojiDrawables.put(0x1F622, R.drawable.emoji_1f622);
        // Each value is a field of the generated R class, checked at compile time. Naming a
        // drawable that has no matching resource file fails the build, not a later lookup.
        // Resource names follow the key written in lowercase hex, so 0x1F602 pairs with
        // emoji_1f602. A new entry has to keep both halves in step: a mismatch compiles fine but
        // draws the wrong image.
        EmojiTable.emojiDrawables.put(0x1F602, R.drawable.emoji_1f602);
        EmojiTable.emojiDrawables.put(0x1F62D, R.drawable.emoji_1f62d);
        EmojiTable.emojiDrawables.put(0x1F62A, R.drawable.emoji_1f62a);
        EmojiTable.emojiDrawables.put(0x1F625, R.drawable.emoji_1f625);
        EmojiTable.emojiDrawables.put(0x1F630, R.drawable.emoji_1f630);
        EmojiTable.emojiDrawables.put(0x1F605, R.drawable.emoji_1f605);
        EmojiTable.emojiDrawables.put(0x1F613, R.drawable.emoji_1f613);
        EmojiTable.emojiDrawables.put(0x1F629, R.drawable.emoji_1f629);
        EmojiTable.emojiDrawables.put(0x1F62B, R.drawable.emoji_1f62b);
        EmojiTable.emojiDrawables.put(0x1F628, R.drawable.emoji_1f628);
        EmojiTable.emojiDrawables.put(0x1F631, R.drawable.emoji_1f631);
        EmojiTable.emojiDrawables.put(0x1F620, R.drawable.emoji_1f620);
        EmojiTable.emojiDrawables.put(0x1F621, R.drawable.emoji_1f621);
        EmojiTable.emojiDrawables.put(0x1F624, R.drawable.emoji_1f624);
        EmojiTable.emojiDrawables.put(0x1F616, R.drawable.emoji_1f616);
        EmojiTable.emojiDrawables.put(0x1F606, R.drawable.emoji_1f606);
        EmojiTable.emojiDrawables.put(0x1F60B, R.drawable.emoji_1f60b);
        // The keys do not arrive in ascending order: 0x1F637 comes after 0x1F60B and before
        // 0x1F60E. Each put binary-searches the sorted key array and may shift the entries above
        // the insertion point with System.arraycopy. Across several hundred puts that costs up to
        // quadratic time, but it happens only once, while the class initializes.
        EmojiTable.emojiDrawables.put(0x1F637, R.drawable.emoji_1f637);
        EmojiTable.emojiDrawables.put(0x1F60E, R.drawable.emoji_1f60e);
        EmojiTable.emojiDrawables.put(0x1F634, R.drawable.emoji_1f634);
        EmojiTable.emojiDrawables.put(0x1F635, R.drawable.emoji_1f635);
        EmojiTable.emojiDrawables.put(0x1F632, R.drawable.emoji_1f632);
        EmojiTable.emojiDrawables.put(0x1F61F, R.drawable.emoji_1f61f);
        EmojiTable.emojiDrawables.put(0x1F626, R.drawable.emoji_1f626);
        EmojiTable.emojiDrawables.put(0x1F627, R.drawable.emoji_1f627);
        EmojiTable.emojiDrawables.put(0x1F608, R.drawable.emoji_1f608);
        EmojiTable.emojiDrawables.put(0x1F47F, R.drawable.emoji_1f47f);
        EmojiTable.emojiDrawables.put(0x1F62E, R.drawable.emoji_1f62e);
        EmojiTable.emojiDrawables.put(0x1F62C, R.drawable.emoji_1f62c);
        EmojiTable.emojiDrawables.put(0x1F610, R.drawable.emoji_1f610);
        EmojiTable.emojiDrawables.put(0x1F615, R.drawable.emoji_1f615);
        EmojiTable.emojiDrawables.put(0x1F62F, R.drawable.emoji_1f62f);
        EmojiTable.emojiDrawables.put(0x1F636, R.drawable.emoji_1f636);
        EmojiTable.emojiDrawables.put(0x1F607, R.drawable.emoji_1f607);
        EmojiTable.emojiDrawables.put(0x1F60F, R.drawable.emoji_1f60f);
        EmojiTable.emojiDrawables.put(0x1F611, R.drawable.emoji_1f611);
        // The capacities given when the two maps are built, 846 and 471, are only sizing hints.
        // put grows the backing arrays when more keys arrive, so adding entries needs no change to
        // those numbers. Keeping them close to the real counts only avoids reallocation while this
        // block runs.
        EmojiTable.emojiDrawables.put(0x1F472, R.drawable.emoji_1f472);
        EmojiTable.emojiDrawables.put(0x1F473, R.drawable.emoji_1f473);
        EmojiTable.emojiDrawables.put(0x1F46E, R.drawable.emoji_1f46e);
        EmojiTable.emojiDrawables.put(0x1F477, R.drawable.emoji_1f477);
        EmojiTable.emojiDrawables.put(0x1F482, R.drawable.emoji_1f482);
        EmojiTable.emojiDrawables.put(0x1F476, R.drawable.emoji_1f476);
        EmojiTable.emojiDrawables.put(0x1F466, R.drawable.emoji_1f466);
        EmojiTable.emojiDrawables.put(0x1F467, R.drawable.emoji_1f467);
        EmojiTable.emojiDrawables.put(0x1F468, R.drawable.emoji_1f468);
        EmojiTable.emojiDrawables.put(0x1F469, R.drawable.emoji_1f469);
        EmojiTable.emojiDrawables.put(0x1F474, R.drawable.emoji_1f474);
        EmojiTable.emojiDrawables.put(0x1F475, R.drawable.emoji_1f475);
        EmojiTable.emojiDrawables.put(0x1F471, R.drawable.emoji_1f471);
        EmojiTable.emojiDrawables.put(0x1F47C, R.drawable.emoji_1f47c);
        EmojiTable.emojiDrawables.put(0x1F478, R.drawable.emoji_1f478);
        EmojiTable.emojiDrawables.put(0x1F63A, R.drawable.emoji_1f63a);
        EmojiTable.emojiDrawables.put(0x1F638, R.drawable.emoji_1f638);
        EmojiTable.emojiDrawables.put(0x1F63B, R.drawable.emoji_1f63b);
        EmojiTable.emojiDrawables.put(0x1F63D, R.drawable.emoji_1f63d);
        EmojiTable.emojiDrawables.put(0x1F63C, R.drawable.emoji_1f63c);
        EmojiTable.emojiDrawables.put(0x1F640, R.drawable.emoji_1f640);
        EmojiTable.emojiDrawables.put(0x1F63F, R.drawable.emoji_1f63f);
        EmojiTable.emojiDrawables.put(0x1F639, R.drawable.emoji_1f639);
        EmojiTable.emojiDrawables.put(0x1F63E, R.drawable.emoji_1f63e);
        EmojiTable.emojiDrawables.put(0x1F479, R.drawable.emoji_1f479);
        EmojiTable.emojiDrawables.put(0x1F47A, R.drawable.emoji_1f47a);
        EmojiTable.emojiDrawables.put(0x1F648, R.drawable.emoji_1f648);
        EmojiTable.emojiDrawables.put(0x1F649, R.drawable.emoji_1f649);
        EmojiTable.emojiDrawables.put(0x1F64A, R.drawable.emoji_1f64a);
        EmojiTable.emojiDrawables.put(0x1F480, R.drawable.emoji_1f480);
        EmojiTable.emojiDrawables.put(0x1F47D, R.drawable.emoji_1f47d);
        EmojiTable.emojiDrawables.put(0x1F4A9, R.drawable.emoji_1f4a9);
        EmojiTable.emojiDrawables.put(0x1F525, R.drawable.emoji_1f525);
        // 0x2728 appears in no category array, so only code that already holds this code point,
        // for example from typed text, reaches its drawable. carrierCodes maps it to 0xe32e, the
        // same value as 0x2747. Anything that goes from a carrier value back to a code point
        // cannot tell which of the two it started from.
        EmojiTable.emojiDrawables.put(0x2728, R.drawable.emoji_2728);
        EmojiTable.emojiDrawables.put(0x1F31F, R.drawable.emoji_1f31f);
        // 0x1F4AB sits between 0x1F31F and 0x1F4A5, matching its neighbours in facesAndPeople, but
        // the array itself omits it. Its carrier value is 0xe407, shared with 0x1F616, so the two
        // have separate drawables here but become the same value after conversion through
        // carrierCodes.
        EmojiTable.emojiDrawables.put(0x1F4AB, R.drawable.emoji_1f4ab);
        EmojiTable.emojiDrawables.put(0x1F4A5, R.drawable.emoji_1f4a5);
        EmojiTable.emojiDrawables.put(0x1F4A2, R.drawable.emoji_1f4a2);
        EmojiTable.emojiDrawables.put(0x1F4A6, R.drawable.emoji_1f4a6);
        EmojiTable.emojiDrawables.put(0x1F4A7, R.drawable.emoji_1f4a7);
        EmojiTable.emojiDrawables.put(0x1F4A4, R.drawable.emoji_1f4a4);
        EmojiTable.emojiDrawables.put(0x1F4A8, R.drawable.emoji_1f4a8);
        EmojiTable.emojiDrawables.put(0x1F442, R.drawable.emoji_1f442);
        EmojiTable.emojiDrawables.put(0x1F440, R.drawable.emoji_1f440);
        EmojiTable.emojiDrawables.put(0x1F443, R.drawable.emoji_1f443);
        EmojiTable.emojiDrawables.put(0x1F445, R.drawable.emoji_1f445);
        EmojiTable.emojiDrawables.put(0x1F444, R.drawable.emoji_1f444);
        EmojiTable.emojiDrawables.put(0x1F44D, R.drawable.emoji_1f44d);
        EmojiTable.emojiDrawables.put(0x1F44E, R.drawable.emoji_1f44e);
        EmojiTable.emojiDrawables.put(0x1F44C, R.drawable.emoji_1f44c);
        EmojiTable.emojiDrawables.put(0x1F44A, R.drawable.emoji_1f44a);
        // 0x270A, 0x270C and 0x270B are BMP keys interleaved with supplementary keys near 0x1F44A.
        // Their carrier values are 0xe010, 0xe011 and 0xe012. 0xe012 is also the value for
        // 0x1F64B, so one carrier value stands for two code points that each have their own
        // drawable here.
        EmojiTable.emojiDrawables.put(0x270A, R.drawable.emoji_270a);
        EmojiTable.emojiDrawables.put(0x270C, R.drawable.emoji_270c);
        EmojiTable.emojiDrawables.put(0x1F44B, R.drawable.emoji_1f44b);
        EmojiTable.emojiDrawables.put(0x270B, R.drawable.emoji_270b);
        EmojiTable.emojiDrawables.put(0x1F450, R.drawable.emoji_1f450);
        EmojiTable.emojiDrawables.put(0x1F446, R.drawable.emoji_1f446);
        EmojiTable.emojiDrawables.put(0x1F447, R.drawable.emoji_1f447);
        EmojiTable.emojiDrawables.put(0x1F449, R.drawable.emoji_1f449);
        EmojiTable.emojiDrawables.put(0x1F448, R.drawable.emoji_1f448);
        EmojiTable.emojiDrawables.put(0x1F64C, R.drawable.emoji_1f64c);
        EmojiTable.emojiDrawables.put(0x1F64F, R.drawable.emoji_1f64f);
        // 0x261D is another single-char key among surrogate-pair neighbours. Its carrier value is
        // 0xe00f, next to 0xe00d for 0x1F44A and 0xe00e for 0x1F44D. That run is numerically
        // consecutive in carrierCodes even though the keys are far apart.
        EmojiTable.emojiDrawables.put(0x261D, R.drawable.emoji_261d);
        EmojiTable.emojiDrawables.put(0x1F44F, R.drawable.emoji_1f44f);
        EmojiTable.emojiDrawables.put(0x1F4AA, R.drawable.emoji_1f4aa);
        EmojiTable.emojiDrawables.put(0x1F6B6, R.drawable.emoji_1f6b6);
        EmojiTable.emojiDrawables.put(0x1F3C3, R.drawable.emoji_1f3c3);
        EmojiTable.emojiDrawables.put(0x1F483, R.drawable.emoji_1f483);
        EmojiTable.emojiDrawables.put(0x1F46B, R.drawable.emoji_1f46b);
        EmojiTable.emojiDrawables.put(0x1F46A, R.drawable.emoji_1f46a);
        EmojiTable.emojiDrawables.put(0x1F46C, R.drawable.emoji_1f46c);
        EmojiTable.emojiDrawables.put(0x1F46D, R.drawable.emoji_1f46d);
        EmojiTable.emojiDrawables.put(0x1F48F, R.drawable.emoji_1f48f);
        EmojiTable.emojiDrawables.put(0x1F491, R.drawable.emoji_1f491);
        EmojiTable.emojiDrawables.put(0x1F46F, R.drawable.emoji_1f46f);
        EmojiTable.emojiDrawables.put(0x1F646, R.drawable.emoji_1f646);
        EmojiTable.emojiDrawables.put(0x1F645, R.drawable.emoji_1f645);
        EmojiTable.emojiDrawables.put(0x1F481, R.drawable.emoji_1f481);
        EmojiTable.emojiDrawables.put(0x1F64B, R.drawable.emoji_1f64b);
        EmojiTable.emojiDrawables.put(0x1F486, R.drawable.emoji_1f486);
        EmojiTable.emojiDrawables.put(0x1F487, R.drawable.emoji_1f487);
        EmojiTable.emojiDrawables.put(0x1F485, R.drawable.emoji_1f485);
        EmojiTable.emojiDrawables.put(0x1F470, R.drawable.emoji_1f470);
        EmojiTable.emojiDrawables.put(0x1F64E, R.drawable.emoji_1f64e);
        EmojiTable.emojiDrawables.put(0x1F64D, R.drawable.emoji_1f64d);
        EmojiTable.emojiDrawables.put(0x1F647, R.drawable.emoji_1f647);
        EmojiTable.emojiDrawables.put(0x1F3A9, R.drawable.emoji_1f3a9);
        EmojiTable.emojiDrawables.put(0x1F451, R.drawable.emoji_1f451);
        EmojiTable.emojiDrawables.put(0x1F452, R.drawable.emoji_1f452);
        // 0x1F45F is not in facesAndPeople, which lists 0x1F45E but skips this value. In
        // carrierCodes both 0x1F45E and 0x1F45F map to 0xe007, so they look identical once
        // converted, but each has its own drawable here.
        EmojiTable.emojiDrawables.put(0x1F45F, R.drawable.emoji_1f45f);
        EmojiTable.emojiDrawables.put(0x1F45E, R.drawable.emoji_1f45e);
        EmojiTable.emojiDrawables.put(0x1F461, R.drawable.emoji_1f461);
        EmojiTable.emojiDrawables.put(0x1F460, R.drawable.emoji_1f460);
        EmojiTable.emojiDrawables.put(0x1F462, R.drawable.emoji_1f462);
        // 0x1F455 is absent from facesAndPeople, whose run jumps from 0x1F454 to 0x1F457.
        // carrierCodes maps it to 0xe006, the same value it gives 0x1F45A. These puts are the only
        // place the pairing between each key and its own drawable name is kept.
        EmojiTable.emojiDrawables.put(0x1F455, R.drawable.emoji_1f455);
        EmojiTable.emojiDrawables.put(0x1F454, R.drawable.emoji_1f454);
        EmojiTable.emojiDrawables.put(0x1F45A, R.drawable.emoji_1f45a);
        EmojiTable.emojiDrawables.put(0x1F457, R.drawable.emoji_1f457);
        EmojiTable.emojiDrawables.put(0x1F3BD, R.drawable.emoji_1f3bd);
        EmojiTable.emojiDrawables.put(0x1F456, R.drawable.emoji_1f456);
        EmojiTable.emojiDrawables.put(0x1F458, R.drawable.emoji_1f458);
        EmojiTable.emojiDrawables.put(0x1F459, R.drawable.emoji_1f459);
        EmojiTable.emojiDrawables.put(0x1F4BC, R.drawable.emoji_1f4bc);
        EmojiTable.emojiDrawables.put(0x1F45C, R.drawable.emoji_1f45c);
        EmojiTable.emojiDrawables.put(0x1F45D, R.drawable.emoji_1f45d);
        EmojiTable.emojiDrawables.put(0x1F45B, R.drawable.emoji_1f45b);
        EmojiTable.emojiDrawables.put(0x1F453, R.drawable.emoji_1f453);
        EmojiTable.emojiDrawables.put(0x1F380, R.drawable.emoji_1f380);
        EmojiTable.emojiDrawables.put(0x1F302, R.drawable.emoji_1f302);
        EmojiTable.emojiDrawables.put(0x1F484, R.drawable.emoji_1f484);
        EmojiTable.emojiDrawables.put(0x1F49B, R.drawable.emoji_1f49b);
        EmojiTable.emojiDrawables.put(0x1F499, R.drawable.emoji_1f499);
        EmojiTable.emojiDrawables.put(0x1F49C, R.drawable.emoji_1f49c);
        EmojiTable.emojiDrawables.put(0x1F49A, R.drawable.emoji_1f49a);
        // 0x2764 is a BMP key placed among the 0x1F49x keys that follow it. Its carrier value is
        // 0xe022 and that of 0x1F494 is 0xe023, so adjacent carrier values need not come from
        // adjacent code points.
        EmojiTable.emojiDrawables.put(0x2764, R.drawable.emoji_2764);
        EmojiTable.emojiDrawables.put(0x1F494, R.drawable.emoji_1f494);
        EmojiTable.emojiDrawables.put(0x1F497, R.drawable.emoji_1f497);
        EmojiTable.emojiDrawables.put(0x1F493, R.drawable.emoji_1f493);
        EmojiTable.emojiDrawables.put(0x1F495, R.drawable.emoji_1f495);
        EmojiTable.emojiDrawables.put(0x1F496, R.drawable.emoji_1f496);
        EmojiTable.emojiDrawables.put(0x1F49E, R.drawable.emoji_1f49e);
        EmojiTable.emojiDrawables.put(0x1F498, R.drawable.emoji_1f498);
        EmojiTable.emojiDrawables.put(0x1F48C, R.drawable.emoji_1f48c);
        EmojiTable.emojiDrawables.put(0x1F48B, R.drawable.emoji_1f48b);
        EmojiTable.emojiDrawables.put(0x1F48D, R.drawable.emoji_1f48d);
        EmojiTable.emojiDrawables.put(0x1F48E, R.drawable.emoji_1f48e);
        EmojiTable.emojiDrawables.put(0x1F464, R.drawable.emoji_1f464);
        EmojiTable.emojiDrawables.put(0x1F465, R.drawable.emoji_1f465);
        EmojiTable.emojiDrawables.put(0x1F4AC, R.drawable.emoji_1f4ac);
        EmojiTable.emojiDrawables.put(0x1F463, R.drawable.emoji_1f463);
        EmojiTable.emojiDrawables.put(0x1F4AD, R.drawable.emoji_1f4ad);
        // The animalsAndNature stretch starts here: 0x1F436 is that array's first element. The
        // puts follow the array's order with extra keys slotted in. carrierCodes maps this key to
        // 0xe052, the value it also gives 0x1F429.
        EmojiTable.emojiDrawables.put(0x1F436, R.drawable.emoji_1f436);
        EmojiTable.emojiDrawables.put(0x1F43A, R.drawable.emoji_1f43a);
        EmojiTable.emojiDrawables.put(0x1F431, R.drawable.emoji_1f431);
        EmojiTable.emojiDrawables.put(0x1F42D, R.drawable.emoji_1f42d);
        EmojiTable.emojiDrawables.put(0x1F439, R.drawable.emoji_1f439);
        EmojiTable.emojiDrawables.put(0x1F430, R.drawable.emoji_1f430);
        EmojiTable.emojiDrawables.put(0x1F438, R.drawable.emoji_1f438);
        EmojiTable.emojiDrawables.put(0x1F42F, R.drawable.emoji_1f42f);
        EmojiTable.emojiDrawables.put(0x1F428, R.drawable.emoji_1f428);
        EmojiTable.emojiDrawables.put(0x1F43B, R.drawable.emoji_1f43b);
        EmojiTable.emojiDrawables.put(0x1F437, R.drawable.emoji_1f437);
        EmojiTable.emojiDrawables.put(0x1F43D, R.drawable.emoji_1f43d);
        EmojiTable.emojiDrawables.put(0x1F42E, R.drawable.emoji_1f42e);
        EmojiTable.emojiDrawables.put(0x1F417, R.drawable.emoji_1f417);
        EmojiTable.emojiDrawables.put(0x1F435, R.drawable.emoji_1f435);
        EmojiTable.emojiDrawables.put(0x1F412, R.drawable.emoji_1f412);
        EmojiTable.emojiDrawables.put(0x1F434, R.drawable.emoji_1f434);
        EmojiTable.emojiDrawables.put(0x1F411, R.drawable.emoji_1f411);
        EmojiTable.emojiDrawables.put(0x1F418, R.drawable.emoji_1f418);
        EmojiTable.emojiDrawables.put(0x1F43C, R.drawable.emoji_1f43c);
        // 0x1F427 and 0x1F426 are put before 0x1F424, and neither appears in animalsAndNature.
        // Their carrier values are 0xe055 and 0xe521. 0x1F425, put a little further on, shares
        // 0xe523 with 0x1F424.
        EmojiTable.emojiDrawables.put(0x1F427, R.drawable.emoji_1f427);
        EmojiTable.emojiDrawables.put(0x1F426, R.drawable.emoji_1f426);
        EmojiTable.emojiDrawables.put(0x1F424, R.drawable.emoji_1f424);
        EmojiTable.emojiDrawables.put(0x1F425, R.drawable.emoji_1f425);
        EmojiTable.emojiDrawables.put(0x1F423, R.drawable.emoji_1f423);
        EmojiTable.emojiDrawables.put(0x1F414, R.drawable.emoji_1f414);
        EmojiTable.emojiDrawables.put(0x1F40D, R.drawable.emoji_1f40d);
        EmojiTable.emojiDrawables.put(0x1F422, R.drawable.emoji_1f422);
        EmojiTable.emojiDrawables.put(0x1F41B, R.drawable.emoji_1f41b);
        EmojiTable.emojiDrawables.put(0x1F41D, R.drawable.emoji_1f41d);
        EmojiTable.emojiDrawables.put(0x1F41C, R.drawable.emoji_1f41c);
        EmojiTable.emojiDrawables.put(0x1F41E, R.drawable.emoji_1f41e);
        EmojiTable.emojiDrawables.put(0x1F40C, R.drawable.emoji_1f40c);
        EmojiTable.emojiDrawables.put(0x1F419, R.drawable.emoji_1f419);
        // 0x1F41A is another key the animal array omits, since the array goes from 0x1F419
        // straight to 0x1F420. carrierCodes gives it 0xe441. Like every put here, a repeat of this
        // key later in the block would overwrite this drawable id without any error.
        EmojiTable.emojiDrawables.put(0x1F41A, R.drawable.emoji_1f41a);
        EmojiTable.emojiDrawables.put(0x1F420, R.drawable.emoji_1f420);
        EmojiTable.emojiDrawables.put(0x1F41F, R.drawable.emoji_1f41f);
        EmojiTable.emojiDrawables.put(0x1F42C, R.drawable.emoji_1f42c);
        EmojiTable.emojiDrawables.put(0x1F433, R.drawable.emoji_1f433);
        EmojiTable.emojiDrawables.put(0x1F40B, R.drawable.emoji_1f40b);
        EmojiTable.emojiDrawables.put(0x1F404, R.drawable.emoji_1f404);
        EmojiTable.emojiDrawables.put(0x1F40F, R.drawable.emoji_1f40f);
        EmojiTable.emojiDrawables.put(0x1F400, R.drawable.emoji_1f400);
        EmojiTable.emojiDrawables.put(0x1F403, R.drawable.emoji_1f403);
        EmojiTable.emojiDrawables.put(0x1F405, R.drawable.emoji_1f405);
        EmojiTable.emojiDrawables.put(0x1F407, R.drawable.emoji_1f407);
        EmojiTable.emojiDrawables.put(0x1F409, R.drawable.emoji_1f409);
        EmojiTable.emojiDrawables.put(0x1F40E, R.drawable.emoji_1f40e);
        EmojiTable.emojiDrawables.put(0x1F410, R.drawable.emoji_1f410);
        EmojiTable.emojiDrawables.put(0x1F413, R.drawable.emoji_1f413);
        EmojiTable.emojiDrawables.put(0x1F415, R.drawable.emoji_1f415);
        EmojiTable.emojiDrawables.put(0x1F416, R.drawable.emoji_1f416);
        // 0x1F401 is put between 0x1F416 and 0x1F402. The animal array lists 0x1F400 and 0x1F403
        // but not this value, so the drawable is reachable only through direct lookup.
        EmojiTable.emojiDrawables.put(0x1F401, R.drawable.emoji_1f401);
        EmojiTable.emojiDrawables.put(0x1F402, R.drawable.emoji_1f402);
        EmojiTable.emojiDrawables.put(0x1F432, R.drawable.emoji_1f432);
        EmojiTable.emojiDrawables.put(0x1F421, R.drawable.emoji_1f421);
        EmojiTable.emojiDrawables.put(0x1F40A, R.drawable.emoji_1f40a);
        EmojiTable.emojiDrawables.put(0x1F42B, R.drawable.emoji_1f42b);
        EmojiTable.emojiDrawables.put(0x1F42A, R.drawable.emoji_1f42a);
        EmojiTable.emojiDrawables.put(0x1F406, R.drawable.emoji_1f406);
        EmojiTable.emojiDrawables.put(0x1F408, R.drawable.emoji_1f408);
        EmojiTable.emojiDrawables.put(0x1F429, R.drawable.emoji_1f429);
        EmojiTable.emojiDrawables.put(0x1F43E, R.drawable.emoji_1f43e);
        // 0x1F490 lies numerically among the 0x1F49x keys yet is put in the nature stretch. Sorted
        // storage makes that placement irrelevant to lookup, so keys may be grouped however reads
        // best. Its carrier value is 0xe306.
        EmojiTable.emojiDrawables.put(0x1F490, R.drawable.emoji_1f490);
        EmojiTable.emojiDrawables.put(0x1F338, R.drawable.emoji_1f338);
        EmojiTable.emojiDrawables.put(0x1F337, R.drawable.emoji_1f337);
        EmojiTable.emojiDrawables.put(0x1F340, R.drawable.emoji_1f340);
        EmojiTable.emojiDrawables.put(0x1F339, R.drawable.emoji_1f339);
        EmojiTable.emojiDrawables.put(0x1F33B, R.drawable.emoji_1f33b);
        EmojiTable.emojiDrawables.put(0x1F33A, R.drawable.emoji_1f33a);
        EmojiTable.emojiDrawables.put(0x1F341, R.drawable.emoji_1f341);
        EmojiTable.emojiDrawables.put(0x1F343, R.drawable.emoji_1f343);
        EmojiTable.emojiDrawables.put(0x1F342, R.drawable.emoji_1f342);
        EmojiTable.emojiDrawables.put(0x1F33F, R.drawable.emoji_1f33f);
        EmojiTable.emojiDrawables.put(0x1F33E, R.drawable.emoji_1f33e);
        EmojiTable.emojiDrawables.put(0x1F344, R.drawable.emoji_1f344);
        EmojiTable.emojiDrawables.put(0x1F335, R.drawable.emoji_1f335);
        EmojiTable.emojiDrawables.put(0x1F334, R.drawable.emoji_1f334);
        EmojiTable.emojiDrawables.put(0x1F332, R.drawable.emoji_1f332);
        EmojiTable.emojiDrawables.put(0x1F333, R.drawable.emoji_1f333);
        EmojiTable.emojiDrawables.put(0x1F330, R.drawable.emoji_1f330);
        EmojiTable.emojiDrawables.put(0x1F331, R.drawable.emoji_1f331);
        EmojiTable.emojiDrawables.put(0x1F33C, R.drawable.emoji_1f33c);
        // 0x1F310 and the run from 0x1F311 to 0x1F318 below are in no category array. In
        // carrierCodes, 0x1F313 and 0x1F314 both map to 0xe04c, the same value as 0x1F319 and
        // 0x1F31B, so four keys with separate drawables share one carrier value.
        EmojiTable.emojiDrawables.put(0x1F310, R.drawable.emoji_1f310);
        EmojiTable.emojiDrawables.put(0x1F31E, R.drawable.emoji_1f31e);
        EmojiTable.emojiDrawables.put(0x1F31D, R.drawable.emoji_1f31d);
        EmojiTable.emojiDrawables.put(0x1F31A, R.drawable.emoji_1f31a);
        EmojiTable.emojiDrawables.put(0x1F311, R.drawable.emoji_1f311);
        EmojiTable.emojiDrawables.put(0x1F312, R.drawable.emoji_1f312);
        EmojiTable.emojiDrawables.put(0x1F313, R.drawable.emoji_1f313);
        EmojiTable.emojiDrawables.put(0x1F314, R.drawable.emoji_1f314);
        EmojiTable.emojiDrawables.put(0x1F315, R.drawable.emoji_1f315);
        EmojiTable.emojiDrawables.put(0x1F316, R.drawable.emoji_1f316);
        EmojiTable.emojiDrawables.put(0x1F317, R.drawable.emoji_1f317);
        EmojiTable.emojiDrawables.put(0x1F318, R.drawable.emoji_1f318);
        EmojiTable.emojiDrawables.put(0x1F31C, R.drawable.emoji_1f31c);
        EmojiTable.emojiDrawables.put(0x1F31B, R.drawable.emoji_1f31b);
        EmojiTable.emojiDrawables.put(0x1F319, R.drawable.emoji_1f319);
        EmojiTable.emojiDrawables.put(0x1F30D, R.drawable.emoji_1f30d);
        EmojiTable.emojiDrawables.put(0x1F30E, R.drawable.emoji_1f30e);
        EmojiTable.emojiDrawables.put(0x1F30F, R.drawable.emoji_1f30f);
        EmojiTable.emojiDrawables.put(0x1F30B, R.drawable.emoji_1f30b);
        EmojiTable.emojiDrawables.put(0x1F30C, R.drawable.emoji_1f30c);
        EmojiTable.emojiDrawables.put(0x1F320, R.drawable.emoji_1f320);
        // 0x2B50 is a BMP key, so its text form is one char, while the neighbouring 0x1F320 needs
        // a surrogate pair. Its carrier value is 0xe32f. Code that measures emoji by String.length
        // must allow for both 1 and 2.
        EmojiTable.emojiDrawables.put(0x2B50, R.drawable.emoji_2b50);
        EmojiTable.emojiDrawables.put(0x2600, R.drawable.emoji_2600);
        EmojiTable.emojiDrawables.put(0x26C5, R.drawable.emoji_26c5);
        EmojiTable.emojiDrawables.put(0x2601, R.drawable.emoji_2601);
        EmojiTable.emojiDrawables.put(0x26A1, R.drawable.emoji_26a1);
        EmojiTable.emojiDrawables.put(0x2614, R.drawable.emoji_2614);
        EmojiTable.emojiDrawables.put(0x2744, R.drawable.emoji_2744);
        EmojiTable.emojiDrawables.put(0x26C4, R.drawable.emoji_26c4);
        EmojiTable.emojiDrawables.put(0x1F300, R.drawable.emoji_1f300);
        // 0x1F301 is added between 0x1F300 and 0x1F308, which the nature array lists side by side,
        // so the map is a wider set than the palette here as well.
        EmojiTable.emojiDrawables.put(0x1F301, R.drawable.emoji_1f301);
        EmojiTable.emojiDrawables.put(0x1F308, R.drawable.emoji_1f308);
        EmojiTable.emojiDrawables.put(0x1F30A, R.drawable.emoji_1f30a);
        // 0x1F38D comes just before 0x1F49D, the first element of objectsAndActivities, so the
        // objects stretch of puts starts one key earlier than that array does. 0x1F38D has no
        // array slot; its carrier value is 0xe436.
        EmojiTable.emojiDrawables.put(0x1F38D, R.drawable.emoji_1f38d);
        EmojiTable.emojiDrawables.put(0x1F49D, R.drawable.emoji_1f49d);
        EmojiTable.emojiDrawables.put(0x1F38E, R.drawable.emoji_1f38e);
        EmojiTable.emojiDrawables.put(0x1F392, R.drawable.emoji_1f392);
        EmojiTable.emojiDrawables.put(0x1F393, R.drawable.emoji_1f393);
        EmojiTable.emojiDrawables.put(0x1F38F, R.drawable.emoji_1f38f);
        EmojiTable.emojiDrawables.put(0x1F386, R.drawable.emoji_1f386);
        EmojiTable.emojiDrawables.put(0x1F387, R.drawable.emoji_1f387);
        EmojiTable.emojiDrawables.put(0x1F390, R.drawable.emoji_1f390);
        EmojiTable.emojiDrawables.put(0x1F391, R.drawable.emoji_1f391);
        EmojiTable.emojiDrawables.put(0x1F383, R.drawable.emoji_1f383);
        EmojiTable.emojiDrawables.put(0x1F47B, R.drawable.emoji_1f47b);
        EmojiTable.emojiDrawables.put(0x1F385, R.drawable.emoji_1f385);
        EmojiTable.emojiDrawables.put(0x1F384, R.drawable.emoji_1f384);
        EmojiTable.emojiDrawables.put(0x1F381, R.drawable.emoji_1f381);
        EmojiTable.emojiDrawables.put(0x1F38B, R.drawable.emoji_1f38b);
        EmojiTable.emojiDrawables.put(0x1F389, R.drawable.emoji_1f389);
        EmojiTable.emojiDrawables.put(0x1F38A, R.drawable.emoji_1f38a);
        EmojiTable.emojiDrawables.put(0x1F388, R.drawable.emoji_1f388);
        EmojiTable.emojiDrawables.put(0x1F38C, R.drawable.emoji_1f38c);
        EmojiTable.emojiDrawables.put(0x1F52E, R.drawable.emoji_1f52e);
        EmojiTable.emojiDrawables.put(0x1F3A5, R.drawable.emoji_1f3a5);
        EmojiTable.emojiDrawables.put(0x1F4F7, R.drawable.emoji_1f4f7);
        EmojiTable.emojiDrawables.put(0x1F4F9, R.drawable.emoji_1f4f9);
        EmojiTable.emojiDrawables.put(0x1F4FC, R.drawable.emoji_1f4fc);
        EmojiTable.emojiDrawables.put(0x1F4BF, R.drawable.emoji_1f4bf);
        // 0x1F4C0 is missing from objectsAndActivities, which lists 0x1F4BF and 0x1F4BD around it.
        // The carrier values differ by one, 0xe126 for 0x1F4BF and 0xe127 for 0x1F4C0, so each
        // keeps its own value.
        EmojiTable.emojiDrawables.put(0x1F4C0, R.drawable.emoji_1f4c0);
        EmojiTable.emojiDrawables.put(0x1F4BD, R.drawable.emoji_1f4bd);
        EmojiTable.emojiDrawables.put(0x1F4BE, R.drawable.emoji_1f4be);
        EmojiTable.emojiDrawables.put(0x1F4BB, R.drawable.emoji_1f4bb);
        EmojiTable.emojiDrawables.put(0x1F4F1, R.drawable.emoji_1f4f1);
        EmojiTable.emojiDrawables.put(0x260E, R.drawable.emoji_260e);
        EmojiTable.emojiDrawables.put(0x1F4DE, R.drawable.emoji_1f4de);
        EmojiTable.emojiDrawables.put(0x1F4DF, R.drawable.emoji_1f4df);
        EmojiTable.emojiDrawables.put(0x1F4E0, R.drawable.emoji_1f4e0);
        EmojiTable.emojiDrawables.put(0x1F4E1, R.drawable.emoji_1f4e1);
        EmojiTable.emojiDrawables.put(0x1F4FA, R.drawable.emoji_1f4fa);
        EmojiTable.emojiDrawables.put(0x1F4FB, R.drawable.emoji_1f4fb);
        // The keys here run downward, 0x1F50A to 0x1F507. Each put lands below the one before it
        // and shifts the keys above it in the sorted arrays. Of the four, only 0x1F50A has a
        // carrier value, 0xe141. carrierCodes.get returns 0 for the other three.
        EmojiTable.emojiDrawables.put(0x1F50A, R.drawable.emoji_1f50a);
        EmojiTable.emojiDrawables.put(0x1F509, R.drawable.emoji_1f509);
        EmojiTable.emojiDrawables.put(0x1F508, R.drawable.emoji_1f508);
        EmojiTable.emojiDrawables.put(0x1F507, R.drawable.emoji_1f507);
        EmojiTable.emojiDrawables.put(0x1F514, R.drawable.emoji_1f514);
        EmojiTable.emojiDrawables.put(0x1F515, R.drawable.emoji_1f515);
        EmojiTable.emojiDrawables.put(0x1F4E2, R.drawable.emoji_1f4e2);
        EmojiTable.emojiDrawables.put(0x1F4E3, R.drawable.emoji_1f4e3);
        EmojiTable.emojiDrawables.put(0x23F3, R.drawable.emoji_23f3);
        // 0x231B and 0x231A are BMP keys, so the sorted key array places them far below every
        // 0x1Fxxx key, although they are put among them here. Iterating the map with keyAt and
        // valueAt yields ascending code points, not this put order.
        EmojiTable.emojiDrawables.put(0x231B, R.drawable.emoji_231b);
        EmojiTable.emojiDrawables.put(0x23F0, R.drawable.emoji_23f0);
        EmojiTable.emojiDrawables.put(0x231A, R.drawable.emoji_231a);
        EmojiTable.emojiDrawables.put(0x1F513, R.drawable.emoji_1f513);
        EmojiTable.emojiDrawables.put(0x1F512, R.drawable.emoji_1f512);
        EmojiTable.emojiDrawables.put(0x1F50F, R.drawable.emoji_1f50f);
        EmojiTable.emojiDrawables.put(0x1F510, R.drawable.emoji_1f510);
        EmojiTable.emojiDrawables.put(0x1F511, R.drawable.emoji_1f511);
        EmojiTable.emojiDrawables.put(0x1F50E, R.drawable.emoji_1f50e);
        EmojiTable.emojiDrawables.put(0x1F4A1, R.drawable.emoji_1f4a1);
        EmojiTable.emojiDrawables.put(0x1F526, R.drawable.emoji_1f526);
        EmojiTable.emojiDrawables.put(0x1F506, R.drawable.emoji_1f506);
        EmojiTable.emojiDrawables.put(0x1F505, R.drawable.emoji_1f505);
        EmojiTable.emojiDrawables.put(0x1F50C, R.drawable.emoji_1f50c);
        EmojiTable.emojiDrawables.put(0x1F50B, R.drawable.emoji_1f50b);
        EmojiTable.emojiDrawables.put(0x1F50D, R.drawable.emoji_1f50d);
        EmojiTable.emojiDrawables.put(0x1F6C1, R.drawable.emoji_1f6c1);
        EmojiTable.emojiDrawables.put(0x1F6C0, R.drawable.emoji_1f6c0);
        EmojiTable.emojiDrawables.put(0x1F6BF, R.drawable.emoji_1f6bf);
        EmojiTable.emojiDrawables.put(0x1F6BD, R.drawable.emoji_1f6bd);
        EmojiTable.emojiDrawables.put(0x1F527, R.drawable.emoji_1f527);
        EmojiTable.emojiDrawables.put(0x1F529, R.drawable.emoji_1f529);
        EmojiTable.emojiDrawables.put(0x1F528, R.drawable.emoji_1f528);
        EmojiTable.emojiDrawables.put(0x1F6AA, R.drawable.emoji_1f6aa);
        EmojiTable.emojiDrawables.put(0x1F6AC, R.drawable.emoji_1f6ac);
        EmojiTable.emojiDrawables.put(0x1F4A3, R.drawable.emoji_1f4a3);
        EmojiTable.emojiDrawables.put(0x1F52B, R.drawable.emoji_1f52b);
        EmojiTable.emojiDrawables.put(0x1F52A, R.drawable.emoji_1f52a);
        EmojiTable.emojiDrawables.put(0x1F48A, R.drawable.emoji_1f48a);
        EmojiTable.emojiDrawables.put(0x1F489, R.drawable.emoji_1f489);
        EmojiTable.emojiDrawables.put(0x1F4B0, R.drawable.emoji_1f4b0);
        EmojiTable.emojiDrawables.put(0x1F4B4, R.drawable.emoji_1f4b4);
        EmojiTable.emojiDrawables.put(0x1F4B5, R.drawable.emoji_1f4b5);
        EmojiTable.emojiDrawables.put(0x1F4B7, R.drawable.emoji_1f4b7);
        EmojiTable.emojiDrawables.put(0x1F4B6, R.drawable.emoji_1f4b6);
        EmojiTable.emojiDrawables.put(0x1F4B3, R.drawable.emoji_1f4b3);
        EmojiTable.emojiDrawables.put(0x1F4B8, R.drawable.emoji_1f4b8);
        EmojiTable.emojiDrawables.put(0x1F4F2, R.drawable.emoji_1f4f2);
        EmojiTable.emojiDrawables.put(0x1F4E7, R.drawable.emoji_1f4e7);
        EmojiTable.emojiDrawables.put(0x1F4E5, R.drawable.emoji_1f4e5);
        EmojiTable.emojiDrawables.put(0x1F4E4, R.drawable.emoji_1f4e4);
        EmojiTable.emojiDrawables.put(0x2709, R.drawable.emoji_2709);
        EmojiTable.emojiDrawables.put(0x1F4E9, R.drawable.emoji_1f4e9);
        EmojiTable.emojiDrawables.put(0x1F4E8, R.drawable.emoji_1f4e8);
        EmojiTable.emojiDrawables.put(0x1F4EF, R.drawable.emoji_1f4ef);
        EmojiTable.emojiDrawables.put(0x1F4EB, R.drawable.emoji_1f4eb);
        EmojiTable.emojiDrawables.put(0x1F4EA, R.drawable.emoji_1f4ea);
        EmojiTable.emojiDrawables.put(0x1F4EC, R.drawable.emoji_1f4ec);
        EmojiTable.emojiDrawables.put(0x1F4ED, R.drawable.emoji_1f4ed);
        EmojiTable.emojiDrawables.put(0x1F4EE, R.drawable.emoji_1f4ee);
        EmojiTable.emojiDrawables.put(0x1F4E6, R.drawable.emoji_1f4e6);
        EmojiTable.emojiDrawables.put(0x1F4DD, R.drawable.emoji_1f4dd);
        EmojiTable.emojiDrawables.put(0x1F4C4, R.drawable.emoji_1f4c4);
        EmojiTable.emojiDrawables.put(0x1F4C3, R.drawable.emoji_1f4c3);
        EmojiTable.emojiDrawables.put(0x1F4D1, R.drawable.emoji_1f4d1);
        EmojiTable.emojiDrawables.put(0x1F4CA, R.drawable.emoji_1f4ca);
        EmojiTable.emojiDrawables.put(0x1F4C8, R.drawable.emoji_1f4c8);
        EmojiTable.emojiDrawables.put(0x1F4C9, R.drawable.emoji_1f4c9);
        EmojiTable.emojiDrawables.put(0x1F4DC, R.drawable.emoji_1f4dc);
        EmojiTable.emojiDrawables.put(0x1F4CB, R.drawable.emoji_1f4cb);
        EmojiTable.emojiDrawables.put(0x1F4C5, R.drawable.emoji_1f4c5);
        EmojiTable.emojiDrawables.put(0x1F4C6, R.drawable.emoji_1f4c6);
        EmojiTable.emojiDrawables.put(0x1F4C7, R.drawable.emoji_1f4c7);
        EmojiTable.emojiDrawables.put(0x1F4C1, R.drawable.emoji_1f4c1);
        EmojiTable.emojiDrawables.put(0x1F4C2, R.drawable.emoji_1f4c2);
        EmojiTable.emojiDrawables.put(0x2702, R.drawable.emoji_2702);
        EmojiTable.emojiDrawables.put(0x1F4CC, R.drawable.emoji_1f4cc);
        // Drawable lookups and carrier lookups are independent. 0x1F600 has a drawable but no
        // carrier entry, so carrierCodes.get(0x1F600) returns 0. Code that converts through
        // carrierCodes needs a fallback for a 0 result, such as keeping the original code point.
        EmojiTable.emojiDrawables.put(0x1F4CE, R.drawable.emoji_1f4ce);
        EmojiTable.emojiDrawables.put(0x2712, R.drawable.emoji_2712);
        EmojiTable.emojiDrawables.put(0x270F, R.drawable.emoji_270f);
        EmojiTable.emojiDrawables.put(0x1F4CF, R.drawable.emoji_1f4cf);
        EmojiTable.emojiDrawables.put(0x1F4D0, R.drawable.emoji_1f4d0);
        EmojiTable.emojiDrawables.put(0x1F4D5, R.drawable.emoji_1f4d5);
        EmojiTable.emojiDrawables.put(0x1F4D7, R.drawable.emoji_1f4d7);
        EmojiTable.emojiDrawables.put(0x1F4D8, R.drawable.emoji_1f4d8);
        EmojiTable.emojiDrawables.put(0x1F4D9, R.drawable.emoji_1f4d9);
        EmojiTable.emojiDrawables.put(0x1F4D3, R.drawable.emoji_1f4d3);
        EmojiTable.emojiDrawables.put(0x1F4D4, R.drawable.emoji_1f4d4);
        EmojiTable.emojiDrawables.put(0x1F4D2, R.drawable.emoji_1f4d2);
        EmojiTable.emojiDrawables.put(0x1F4DA, R.drawable.emoji_1f4da);
        EmojiTable.emojiDrawables.put(0x1F4D6, R.drawable.emoji_1f4d6);
        EmojiTable.emojiDrawables.put(0x1F516, R.drawable.emoji_1f516);
        EmojiTable.emojiDrawables.put(0x1F4DB, R.drawable.emoji_1f4db);
        EmojiTable.emojiDrawables.put(0x1F52C, R.drawable.emoji_1f52c);
        EmojiTable.emojiDrawables.put(0x1F52D, R.drawable.emoji_1f52d);
        EmojiTable.emojiDrawables.put(0x1F4F0, R.drawable.emoji_1f4f0);
        EmojiTable.emojiDrawables.put(0x1F3A8, R.drawable.emoji_1f3a8);
        EmojiTable.emojiDrawables.put(0x1F3AC, R.drawable.emoji_1f3ac);
        EmojiTable.emojiDrawables.put(0x1F3A4, R.drawable.emoji_1f3a4);
        EmojiTable.emojiDrawables.put(0x1F3A7, R.drawable.emoji_1f3a7);
        EmojiTable.emojiDrawables.put(0x1F3BC, R.drawable.emoji_1f3bc);
        EmojiTable.emojiDrawables.put(0x1F3B5, R.drawable.emoji_1f3b5);
        EmojiTable.emojiDrawables.put(0x1F3B6, R.drawable.emoji_1f3b6);
        EmojiTable.emojiDrawables.put(0x1F3B9, R.drawable.emoji_1f3b9);
        EmojiTable.emojiDrawables.put(0x1F3BB, R.drawable.emoji_1f3bb);
        EmojiTable.emojiDrawables.put(0x1F3BA, R.drawable.emoji_1f3ba);
        EmojiTable.emojiDrawables.put(0x1F3B7, R.drawable.emoji_1f3b7);
        EmojiTable.emojiDrawables.put(0x1F3B8, R.drawable.emoji_1f3b8);
        EmojiTable.emojiDrawables.put(0x1F47E, R.drawable.emoji_1f47e);
        EmojiTable.emojiDrawables.put(0x1F3AE, R.drawable.emoji_1f3ae);
        // 0x1F0CF and, two puts below, 0x1F004 are the lowest supplementary keys in the map. After
        // sorting they come just above the BMP keys. 0x1F004 has carrier value 0xe12d.
        EmojiTable.emojiDrawables.put(0x1F0CF, R.drawable.emoji_1f0cf);
        EmojiTable.emojiDrawables.put(0x1F3B4, R.drawable.emoji_1f3b4);
        EmojiTable.emojiDrawables.put(0x1F004, R.drawable.emoji_1f004);
        EmojiTable.emojiDrawables.put(0x1F3B2, R.drawable.emoji_1f3b2);
        EmojiTable.emojiDrawables.put(0x1F3AF, R.drawable.emoji_1f3af);
        EmojiTable.emojiDrawables.put(0x1F3C8, R.drawable.emoji_1f3c8);
        EmojiTable.emojiDrawables.put(0x1F3C0, R.drawable.emoji_1f3c0);
        EmojiTable.emojiDrawables.put(0x26BD, R.drawable.emoji_26bd);
        EmojiTable.emojiDrawables.put(0x26BE, R.drawable.emoji_26be);
        EmojiTable.emojiDrawables.put(0x1F3BE, R.drawable.emoji_1f3be);
        EmojiTable.emojiDrawables.put(0x1F3B1, R.drawable.emoji_1f3b1);
        EmojiTable.emojiDrawables.put(0x1F3C9, R.drawable.emoji_1f3c9);
        EmojiTable.emojiDrawables.put(0x1F3B3, R.drawable.emoji_1f3b3);
        EmojiTable.emojiDrawables.put(0x26F3, R.drawable.emoji_26f3);
        EmojiTable.emojiDrawables.put(0x1F6B5, R.drawable.emoji_1f6b5);
        EmojiTable.emojiDrawables.put(0x1F6B4, R.drawable.emoji_1f6b4);
        EmojiTable.emojiDrawables.put(0x1F3C1, R.drawable.emoji_1f3c1);
        EmojiTable.emojiDrawables.put(0x1F3C7, R.drawable.emoji_1f3c7);
        EmojiTable.emojiDrawables.put(0x1F3C6, R.drawable.emoji_1f3c6);
        EmojiTable.emojiDrawables.put(0x1F3BF, R.drawable.emoji_1f3bf);
        EmojiTable.emojiDrawables.put(0x1F3C2, R.drawable.emoji_1f3c2);
        EmojiTable.emojiDrawables.put(0x1F3CA, R.drawable.emoji_1f3ca);
        EmojiTable.emojiDrawables.put(0x1F3C4, R.drawable.emoji_1f3c4);
        EmojiTable.emojiDrawables.put(0x1F3A3, R.drawable.emoji_1f3a3);
        // 0x2615 is a BMP key and the first of a run of drinks keys. In carrierCodes it maps to
        // 0xe045, and 0x1F377, 0x1F378 and 0x1F379 all share 0xe044.
        EmojiTable.emojiDrawables.put(0x2615, R.drawable.emoji_2615);
        EmojiTable.emojiDrawables.put(0x1F375, R.drawable.emoji_1f375);
        EmojiTable.emojiDrawables.put(0x1F376, R.drawable.emoji_1f376);
        EmojiTable.emojiDrawables.put(0x1F37C, R.drawable.emoji_1f37c);
        EmojiTable.emojiDrawables.put(0x1F37A, R.drawable.emoji_1f37a);
        EmojiTable.emojiDrawables.put(0x1F37B, R.drawable.emoji_1f37b);
        EmojiTable.emojiDrawables.put(0x1F378, R.drawable.emoji_1f378);
        EmojiTable.emojiDrawables.put(0x1F379, R.drawable.emoji_1f379);
        EmojiTable.emojiDrawables.put(0x1F377, R.drawable.emoji_1f377);
        EmojiTable.emojiDrawables.put(0x1F374, R.drawable.emoji_1f374);
        EmojiTable.emojiDrawables.put(0x1F355, R.drawable.emoji_1f355);
        EmojiTable.emojiDrawables.put(0x1F354, R.drawable.emoji_1f354);
        EmojiTable.emojiDrawables.put(0x1F35F, R.drawable.emoji_1f35f);
        EmojiTable.emojiDrawables.put(0x1F357, R.drawable.emoji_1f357);
        EmojiTable.emojiDrawables.put(0x1F356, R.drawable.emoji_1f356);
        EmojiTable.emojiDrawables.put(0x1F35D, R.drawable.emoji_1f35d);
        EmojiTable.emojiDrawables.put(0x1F35B, R.drawable.emoji_1f35b);
        EmojiTable.emojiDrawables.put(0x1F364, R.drawable.emoji_1f364);
        EmojiTable.emojiDrawables.put(0x1F371, R.drawable.emoji_1f371);
        EmojiTable.emojiDrawables.put(0x1F363, R.drawable.emoji_1f363);
        EmojiTable.emojiDrawables.put(0x1F365, R.drawable.emoji_1f365);
        EmojiTable.emojiDrawables.put(0x1F359, R.drawable.emoji_1f359);
        EmojiTable.emojiDrawables.put(0x1F358, R.drawable.emoji_1f358);
        EmojiTable.emojiDrawables.put(0x1F35A, R.drawable.emoji_1f35a);
        EmojiTable.emojiDrawables.put(0x1F35C, R.drawable.emoji_1f35c);
        EmojiTable.emojiDrawables.put(0x1F372, R.drawable.emoji_1f372);
        EmojiTable.emojiDrawables.put(0x1F362, R.drawable.emoji_1f362);
        EmojiTable.emojiDrawables.put(0x1F361, R.drawable.emoji_1f361);
        EmojiTable.emojiDrawables.put(0x1F373, R.drawable.emoji_1f373);
        EmojiTable.emojiDrawables.put(0x1F35E, R.drawable.emoji_1f35e);
        EmojiTable.emojiDrawables.put(0x1F369, R.drawable.emoji_1f369);
        EmojiTable.emojiDrawables.put(0x1F36E, R.drawable.emoji_1f36e);
        EmojiTable.emojiDrawables.put(0x1F366, R.drawable.emoji_1f366);
        EmojiTable.emojiDrawables.put(0x1F368, R.drawable.emoji_1f368);
        EmojiTable.emojiDrawables.put(0x1F367, R.drawable.emoji_1f367);
        EmojiTable.emojiDrawables.put(0x1F382, R.drawable.emoji_1f382);
        EmojiTable.emojiDrawables.put(0x1F370, R.drawable.emoji_1f370);
        EmojiTable.emojiDrawables.put(0x1F36A, R.drawable.emoji_1f36a);
        EmojiTable.emojiDrawables.put(0x1F36B, R.drawable.emoji_1f36b);
        EmojiTable.emojiDrawables.put(0x1F36C, R.drawable.emoji_1f36c);
        EmojiTable.emojiDrawables.put(0x1F36D, R.drawable.emoji_1f36d);
        EmojiTable.emojiDrawables.put(0x1F36F, R.drawable.emoji_1f36f);
        EmojiTable.emojiDrawables.put(0x1F34E, R.drawable.emoji_1f34e);
        EmojiTable.emojiDrawables.put(0x1F34F, R.drawable.emoji_1f34f);
        EmojiTable.emojiDrawables.put(0x1F34A, R.drawable.emoji_1f34a);
        EmojiTable.emojiDrawables.put(0x1F34B, R.drawable.emoji_1f34b);
        EmojiTable.emojiDrawables.put(0x1F352, R.drawable.emoji_1f352);
        EmojiTable.emojiDrawables.put(0x1F347, R.drawable.emoji_1f347);
        EmojiTable.emojiDrawables.put(0x1F349, R.drawable.emoji_1f349);
        EmojiTable.emojiDrawables.put(0x1F353, R.drawable.emoji_1f353);
        EmojiTable.emojiDrawables.put(0x1F351, R.drawable.emoji_1f351);
        EmojiTable.emojiDrawables.put(0x1F348, R.drawable.emoji_1f348);
        EmojiTable.emojiDrawables.put(0x1F34C, R.drawable.emoji_1f34c);
        EmojiTable.emojiDrawables.put(0x1F350, R.drawable.emoji_1f350);
        EmojiTable.emojiDrawables.put(0x1F34D, R.drawable.emoji_1f34d);
        EmojiTable.emojiDrawables.put(0x1F360, R.drawable.emoji_1f360);
        EmojiTable.emojiDrawables.put(0x1F346, R.drawable.emoji_1f346);
        EmojiTable.emojiDrawables.put(0x1F345, R.drawable.emoji_1f345);
        EmojiTable.emojiDrawables.put(0x1F33D, R.drawable.emoji_1f33d);
        // The places stretch starts here at 0x1F3E0, the first element of the places array.
        // 0x1F3E1 follows although the array omits it, and both keys map to 0xe036 in
        // carrierCodes.
        EmojiTable.emojiDrawables.put(0x1F3E0, R.drawable.emoji_1f3e0);
        EmojiTable.emojiDrawables.put(0x1F3E1, R.drawable.emoji_1f3e1);
        EmojiTable.emojiDrawables.put(0x1F3EB, R.drawable.emoji_1f3eb);
        EmojiTable.emojiDrawables.put(0x1F3E2, R.drawable.emoji_1f3e2);
        EmojiTable.emojiDrawables.put(0x1F3E3, R.drawable.emoji_1f3e3);
        EmojiTable.emojiDrawables.put(0x1F3E5, R.drawable.emoji_1f3e5);
        EmojiTable.emojiDrawables.put(0x1F3E6, R.drawable.emoji_1f3e6);
        EmojiTable.emojiDrawables.put(0x1F3EA, R.drawable.emoji_1f3ea);
        EmojiTable.emojiDrawables.put(0x1F3E9, R.drawable.emoji_1f3e9);
        EmojiTable.emojiDrawables.put(0x1F3E8, R.drawable.emoji_1f3e8);
        EmojiTable.emojiDrawables.put(0x1F492, R.drawable.emoji_1f492);
        EmojiTable.emojiDrawables.put(0x26EA, R.drawable.emoji_26ea);
        EmojiTable.emojiDrawables.put(0x1F3EC, R.drawable.emoji_1f3ec);
        EmojiTable.emojiDrawables.put(0x1F3E4, R.drawable.emoji_1f3e4);
        EmojiTable.emojiDrawables.put(0x1F307, R.drawable.emoji_1f307);
        EmojiTable.emojiDrawables.put(0x1F306, R.drawable.emoji_1f306);
        EmojiTable.emojiDrawables.put(0x1F3EF, R.drawable.emoji_1f3ef);
        EmojiTable.emojiDrawables.put(0x1F3F0, R.drawable.emoji_1f3f0);
        EmojiTable.emojiDrawables.put(0x26FA, R.drawable.emoji_26fa);
        EmojiTable.emojiDrawables.put(0x1F3ED, R.drawable.emoji_1f3ed);
        EmojiTable.emojiDrawables.put(0x1F5FC, R.drawable.emoji_1f5fc);
        EmojiTable.emojiDrawables.put(0x1F5FE, R.drawable.emoji_1f5fe);
        EmojiTable.emojiDrawables.put(0x1F5FB, R.drawable.emoji_1f5fb);
        EmojiTable.emojiDrawables.put(0x1F304, R.drawable.emoji_1f304);
        EmojiTable.emojiDrawables.put(0x1F305, R.drawable.emoji_1f305);
        EmojiTable.emojiDrawables.put(0x1F303, R.drawable.emoji_1f303);
        EmojiTable.emojiDrawables.put(0x1F5FD, R.drawable.emoji_1f5fd);
        EmojiTable.emojiDrawables.put(0x1F309, R.drawable.emoji_1f309);
        EmojiTable.emojiDrawables.put(0x1F3A0, R.drawable.emoji_1f3a0);
        EmojiTable.emojiDrawables.put(0x1F3A1, R.drawable.emoji_1f3a1);
        // 0x26F2 is a BMP key within the places stretch and maps to carrier value 0xe121. As with
        // the other single-char keys, its text form is one char long, unlike most neighbours.
        EmojiTable.emojiDrawables.put(0x26F2, R.drawable.emoji_26f2);
        EmojiTable.emojiDrawables.put(0x1F3A2, R.drawable.emoji_1f3a2);
        EmojiTable.emojiDrawables.put(0x1F6A2, R.drawable.emoji_1f6a2);
        EmojiTable.emojiDrawables.put(0x26F5, R.drawable.emoji_26f5);
        EmojiTable.emojiDrawables.put(0x1F6A4, R.drawable.emoji_1f6a4);
        EmojiTable.emojiDrawables.put(0x1F6A3, R.drawable.emoji_1f6a3);
        EmojiTable.emojiDrawables.put(0x2693, R.drawable.emoji_2693);
        EmojiTable.emojiDrawables.put(0x1F680, R.drawable.emoji_1f680);
        EmojiTable.emojiDrawables.put(0x2708, R.drawable.emoji_2708);
        EmojiTable.emojiDrawables.put(0x1F4BA, R.drawable.emoji_1f4ba);
        EmojiTable.emojiDrawables.put(0x1F681, R.drawable.emoji_1f681);
        EmojiTable.emojiDrawables.put(0x1F682, R.drawable.emoji_1f682);
        // The run of transit keys from here, 0x1F68A through 0x1F698, is mostly absent from the
        // places array. Only some of them have carrier values, for example 0x1F689 with 0xe039 and
        // 0x1F683 with 0xe01e.
        EmojiTable.emojiDrawables.put(0x1F68A, R.drawable.emoji_1f68a);
        EmojiTable.emojiDrawables.put(0x1F689, R.drawable.emoji_1f689);
        EmojiTable.emojiDrawables.put(0x1F69E, R.drawable.emoji_1f69e);
        EmojiTable.emojiDrawables.put(0x1F686, R.drawable.emoji_1f686);
        EmojiTable.emojiDrawables.put(0x1F684, R.drawable.emoji_1f684);
        EmojiTable.emojiDrawables.put(0x1F685, R.drawable.emoji_1f685);
        EmojiTable.emojiDrawables.put(0x1F688, R.drawable.emoji_1f688);
        EmojiTable.emojiDrawables.put(0x1F687, R.drawable.emoji_1f687);
        EmojiTable.emojiDrawables.put(0x1F69D, R.drawable.emoji_1f69d);
        EmojiTable.emojiDrawables.put(0x1F68B, R.drawable.emoji_1f68b);
        EmojiTable.emojiDrawables.put(0x1F683, R.drawable.emoji_1f683);
        EmojiTable.emojiDrawables.put(0x1F68E, R.drawable.emoji_1f68e);
        EmojiTable.emojiDrawables.put(0x1F68C, R.drawable.emoji_1f68c);
        EmojiTable.emojiDrawables.put(0x1F68D, R.drawable.emoji_1f68d);
        EmojiTable.emojiDrawables.put(0x1F699, R.drawable.emoji_1f699);
        EmojiTable.emojiDrawables.put(0x1F698, R.drawable.emoji_1f698);
        EmojiTable.emojiDrawables.put(0x1F697, R.drawable.emoji_1f697);
        EmojiTable.emojiDrawables.put(0x1F695, R.drawable.emoji_1f695);
        EmojiTable.emojiDrawables.put(0x1F696, R.drawable.emoji_1f696);
        EmojiTable.emojiDrawables.put(0x1F69B, R.drawable.emoji_1f69b);
        EmojiTable.emojiDrawables.put(0x1F69A, R.drawable.emoji_1f69a);
        EmojiTable.emojiDrawables.put(0x1F6A8, R.drawable.emoji_1f6a8);
        EmojiTable.emojiDrawables.put(0x1F693, R.drawable.emoji_1f693);
        EmojiTable.emojiDrawables.put(0x1F694, R.drawable.emoji_1f694);
        EmojiTable.emojiDrawables.put(0x1F692, R.drawable.emoji_1f692);
        EmojiTable.emojiDrawables.put(0x1F691, R.drawable.emoji_1f691);
        EmojiTable.emojiDrawables.put(0x1F690, R.drawable.emoji_1f690);
        EmojiTable.emojiDrawables.put(0x1F6B2, R.drawable.emoji_1f6b2);
        EmojiTable.emojiDrawables.put(0x1F6A1, R.drawable.emoji_1f6a1);
        EmojiTable.emojiDrawables.put(0x1F69F, R.drawable.emoji_1f69f);
        EmojiTable.emojiDrawables.put(0x1F6A0, R.drawable.emoji_1f6a0);
        EmojiTable.emojiDrawables.put(0x1F69C, R.drawable.emoji_1f69c);
        EmojiTable.emojiDrawables.put(0x1F488, R.drawable.emoji_1f488);
        EmojiTable.emojiDrawables.put(0x1F68F, R.drawable.emoji_1f68f);
        EmojiTable.emojiDrawables.put(0x1F3AB, R.drawable.emoji_1f3ab);
        EmojiTable.emojiDrawables.put(0x1F6A6, R.drawable.emoji_1f6a6);
        EmojiTable.emojiDrawables.put(0x1F6A5, R.drawable.emoji_1f6a5);
        // 0x26A0 is listed in places, so it appears in the palette and resolves here. It also has
        // carrier value 0xe252, so all three lookups agree for this code point.
        EmojiTable.emojiDrawables.put(0x26A0, R.drawable.emoji_26a0);
        EmojiTable.emojiDrawables.put(0x1F6A7, R.drawable.emoji_1f6a7);
        EmojiTable.emojiDrawables.put(0x1F530, R.drawable.emoji_1f530);
        EmojiTable.emojiDrawables.put(0x26FD, R.drawable.emoji_26fd);
        EmojiTable.emojiDrawables.put(0x1F3EE, R.drawable.emoji_1f3ee);
        EmojiTable.emojiDrawables.put(0x1F3B0, R.drawable.emoji_1f3b0);
        // 0x2668 is a BMP key with carrier value 0xe123. Sorting puts it far from its
        // supplementary neighbours, which only matters to code that iterates the map by index.
        EmojiTable.emojiDrawables.put(0x2668, R.drawable.emoji_2668);
        EmojiTable.emojiDrawables.put(0x1F5FF, R.drawable.emoji_1f5ff);
        EmojiTable.emojiDrawables.put(0x1F3AA, R.drawable.emoji_1f3aa);
        EmojiTable.emojiDrawables.put(0x1F3AD, R.drawable.emoji_1f3ad);
        EmojiTable.emojiDrawables.put(0x1F4CD, R.drawable.emoji_1f4cd);
        EmojiTable.emojiDrawables.put(0x1F6A9, R.drawable.emoji_1f6a9);
        // The symbols stretch starts with 0x1F51F, the first element of symbols. From here on the
        // puts follow that array with many extra keys, so the map holds more symbol code points
        // than the palette does.
        EmojiTable.emojiDrawables.put(0x1F51F, R.drawable.emoji_1f51f);
        EmojiTable.emojiDrawables.put(0x1F522, R.drawable.emoji_1f522);
        EmojiTable.emojiDrawables.put(0x1F523, R.drawable.emoji_1f523);
        EmojiTable.emojiDrawables.put(0x2B06, R.drawable.emoji_2b06);
        EmojiTable.emojiDrawables.put(0x2B07, R.drawable.emoji_2b07);
        EmojiTable.emojiDrawables.put(0x2B05, R.drawable.emoji_2b05);
        EmojiTable.emojiDrawables.put(0x27A1, R.drawable.emoji_27a1);
        EmojiTable.emojiDrawables.put(0x1F520, R.drawable.emoji_1f520);
        EmojiTable.emojiDrawables.put(0x1F521, R.drawable.emoji_1f521);
        EmojiTable.emojiDrawables.put(0x1F524, R.drawable.emoji_1f524);
        // Arrow keys 0x2197 to 0x2195 are BMP values. In carrierCodes, 0x2197 and 0x2934 both map
        // to 0xe236, and 0x2198 and 0x2935 both map to 0xe238. The carrier values therefore cannot
        // be used as unique identifiers for these arrows.
        EmojiTable.emojiDrawables.put(0x2197, R.drawable.emoji_2197);
        EmojiTable.emojiDrawables.put(0x2196, R.drawable.emoji_2196);
        EmojiTable.emojiDrawables.put(0x2198, R.drawable.emoji_2198);
        EmojiTable.emojiDrawables.put(0x2199, R.drawable.emoji_2199);
        EmojiTable.emojiDrawables.put(0x2194, R.drawable.emoji_2194);
        EmojiTable.emojiDrawables.put(0x2195, R.drawable.emoji_2195);
        EmojiTable.emojiDrawables.put(0x1F504, R.drawable.emoji_1f504);
        EmojiTable.emojiDrawables.put(0x25C0, R.drawable.emoji_25c0);
        EmojiTable.emojiDrawables.put(0x25B6, R.drawable.emoji_25b6);
        EmojiTable.emojiDrawables.put(0x1F53C, R.drawable.emoji_1f53c);
        EmojiTable.emojiDrawables.put(0x1F53D, R.drawable.emoji_1f53d);
        EmojiTable.emojiDrawables.put(0x21A9, R.drawable.emoji_21a9);
        EmojiTable.emojiDrawables.put(0x21AA, R.drawable.emoji_21aa);
        EmojiTable.emojiDrawables.put(0x2139, R.drawable.emoji_2139);
        EmojiTable.emojiDrawables.put(0x23EA, R.drawable.emoji_23ea);
        EmojiTable.emojiDrawables.put(0x23E9, R.drawable.emoji_23e9);
        EmojiTable.emojiDrawables.put(0x23EB, R.drawable.emoji_23eb);
        EmojiTable.emojiDrawables.put(0x23EC, R.drawable.emoji_23ec);
        EmojiTable.emojiDrawables.put(0x2935, R.drawable.emoji_2935);
        EmojiTable.emojiDrawables.put(0x2934, R.drawable.emoji_2934);
        EmojiTable.emojiDrawables.put(0x1F197, R.drawable.emoji_1f197);
        EmojiTable.emojiDrawables.put(0x1F500, R.drawable.emoji_1f500);
        EmojiTable.emojiDrawables.put(0x1F501, R.drawable.emoji_1f501);
        EmojiTable.emojiDrawables.put(0x1F502, R.drawable.emoji_1f502);
        EmojiTable.emojiDrawables.put(0x1F195, R.drawable.emoji_1f195);
        EmojiTable.emojiDrawables.put(0x1F199, R.drawable.emoji_1f199);
        EmojiTable.emojiDrawables.put(0x1F192, R.drawable.emoji_1f192);
        EmojiTable.emojiDrawables.put(0x1F193, R.drawable.emoji_1f193);
        EmojiTable.emojiDrawables.put(0x1F196, R.drawable.emoji_1f196);
        EmojiTable.emojiDrawables.put(0x1F4F6, R.drawable.emoji_1f4f6);
        EmojiTable.emojiDrawables.put(0x1F3A6, R.drawable.emoji_1f3a6);
        // 0x1F201 starts a run of keys in the 0x1F2xx range. The carrier values for several are
        // close together, such as 0xe215 for 0x1F236 and 0xe216 for 0x1F21A, even though the keys
        // are not consecutive.
        EmojiTable.emojiDrawables.put(0x1F201, R.drawable.emoji_1f201);
        EmojiTable.emojiDrawables.put(0x1F22F, R.drawable.emoji_1f22f);
        EmojiTable.emojiDrawables.put(0x1F233, R.drawable.emoji_1f233);
        EmojiTable.emojiDrawables.put(0x1F235, R.drawable.emoji_1f235);
        EmojiTable.emojiDrawables.put(0x1F234, R.drawable.emoji_1f234);
        EmojiTable.emojiDrawables.put(0x1F232, R.drawable.emoji_1f232);
        EmojiTable.emojiDrawables.put(0x1F250, R.drawable.emoji_1f250);
        EmojiTable.emojiDrawables.put(0x1F239, R.drawable.emoji_1f239);
        EmojiTable.emojiDrawables.put(0x1F23A, R.drawable.emoji_1f23a);
        EmojiTable.emojiDrawables.put(0x1F236, R.drawable.emoji_1f236);
        EmojiTable.emojiDrawables.put(0x1F21A, R.drawable.emoji_1f21a);
        EmojiTable.emojiDrawables.put(0x1F6BB, R.drawable.emoji_1f6bb);
        EmojiTable.emojiDrawables.put(0x1F6B9, R.drawable.emoji_1f6b9);
        EmojiTable.emojiDrawables.put(0x1F6BA, R.drawable.emoji_1f6ba);
        EmojiTable.emojiDrawables.put(0x1F6BC, R.drawable.emoji_1f6bc);
        EmojiTable.emojiDrawables.put(0x1F6BE, R.drawable.emoji_1f6be);
        EmojiTable.emojiDrawables.put(0x1F6B0, R.drawable.emoji_1f6b0);
        EmojiTable.emojiDrawables.put(0x1F6AE, R.drawable.emoji_1f6ae);
        EmojiTable.emojiDrawables.put(0x1F17F, R.drawable.emoji_1f17f);
        EmojiTable.emojiDrawables.put(0x267F, R.drawable.emoji_267f);
        EmojiTable.emojiDrawables.put(0x1F6AD, R.drawable.emoji_1f6ad);
        EmojiTable.emojiDrawables.put(0x1F237, R.drawable.emoji_1f237);
        EmojiTable.emojiDrawables.put(0x1F238, R.drawable.emoji_1f238);
        EmojiTable.emojiDrawables.put(0x1F202, R.drawable.emoji_1f202);
        // 0x24C2 is a BMP key whose carrier value, 0xe434, is shared with 0x1F687. A value read
        // back from carrierCodes does not tell which of these two keys produced it.
        EmojiTable.emojiDrawables.put(0x24C2, R.drawable.emoji_24c2);
        EmojiTable.emojiDrawables.put(0x1F6C2, R.drawable.emoji_1f6c2);
        EmojiTable.emojiDrawables.put(0x1F6C4, R.drawable.emoji_1f6c4);
        EmojiTable.emojiDrawables.put(0x1F6C5, R.drawable.emoji_1f6c5);
        EmojiTable.emojiDrawables.put(0x1F6C3, R.drawable.emoji_1f6c3);
        EmojiTable.emojiDrawables.put(0x1F251, R.drawable.emoji_1f251);
        // 0x3299 and 0x3297 are among the highest BMP keys in the map. Their carrier values,
        // 0xe315 and 0xe30d, are unique among the shown entries.
        EmojiTable.emojiDrawables.put(0x3299, R.drawable.emoji_3299);
        EmojiTable.emojiDrawables.put(0x3297, R.drawable.emoji_3297);
        EmojiTable.emojiDrawables.put(0x1F191, R.drawable.emoji_1f191);
        EmojiTable.emojiDrawables.put(0x1F198, R.drawable.emoji_1f198);
        EmojiTable.emojiDrawables.put(0x1F194, R.drawable.emoji_1f194);
        EmojiTable.emojiDrawables.put(0x1F6AB, R.drawable.emoji_1f6ab);
        EmojiTable.emojiDrawables.put(0x1F51E, R.drawable.emoji_1f51e);
        EmojiTable.emojiDrawables.put(0x1F4F5, R.drawable.emoji_1f4f5);
        EmojiTable.emojiDrawables.put(0x1F6AF, R.drawable.emoji_1f6af);
        EmojiTable.emojiDrawables.put(0x1F6B1, R.drawable.emoji_1f6b1);
        EmojiTable.emojiDrawables.put(0x1F6B3, R.drawable.emoji_1f6b3);
        EmojiTable.emojiDrawables.put(0x1F6B7, R.drawable.emoji_1f6b7);
        EmojiTable.emojiDrawables.put(0x1F6B8, R.drawable.emoji_1f6b8);
        EmojiTable.emojiDrawables.put(0x26D4, R.drawable.emoji_26d4);
        EmojiTable.emojiDrawables.put(0x2733, R.drawable.emoji_2733);
        EmojiTable.emojiDrawables.put(0x2747, R.drawable.emoji_2747);
        EmojiTable.emojiDrawables.put(0x274E, R.drawable.emoji_274e);
        EmojiTable.emojiDrawables.put(0x2705, R.drawable.emoji_2705);
        EmojiTable.emojiDrawables.put(0x2734, R.drawable.emoji_2734);
        EmojiTable.emojiDrawables.put(0x1F49F, R.drawable.emoji_1f49f);
        EmojiTable.emojiDrawables.put(0x1F19A, R.drawable.emoji_1f19a);
        EmojiTable.emojiDrawables.put(0x1F4F3, R.drawable.emoji_1f4f3);
        EmojiTable.emojiDrawables.put(0x1F4F4, R.drawable.emoji_1f4f4);
        EmojiTable.emojiDrawables.put(0x1F170, R.drawable.emoji_1f170);
        EmojiTable.emojiDrawables.put(0x1F171, R.drawable.emoji_1f171);
        EmojiTable.emojiDrawables.put(0x1F18E, R.drawable.emoji_1f18e);
        EmojiTable.emojiDrawables.put(0x1F17E, R.drawable.emoji_1f17e);
        EmojiTable.emojiDrawables.put(0x1F4A0, R.drawable.emoji_1f4a0);
        EmojiTable.emojiDrawables.put(0x27BF, R.drawable.emoji_27bf);
        EmojiTable.emojiDrawables.put(0x267B, R.drawable.emoji_267b);
        EmojiTable.emojiDrawables.put(0x2648, R.drawable.emoji_2648);
        EmojiTable.emojiDrawables.put(0x2649, R.drawable.emoji_2649);
        EmojiTable.emojiDrawables.put(0x264A, R.drawable.emoji_264a);
        EmojiTable.emojiDrawables.put(0x264B, R.drawable.emoji_264b);
        EmojiTable.emojiDrawables.put(0x264C, R.drawable.emoji_264c);
        EmojiTable.emojiDrawables.put(0x264D, R.drawable.emoji_264d);
        EmojiTable.emojiDrawables.put(0x264E, R.drawable.emoji_264e);
        EmojiTable.emojiDrawables.put(0x264F, R.drawable.emoji_264f);
        EmojiTable.emojiDrawables.put(0x2650, R.drawable.emoji_2650);
        EmojiTable.emojiDrawables.put(0x2651, R.drawable.emoji_2651);
        EmojiTable.emojiDrawables.put(0x2652, R.drawable.emoji_2652);
        EmojiTable.emojiDrawables.put(0x2653, R.drawable.emoji_2653);
        EmojiTable.emojiDrawables.put(0x26CE, R.drawable.emoji_26ce);
        EmojiTable.emojiDrawables.put(0x1F52F, R.drawable.emoji_1f52f);
        EmojiTable.emojiDrawables.put(0x1F3E7, R.drawable.emoji_1f3e7);
        EmojiTable.emojiDrawables.put(0x1F4B9, R.drawable.emoji_1f4b9);
        EmojiTable.emojiDrawables.put(0x1F4B2, R.drawable.emoji_1f4b2);
        EmojiTable.emojiDrawables.put(0x1F4B1, R.drawable.emoji_1f4b1);
        // 0x00A9 is the smallest key in the map, so after sorting keyAt(0) returns it. Its
        // resource name is padded to four hex digits, emoji_00a9, so the naming rule is lowercase
        // hex with at least four digits. The carrier value is 0xe24e.
        EmojiTable.emojiDrawables.put(0x00A9, R.drawable.emoji_00a9);
        EmojiTable.emojiDrawables.put(0x00AE, R.drawable.emoji_00ae);
        EmojiTable.emojiDrawables.put(0x2122, R.drawable.emoji_2122);
        EmojiTable.emojiDrawables.put(0x274C, R.drawable.emoji_274c);
        EmojiTable.emojiDrawables.put(0x203C, R.drawable.emoji_203c);
        EmojiTable.emojiDrawables.put(0x2049, R.drawable.emoji_2049);
        EmojiTable.emojiDrawables.put(0x2757, R.drawable.emoji_2757);
        EmojiTable.emojiDrawables.put(0x2753, R.drawable.emoji_2753);
        EmojiTable.emojiDrawables.put(0x2755, R.drawable.emoji_2755);
        EmojiTable.emojiDrawables.put(0x2754, R.drawable.emoji_2754);
        EmojiTable.emojiDrawables.put(0x2B55, R.drawable.emoji_2b55);
        EmojiTable.emojiDrawables.put(0x1F51D, R.drawable.emoji_1f51d);
        EmojiTable.emojiDrawables.put(0x1F51A, R.drawable.emoji_1f51a);
        EmojiTable.emojiDrawables.put(0x1F519, R.drawable.emoji_1f519);
        EmojiTable.emojiDrawables.put(0x1F51B, R.drawable.emoji_1f51b);
        EmojiTable.emojiDrawables.put(0x1F51C, R.drawable.emoji_1f51c);
        EmojiTable.emojiDrawables.put(0x1F503, R.drawable.emoji_1f503);
        // Clock keys are put alternating between the 0x1F55B to 0x1F55A run and the 0x1F55C to
        // 0x1F567 run. Only the first twelve, 0x1F550 to 0x1F55B, have carrier values.
        // carrierCodes.get returns 0 for 0x1F55C to 0x1F567.
        EmojiTable.emojiDrawables.put(0x1F55B, R.drawable.emoji_1f55b);
        EmojiTable.emojiDrawables.put(0x1F567, R.drawable.emoji_1f567);
        EmojiTable.emojiDrawables.put(0x1F550, R.drawable.emoji_1f550);
        EmojiTable.emojiDrawables.put(0x1F55C, R.drawable.emoji_1f55c);
        EmojiTable.emojiDrawables.put(0x1F551, R.drawable.emoji_1f551);
        EmojiTable.emojiDrawables.put(0x1F55D, R.drawable.emoji_1f55d);
        EmojiTable.emojiDrawables.put(0x1F552, R.drawable.emoji_1f552);
        EmojiTable.emojiDrawables.put(0x1F55E, R.drawable.emoji_1f55e);
        EmojiTable.emojiDrawables.put(0x1F553, R.drawable.emoji_1f553);
        EmojiTable.emojiDrawables.put(0x1F55F, R.drawable.emoji_1f55f);
        EmojiTable.emojiDrawables.put(0x1F554, R.drawable.emoji_1f554);
        EmojiTable.emojiDrawables.put(0x1F560, R.drawable.emoji_1f560);
        EmojiTable.emojiDrawables.put(0x1F555, R.drawable.emoji_1f555);
        EmojiTable.emojiDrawables.put(0x1F556, R.drawable.emoji_1f556);
        EmojiTable.emojiDrawables.put(0x1F557, R.drawable.emoji_1f557);
        EmojiTable.emojiDrawables.put(0x1F558, R.drawable.emoji_1f558);
        EmojiTable.emojiDrawables.put(0x1F559, R.drawable.emoji_1f559);
        EmojiTable.emojiDrawables.put(0x1F55A, R.drawable.emoji_1f55a);
        EmojiTable.emojiDrawables.put(0x1F561, R.drawable.emoji_1f561);
        EmojiTable.emojiDrawables.put(0x1F562, R.drawable.emoji_1f562);
        EmojiTable.emojiDrawables.put(0x1F563, R.drawable.emoji_1f563);
        EmojiTable.emojiDrawables.put(0x1F564, R.drawable.emoji_1f564);
        EmojiTable.emojiDrawables.put(0x1F565, R.drawable.emoji_1f565);
        EmojiTable.emojiDrawables.put(0x1F566, R.drawable.emoji_1f566);
        // 0x2716 maps to carrier value 0xe333, the same as 0x274C and 0x274E. Three separate
        // drawables collapse to one value after carrier conversion.
        EmojiTable.emojiDrawables.put(0x2716, R.drawable.emoji_2716);
        EmojiTable.emojiDrawables.put(0x2795, R.drawable.emoji_2795);
        EmojiTable.emojiDrawables.put(0x2796, R.drawable.emoji_2796);
        EmojiTable.emojiDrawables.put(0x2797, R.drawable.emoji_2797);
        EmojiTable.emojiDrawables.put(0x2660, R.drawable.emoji_2660);
        EmojiTable.emojiDrawables.put(0x2665, R.drawable.emoji_2665);
        EmojiTable.emojiDrawables.put(0x2663, R.drawable.emoji_2663);
        EmojiTable.emojiDrawables.put(0x2666, R.drawable.emoji_2666);
        EmojiTable.emojiDrawables.put(0x1F4AE, R.drawable.emoji_1f4ae);
        EmojiTable.emojiDrawables.put(0x1F4AF, R.drawable.emoji_1f4af);
        EmojiTable.emojiDrawables.put(0x2714, R.drawable.emoji_2714);
        EmojiTable.emojiDrawables.put(0x2611, R.drawable.emoji_2611);
        EmojiTable.emojiDrawables.put(0x1F518, R.drawable.emoji_1f518);
        EmojiTable.emojiDrawables.put(0x1F517, R.drawable.emoji_1f517);
        EmojiTable.emojiDrawables.put(0x27B0, R.drawable.emoji_27b0);
        EmojiTable.emojiDrawables.put(0x3030, R.drawable.emoji_3030);
        EmojiTable.emojiDrawables.put(0x303D, R.drawable.emoji_303d);
        EmojiTable.emojiDrawables.put(0x1F531, R.drawable.emoji_1f531);
        // The square and diamond keys from here to the end of this stretch collapse onto three
        // carrier values: 0xe219, 0xe21a and 0xe21b. Their own drawables stay distinct here.
        EmojiTable.emojiDrawables.put(0x25FC, R.drawable.emoji_25fc);
        EmojiTable.emojiDrawables.put(0x25FB, R.drawable.emoji_25fb);
        EmojiTable.emojiDrawables.put(0x25FE, R.drawable.emoji_25fe);
        EmojiTable.emojiDrawables.put(0x25FD, R.drawable.emoji_25fd);
        EmojiTable.emojiDrawables.put(0x25AA, R.drawable.emoji_25aa);
        EmojiTable.emojiDrawables.put(0x25AB, R.drawable.emoji_25ab);
        EmojiTable.emojiDrawables.put(0x1F53A, R.drawable.emoji_1f53a);
        EmojiTable.emojiDrawables.put(0x1F532, R.drawable.emoji_1f532);
        EmojiTable.emojiDrawables.put(0x1F533, R.drawable.emoji_1f533);
        EmojiTable.emojiDrawables.put(0x26AB, R.drawable.emoji_26ab);
        EmojiTable.emojiDrawables.put(0x26AA, R.drawable.emoji_26aa);
        EmojiTable.emojiDrawables.put(0x1F534, R.drawable.emoji_1f534);
        EmojiTable.emojiDrawables.put(0x1F535, R.drawable.emoji_1f535);
        EmojiTable.emojiDrawables.put(0x1F53B, R.drawable.emoji_1f53b);
        EmojiTable.emojiDrawables.put(0x2B1C, R.drawable.emoji_2b1c);
        EmojiTable.emojiDrawables.put(0x2B1B, R.drawable.emoji_2b1b);
        EmojiTable.emojiDrawables.put(0x1F536, R.drawable.emoji_1f536);
        EmojiTable.emojiDrawables.put(0x1F537, R.drawable.emoji_1f537);
        EmojiTable.emojiDrawables.put(0x1F538, R.drawable.emoji_1f538);
        // This is the last drawable put. The carrier puts that follow touch a different map, so
        // moving one section ahead of the other changes nothing. The only order that matters
        // inside each section is between repeated keys.
        EmojiTable.emojiDrawables.put(0x1F539, R.drawable.emoji_1f539);

        // Carrier table, keyed by code point like emojiDrawables, with nonzero int values. Every
        // value shown except one lies in the private-use range 0xE000 to 0xF8FF, so each fits in
        // one char. Because get returns 0 for an absent key and no value here is 0, a result of 0
        // always means not found. Keys are written in lowercase hex; that is only spelling, since
        // 0x26c4 and 0x26C4 are the same int.
        EmojiTable.carrierCodes.put(0x2600, 0xe04a);
        EmojiTable.carrierCodes.put(0x2601, 0xe049);
        EmojiTable.carrierCodes.put(0x2614, 0xe04b);
        EmojiTable.carrierCodes.put(0x26c4, 0xe048);
        EmojiTable.carrierCodes.put(0x26a1, 0xe13d);
        EmojiTable.carrierCodes.put(0x1f300, 0xe443);
        EmojiTable.carrierCodes.put(0x1f302, 0xe43c);
        EmojiTable.carrierCodes.put(0x1f303, 0xe44b);
        EmojiTable.carrierCodes.put(0x1f304, 0xe04d);
        EmojiTable.carrierCodes.put(0x1f305, 0xe449);
        EmojiTable.carrierCodes.put(0x1f306, 0xe146);
        EmojiTable.carrierCodes.put(0x1f307, 0xe44a);
        EmojiTable.carrierCodes.put(0x1f308, 0xe44c);
        // 0x26c5 maps to 0xe04a, the value already given to 0x2600. Several keys share one value
        // in this table. Any inverse built from it loses information: inverting with put keeps
        // whichever key was put last.
        EmojiTable.carrierCodes.put(0x26c5, 0xe04a);
        EmojiTable.carrierCodes.put(0x1f309, 0xe44b);
        EmojiTable.carrierCodes.put(0x1f30a, 0xe43e);
        // 0x1f30c maps to 0xe44b, as do 0x1f303 and 0x1f309. An inverse map built from these three
        // puts would hold only one of them for 0xe44b.
        EmojiTable.carrierCodes.put(0x1f30c, 0xe44b);
        // 0x1f314 and 0x1f313 are put in descending order and both map to 0xe04c. 0x1f319 and
        // 0x1f31b, put next, get the same value, so four keys end on one carrier value.
        EmojiTable.carrierCodes.put(0x1f314, 0xe04c);
        EmojiTable.carrierCodes.put(0x1f313, 0xe04c);
        EmojiTable.carrierCodes.put(0x1f319, 0xe04c);
        EmojiTable.carrierCodes.put(0x1f31b, 0xe04c);
        EmojiTable.carrierCodes.put(0x1f31f, 0xe335);
        // 0x1f550 to 0x1f55b map to the consecutive run 0xe024 to 0xe02f. For example 0x1f555 is 5
        // above 0x1f550, and its value 0xe029 is 5 above 0xe024. This offset holds only inside
        // this run and is not a rule for the rest of the table.
        EmojiTable.carrierCodes.put(0x1f550, 0xe024);
        EmojiTable.carrierCodes.put(0x1f551, 0xe025);
        EmojiTable.carrierCodes.put(0x1f552, 0xe026);
        EmojiTable.carrierCodes.put(0x1f553, 0xe027);
        EmojiTable.carrierCodes.put(0x1f554, 0xe028);
        EmojiTable.carrierCodes.put(0x1f555, 0xe029);
        EmojiTable.carrierCodes.put(0x1f556, 0xe02a);
        EmojiTable.carrierCodes.put(0x1f557, 0xe02b);
        EmojiTable.carrierCodes.put(0x1f558, 0xe02c);
        EmojiTable.carrierCodes.put(0x1f559, 0xe02d);
        EmojiTable.carrierCodes.put(0x1f55a, 0xe02e);
        EmojiTable.carrierCodes.put(0x1f55b, 0xe02f);
        // 0x23f0 maps to 0xe02d, the same value as 0x1f559 two puts earlier. A BMP key and a
        // supplementary key therefore share one carrier value.
        EmojiTable.carrierCodes.put(0x23f0, 0xe02d);
        // The twelve keys 0x2648 to 0x2653 map to the consecutive values 0xe23f to 0xe24a: 0x2653
        // is 11 above 0x2648, and 0xe24a is 11 above 0xe23f. 0x26ce, put just after, continues the
        // run with 0xe24b.
        EmojiTable.carrierCodes.put(0x2648, 0xe23f);
        EmojiTable.carrierCodes.put(0x2649, 0xe240);
        EmojiTable.carrierCodes.put(0x264a, 0xe241);
        EmojiTable.carrierCodes.put(0x264b, 0xe242);
        EmojiTable.carrierCodes.put(0x264c, 0xe243);
        EmojiTable.carrierCodes.put(0x264d, 0xe244);
        EmojiTable.carrierCodes.put(0x264e, 0xe245);
        EmojiTable.carrierCodes.put(0x264f, 0xe246);
        EmojiTable.carrierCodes.put(0x2650, 0xe247);
        EmojiTable.carrierCodes.put(0x2651, 0xe248);
        EmojiTable.carrierCodes.put(0x2652, 0xe249);
        EmojiTable.carrierCodes.put(0x2653, 0xe24a);
        EmojiTable.carrierCodes.put(0x26ce, 0xe24b);
        // 0x1f340 maps to 0xe110. 0x1f331 and 0x1f33f below get the same value, so three keys
        // share it.
        EmojiTable.carrierCodes.put(0x1f340, 0xe110);
        EmojiTable.carrierCodes.put(0x1f337, 0xe304);
        EmojiTable.carrierCodes.put(0x1f331, 0xe110);
        EmojiTable.carrierCodes.put(0x1f341, 0xe118);
        EmojiTable.carrierCodes.put(0x1f338, 0xe030);
        EmojiTable.carrierCodes.put(0x1f339, 0xe032);
        EmojiTable.carrierCodes.put(0x1f342, 0xe119);
        EmojiTable.carrierCodes.put(0x1f343, 0xe447);
        EmojiTable.carrierCodes.put(0x1f33a, 0xe303);
        EmojiTable.carrierCodes.put(0x1f33b, 0xe305);
        EmojiTable.carrierCodes.put(0x1f334, 0xe307);
        EmojiTable.carrierCodes.put(0x1f335, 0xe308);
        EmojiTable.carrierCodes.put(0x1f33e, 0xe444);
        // 0x1f33c maps to 0xe305, the same as 0x1f33b put four keys earlier. The later put does
        // not overwrite that one, because put replaces values only when the key repeats, not the
        // value.
        EmojiTable.carrierCodes.put(0x1f33c, 0xe305);
        EmojiTable.carrierCodes.put(0x1f33f, 0xe110);
        EmojiTable.carrierCodes.put(0x1f34e, 0xe345);
        EmojiTable.carrierCodes.put(0x1f34a, 0xe346);
        EmojiTable.carrierCodes.put(0x1f353, 0xe347);
        EmojiTable.carrierCodes.put(0x1f349, 0xe348);
        EmojiTable.carrierCodes.put(0x1f345, 0xe349);
        EmojiTable.carrierCodes.put(0x1f346, 0xe34a);
        // 0x1f34f maps to 0xe345, the same as 0x1f34e. The keys differ by one, but the shared
        // value shows the table is not built from any numeric offset.
        EmojiTable.carrierCodes.put(0x1f34f, 0xe345);
        EmojiTable.carrierCodes.put(0x1f440, 0xe419);
        EmojiTable.carrierCodes.put(0x1f442, 0xe41b);
        EmojiTable.carrierCodes.put(0x1f443, 0xe41a);
        EmojiTable.carrierCodes.put(0x1f444, 0xe41c);
        EmojiTable.carrierCodes.put(0x1f484, 0xe31c);
        EmojiTable.carrierCodes.put(0x1f485, 0xe31d);
        EmojiTable.carrierCodes.put(0x1f486, 0xe31e);
        EmojiTable.carrierCodes.put(0x1f487, 0xe31f);
        EmojiTable.carrierCodes.put(0x1f488, 0xe320);
        EmojiTable.carrierCodes.put(0x1f466, 0xe001);
        EmojiTable.carrierCodes.put(0x1f467, 0xe002);
        EmojiTable.carrierCodes.put(0x1f468, 0xe004);
        EmojiTable.carrierCodes.put(0x1f469, 0xe005);
        EmojiTable.carrierCodes.put(0x1f46b, 0xe428);
        EmojiTable.carrierCodes.put(0x1f46e, 0xe152);
        EmojiTable.carrierCodes.put(0x1f46f, 0xe429);
        EmojiTable.carrierCodes.put(0x1f471, 0xe515);
        EmojiTable.carrierCodes.put(0x1f472, 0xe516);
        EmojiTable.carrierCodes.put(0x1f473, 0xe517);
        EmojiTable.carrierCodes.put(0x1f474, 0xe518);
        EmojiTable.carrierCodes.put(0x1f475, 0xe519);
        EmojiTable.carrierCodes.put(0x1f476, 0xe51a);
        EmojiTable.carrierCodes.put(0x1f477, 0xe51b);
        EmojiTable.carrierCodes.put(0x1f478, 0xe51c);
        EmojiTable.carrierCodes.put(0x1f47b, 0xe11b);
        EmojiTable.carrierCodes.put(0x1f47c, 0xe04e);
        EmojiTable.carrierCodes.put(0x1f47d, 0xe10c);
        EmojiTable.carrierCodes.put(0x1f47e, 0xe12b);
        EmojiTable.carrierCodes.put(0x1f47f, 0xe11a);
        EmojiTable.carrierCodes.put(0x1f480, 0xe11c);
        EmojiTable.carrierCodes.put(0x1f481, 0xe253);
        EmojiTable.carrierCodes.put(0x1f482, 0xe51e);
        EmojiTable.carrierCodes.put(0x1f483, 0xe51f);
        EmojiTable.carrierCodes.put(0x1f40d, 0xe52d);
        EmojiTable.carrierCodes.put(0x1f40e, 0xe134);
        EmojiTable.carrierCodes.put(0x1f414, 0xe52e);
        EmojiTable.carrierCodes.put(0x1f417, 0xe52f);
        EmojiTable.carrierCodes.put(0x1f42b, 0xe530);
        EmojiTable.carrierCodes.put(0x1f418, 0xe526);
        EmojiTable.carrierCodes.put(0x1f428, 0xe527);
        EmojiTable.carrierCodes.put(0x1f412, 0xe528);
        EmojiTable.carrierCodes.put(0x1f411, 0xe529);
        EmojiTable.carrierCodes.put(0x1f419, 0xe10a);
        EmojiTable.carrierCodes.put(0x1f41a, 0xe441);
        EmojiTable.carrierCodes.put(0x1f41b, 0xe525);
        EmojiTable.carrierCodes.put(0x1f420, 0xe522);
        EmojiTable.carrierCodes.put(0x1f421, 0xe019);
        EmojiTable.carrierCodes.put(0x1f424, 0xe523);
        // 0x1f425 maps to 0xe523, the same value as 0x1f424 just above it.
        EmojiTable.carrierCodes.put(0x1f425, 0xe523);
        EmojiTable.carrierCodes.put(0x1f426, 0xe521);
        EmojiTable.carrierCodes.put(0x1f427, 0xe055);
        EmojiTable.carrierCodes.put(0x1f429, 0xe052);
        // 0x1f41f maps to 0xe019, as does 0x1f421 above and 0x1f3a3 further down. Three keys from
        // different parts of the drawable map share one carrier value.
        EmojiTable.carrierCodes.put(0x1f41f, 0xe019);
        EmojiTable.carrierCodes.put(0x1f42c, 0xe520);
        EmojiTable.carrierCodes.put(0x1f42d, 0xe053);
        EmojiTable.carrierCodes.put(0x1f42f, 0xe050);
        EmojiTable.carrierCodes.put(0x1f431, 0xe04f);
        EmojiTable.carrierCodes.put(0x1f433, 0xe054);
        EmojiTable.carrierCodes.put(0x1f434, 0xe01a);
        EmojiTable.carrierCodes.put(0x1f435, 0xe109);
        // 0x1f436 maps to 0xe052, the value already given to 0x1f429. Both keys have separate
        // drawables, so a carrier round trip cannot tell them apart.
        EmojiTable.carrierCodes.put(0x1f436, 0xe052);
        EmojiTable.carrierCodes.put(0x1f437, 0xe10b);
        EmojiTable.carrierCodes.put(0x1f43b, 0xe051);
        EmojiTable.carrierCodes.put(0x1f439, 0xe524);
        EmojiTable.carrierCodes.put(0x1f43a, 0xe52a);
        EmojiTable.carrierCodes.put(0x1f42e, 0xe52b);
        EmojiTable.carrierCodes.put(0x1f430, 0xe52c);
        EmojiTable.carrierCodes.put(0x1f438, 0xe531);
        EmojiTable.carrierCodes.put(0x1f43e, 0xe536);
        // 0x1f43d maps to 0xe10b, the same as 0x1f437 a few puts above.
        EmojiTable.carrierCodes.put(0x1f43d, 0xe10b);
        EmojiTable.carrierCodes.put(0x1f620, 0xe059);
        EmojiTable.carrierCodes.put(0x1f629, 0xe403);
        EmojiTable.carrierCodes.put(0x1f632, 0xe410);
        EmojiTable.carrierCodes.put(0x1f61e, 0xe058);
        EmojiTable.carrierCodes.put(0x1f630, 0xe40f);
        EmojiTable.carrierCodes.put(0x1f612, 0xe40e);
        EmojiTable.carrierCodes.put(0x1f60d, 0xe106);
        EmojiTable.carrierCodes.put(0x1f61c, 0xe105);
        EmojiTable.carrierCodes.put(0x1f61d, 0xe409);
        EmojiTable.carrierCodes.put(0x1f618, 0xe418);
        EmojiTable.carrierCodes.put(0x1f61a, 0xe417);
        EmojiTable.carrierCodes.put(0x1f637, 0xe40c);
        EmojiTable.carrierCodes.put(0x1f633, 0xe40d);
        // 0x1f603 maps to 0xe057. 0x1f63a below gets 0xe057 as well, so keys from facesAndPeople
        // and from the later cat-face run land on the same value.
        EmojiTable.carrierCodes.put(0x1f603, 0xe057);
        EmojiTable.carrierCodes.put(0x1f606, 0xe40a);
        EmojiTable.carrierCodes.put(0x1f601, 0xe404);
        EmojiTable.carrierCodes.put(0x1f602, 0xe412);
        EmojiTable.carrierCodes.put(0x1f60a, 0xe056);
        // 0x263a is the one BMP key in this run of faces and maps to 0xe414. Since the carrier
        // value is one char and the key is also one char, converting leaves the text length
        // unchanged here. For 0x1f604, put next, the text shrinks from two chars to one.
        EmojiTable.carrierCodes.put(0x263a, 0xe414);
        EmojiTable.carrierCodes.put(0x1f604, 0xe415);
        EmojiTable.carrierCodes.put(0x1f622, 0xe413);
        EmojiTable.carrierCodes.put(0x1f62d, 0xe411);
        EmojiTable.carrierCodes.put(0x1f628, 0xe40b);
        EmojiTable.carrierCodes.put(0x1f623, 0xe406);
        EmojiTable.carrierCodes.put(0x1f621, 0xe416);
        // 0x1f60c maps to 0xe40a, already used by 0x1f606. Because put replaces values only for a
        // repeated key, both entries survive side by side.
        EmojiTable.carrierCodes.put(0x1f60c, 0xe40a);
        EmojiTable.carrierCodes.put(0x1f616, 0xe407);
        EmojiTable.carrierCodes.put(0x1f614, 0xe403);
        EmojiTable.carrierCodes.put(0x1f631, 0xe107);
        EmojiTable.carrierCodes.put(0x1f62a, 0xe408);
        EmojiTable.carrierCodes.put(0x1f60f, 0xe402);
        EmojiTable.carrierCodes.put(0x1f613, 0xe108);
        EmojiTable.carrierCodes.put(0x1f625, 0xe401);
        EmojiTable.carrierCodes.put(0x1f62b, 0xe406);
        EmojiTable.carrierCodes.put(0x1f609, 0xe405);
        EmojiTable.carrierCodes.put(0x1f63a, 0xe057);
        // 0x1f638 maps to 0xe404, shared with 0x1f601 above and 0x1f63c below, so three keys share
        // it.
        EmojiTable.carrierCodes.put(0x1f638, 0xe404);
        EmojiTable.carrierCodes.put(0x1f639, 0xe412);
        EmojiTable.carrierCodes.put(0x1f63d, 0xe418);
        EmojiTable.carrierCodes.put(0x1f63b, 0xe106);
        EmojiTable.carrierCodes.put(0x1f63f, 0xe413);
        EmojiTable.carrierCodes.put(0x1f63e, 0xe416);
        EmojiTable.carrierCodes.put(0x1f63c, 0xe404);
        // 0x1f640 maps to 0xe403, also used by 0x1f629 and 0x1f614. Three face keys become one
        // carrier value.
        EmojiTable.carrierCodes.put(0x1f640, 0xe403);
        EmojiTable.carrierCodes.put(0x1f645, 0xe423);
        EmojiTable.carrierCodes.put(0x1f646, 0xe424);
        EmojiTable.carrierCodes.put(0x1f647, 0xe426);
        EmojiTable.carrierCodes.put(0x1f64b, 0xe012);
        EmojiTable.carrierCodes.put(0x1f64c, 0xe427);
        EmojiTable.carrierCodes.put(0x1f64f, 0xe41d);
        EmojiTable.carrierCodes.put(0x1f3e0, 0xe036);
        // 0x1f3e1 maps to 0xe036, the same as 0x1f3e0 just above. The drawable map also gives
        // these two separate images.
        EmojiTable.carrierCodes.put(0x1f3e1, 0xe036);
        EmojiTable.carrierCodes.put(0x1f3e2, 0xe038);
        EmojiTable.carrierCodes.put(0x1f3e3, 0xe153);
        EmojiTable.carrierCodes.put(0x1f3e5, 0xe155);
        EmojiTable.carrierCodes.put(0x1f3e6, 0xe14d);
        EmojiTable.carrierCodes.put(0x1f3e7, 0xe154);
        EmojiTable.carrierCodes.put(0x1f3e8, 0xe158);
        EmojiTable.carrierCodes.put(0x1f3e9, 0xe501);
        EmojiTable.carrierCodes.put(0x1f3ea, 0xe156);
        EmojiTable.carrierCodes.put(0x1f3eb, 0xe157);
        EmojiTable.carrierCodes.put(0x26ea, 0xe037);
        EmojiTable.carrierCodes.put(0x26f2, 0xe121);
        EmojiTable.carrierCodes.put(0x1f3ec, 0xe504);
        EmojiTable.carrierCodes.put(0x1f3ef, 0xe505);
        EmojiTable.carrierCodes.put(0x1f3f0, 0xe506);
        EmojiTable.carrierCodes.put(0x1f3ed, 0xe508);
        // Here the value equals the key, 0x2693, which lies outside 0xE000 to 0xF8FF. A caller
        // cannot infer from the value's range alone whether an entry was found; only a nonzero
        // result means found.
        EmojiTable.carrierCodes.put(0x2693, 0x2693);
        EmojiTable.carrierCodes.put(0x1f3ee, 0xe30b);
        EmojiTable.carrierCodes.put(0x1f5fb, 0xe03b);
        EmojiTable.carrierCodes.put(0x1f5fc, 0xe509);
        EmojiTable.carrierCodes.put(0x1f5fd, 0xe51d);
        EmojiTable.carrierCodes.put(0x1f45e, 0xe007);
        // 0x1f45f maps to 0xe007 like 0x1f45e above. These two keys also sit next to each other in
        // the drawable map.
        EmojiTable.carrierCodes.put(0x1f45f, 0xe007);
        EmojiTable.carrierCodes.put(0x1f460, 0xe13e);
        EmojiTable.carrierCodes.put(0x1f461, 0xe31a);
        EmojiTable.carrierCodes.put(0x1f462, 0xe31b);
        EmojiTable.carrierCodes.put(0x1f463, 0xe536);
        EmojiTable.carrierCodes.put(0x1f455, 0xe006);
        EmojiTable.carrierCodes.put(0x1f451, 0xe10e);
        EmojiTable.carrierCodes.put(0x1f454, 0xe302);
        EmojiTable.carrierCodes.put(0x1f452, 0xe318);
        EmojiTable.carrierCodes.put(0x1f457, 0xe319);
        EmojiTable.carrierCodes.put(0x1f458, 0xe321);
        EmojiTable.carrierCodes.put(0x1f459, 0xe322);
        // 0x1f45a maps to 0xe006, the same as 0x1f455 put a few lines earlier.
        EmojiTable.carrierCodes.put(0x1f45a, 0xe006);
        EmojiTable.carrierCodes.put(0x1f45c, 0xe323);
        EmojiTable.carrierCodes.put(0x1f4b0, 0xe12f);
        EmojiTable.carrierCodes.put(0x1f4b1, 0xe149);
        EmojiTable.carrierCodes.put(0x1f4b9, 0xe14a);
        // 0x1f4b2 maps to 0xe12f, as do 0x1f4b0 and 0x1f4b5, so three keys share it. 0x1f4b1 and
        // 0x1f4b9 keep their own values, 0xe149 and 0xe14a.
        EmojiTable.carrierCodes.put(0x1f4b2, 0xe12f);
        EmojiTable.carrierCodes.put(0x1f4b5, 0xe12f);
        EmojiTable.carrierCodes.put(0x1f1e9, 0xe50e);
        EmojiTable.carrierCodes.put(0x1f525, 0xe11d);
        EmojiTable.carrierCodes.put(0x1f528, 0xe116);
        EmojiTable.carrierCodes.put(0x1f52b, 0xe113);
        EmojiTable.carrierCodes.put(0x1f52e, 0xe23e);
        EmojiTable.carrierCodes.put(0x1f52f, 0xe23e);
        EmojiTable.carrierCodes.put(0x1f530, 0xe209);
        EmojiTable.carrierCodes.put(0x1f531, 0xe031);
        EmojiTable.carrierCodes.put(0x1f489, 0xe13b);
        EmojiTable.carrierCodes.put(0x1f48a, 0xe30f);
        EmojiTable.carrierCodes.put(0x1f170, 0xe532);
        EmojiTable.carrierCodes.put(0x1f171, 0xe533);
        EmojiTable.carrierCodes.put(0x1f18e, 0xe534);
        EmojiTable.carrierCodes.put(0x1f17e, 0xe535);
        EmojiTable.carrierCodes.put(0x1f380, 0xe314);
        EmojiTable.carrierCodes.put(0x1f381, 0xe112);
        EmojiTable.carrierCodes.put(0x1f382, 0xe34b);
        EmojiTable.carrierCodes.put(0x1f384, 0xe033);
        EmojiTable.carrierCodes.put(0x1f385, 0xe448);
        EmojiTable.carrierCodes.put(0x1f38c, 0xe143);
        EmojiTable.carrierCodes.put(0x1f386, 0xe117);
        EmojiTable.carrierCodes.put(0x1f388, 0xe310);
        EmojiTable.carrierCodes.put(0x1f389, 0xe312);
        EmojiTable.carrierCodes.put(0x1f38d, 0xe436);
        EmojiTable.carrierCodes.put(0x1f38e, 0xe438);
        EmojiTable.carrierCodes.put(0x1f393, 0xe439);
        EmojiTable.carrierCodes.put(0x1f392, 0xe43a);
        EmojiTable.carrierCodes.put(0x1f38f, 0xe43b);
        EmojiTable.carrierCodes.put(0x1f387, 0xe440);
        EmojiTable.carrierCodes.put(0x1f390, 0xe442);
        EmojiTable.carrierCodes.put(0x1f383, 0xe445);
        EmojiTable.carrierCodes.put(0x1f391, 0xe446);
        EmojiTable.carrierCodes.put(0x260e, 0xe009);
        EmojiTable.carrierCodes.put(0x1f4f1, 0xe00a);
        EmojiTable.carrierCodes.put(0x1f4f2, 0xe104);
        EmojiTable.carrierCodes.put(0x1f4dd, 0xe301);
        EmojiTable.carrierCodes.put(0x1f4e0, 0xe00b);
        EmojiTable.carrierCodes.put(0x2709, 0xe103);
        // 0x1f4e8 maps to 0xe103, shared with 0x2709, 0x1f4e9, 0x1f4e7 and 0x1f48c, five keys in
        // all. That is one of the largest groups on a single value in this table.
        EmojiTable.carrierCodes.put(0x1f4e8, 0xe103);
        EmojiTable.carrierCodes.put(0x1f4e9, 0xe103);
        EmojiTable.carrierCodes.put(0x1f4ea, 0xe101);
        EmojiTable.carrierCodes.put(0x1f4eb, 0xe101);
        EmojiTable.carrierCodes.put(0x1f4ee, 0xe102);
        EmojiTable.carrierCodes.put(0x1f4e2, 0xe142);
        EmojiTable.carrierCodes.put(0x1f4e3, 0xe317);
        EmojiTable.carrierCodes.put(0x1f4e1, 0xe14b);
        EmojiTable.carrierCodes.put(0x1f4e6, 0xe112);
        EmojiTable.carrierCodes.put(0x1f4e7, 0xe103);
        EmojiTable.carrierCodes.put(0x1f4ba, 0xe11f);
        EmojiTable.carrierCodes.put(0x1f4bb, 0xe00c);
        EmojiTable.carrierCodes.put(0x270f, 0xe301);
        EmojiTable.carrierCodes.put(0x1f4bc, 0xe11e);
        EmojiTable.carrierCodes.put(0x1f4bd, 0xe316);
        EmojiTable.carrierCodes.put(0x1f4be, 0xe316);
        EmojiTable.carrierCodes.put(0x1f4bf, 0xe126);
        EmojiTable.carrierCodes.put(0x1f4c0, 0xe127);
        EmojiTable.carrierCodes.put(0x2702, 0xe313);
        EmojiTable.carrierCodes.put(0x1f4c3, 0xe301);
        EmojiTable.carrierCodes.put(0x1f4c4, 0xe301);
        // 0x1f4d3 starts a run whose keys all map to 0xe148. Together with 0x1f4c7 and 0x1f4d2 put
        // later, ten keys share this one value.
        EmojiTable.carrierCodes.put(0x1f4d3, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d6, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d4, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d5, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d7, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d8, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d9, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4da, 0xe148);
        // 0x1f4cb maps to 0xe301, shared with 0x1f4dd, 0x270f, 0x1f4c3, 0x1f4c4 and 0x1f4d1. A BMP
        // key and several supplementary keys converge on it.
        EmojiTable.carrierCodes.put(0x1f4cb, 0xe301);
        EmojiTable.carrierCodes.put(0x1f4ca, 0xe14a);
        EmojiTable.carrierCodes.put(0x1f4c8, 0xe14a);
        EmojiTable.carrierCodes.put(0x1f4c7, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d2, 0xe148);
        EmojiTable.carrierCodes.put(0x1f4d1, 0xe301);
        EmojiTable.carrierCodes.put(0x26be, 0xe016);
        EmojiTable.carrierCodes.put(0x26f3, 0xe014);
        EmojiTable.carrierCodes.put(0x1f3be, 0xe015);
        EmojiTable.carrierCodes.put(0x26bd, 0xe018);
        EmojiTable.carrierCodes.put(0x1f3bf, 0xe013);
        EmojiTable.carrierCodes.put(0x1f3c0, 0xe42a);
        EmojiTable.carrierCodes.put(0x1f3c1, 0xe132);
        EmojiTable.carrierCodes.put(0x1f3c3, 0xe115);
        EmojiTable.carrierCodes.put(0x1f3c4, 0xe017);
        EmojiTable.carrierCodes.put(0x1f3c6, 0xe131);
        EmojiTable.carrierCodes.put(0x1f3c8, 0xe42b);
        EmojiTable.carrierCodes.put(0x1f3ca, 0xe42d);
        EmojiTable.carrierCodes.put(0x1f683, 0xe01e);
        EmojiTable.carrierCodes.put(0x1f687, 0xe434);
        // 0x24c2 maps to 0xe434, the same as 0x1f687 just above.
        EmojiTable.carrierCodes.put(0x24c2, 0xe434);
        EmojiTable.carrierCodes.put(0x1f684, 0xe435);
        EmojiTable.carrierCodes.put(0x1f685, 0xe01f);
        EmojiTable.carrierCodes.put(0x1f697, 0xe01b);
        EmojiTable.carrierCodes.put(0x1f699, 0xe42e);
        EmojiTable.carrierCodes.put(0x1f68c, 0xe159);
        EmojiTable.carrierCodes.put(0x1f68f, 0xe150);
        EmojiTable.carrierCodes.put(0x1f6a2, 0xe202);
        EmojiTable.carrierCodes.put(0x2708, 0xe01d);
        EmojiTable.carrierCodes.put(0x26f5, 0xe01c);
        EmojiTable.carrierCodes.put(0x1f689, 0xe039);
        EmojiTable.carrierCodes.put(0x1f680, 0xe10d);
        EmojiTable.carrierCodes.put(0x1f6a4, 0xe135);
        EmojiTable.carrierCodes.put(0x1f695, 0xe15a);
        EmojiTable.carrierCodes.put(0x1f69a, 0xe42f);
        EmojiTable.carrierCodes.put(0x1f692, 0xe430);
        EmojiTable.carrierCodes.put(0x1f691, 0xe431);
        EmojiTable.carrierCodes.put(0x1f693, 0xe432);
        EmojiTable.carrierCodes.put(0x26fd, 0xe03a);
        EmojiTable.carrierCodes.put(0x1f17f, 0xe14f);
        EmojiTable.carrierCodes.put(0x1f6a5, 0xe14e);
        EmojiTable.carrierCodes.put(0x1f6a7, 0xe137);
        // 0x1f6a8 maps to 0xe432, the value already given to 0x1f693. In the drawable map these
        // two have distinct images.
        EmojiTable.carrierCodes.put(0x1f6a8, 0xe432);
        EmojiTable.carrierCodes.put(0x2668, 0xe123);
        EmojiTable.carrierCodes.put(0x26fa, 0xe122);
        EmojiTable.carrierCodes.put(0x1f3a1, 0xe124);
        EmojiTable.carrierCodes.put(0x1f3a2, 0xe433);
        // 0x1f3a3 maps to 0xe019, joining 0x1f41f and 0x1f421 on that value even though its key
        // lies in a different range.
        EmojiTable.carrierCodes.put(0x1f3a3, 0xe019);
        EmojiTable.carrierCodes.put(0x1f3a4, 0xe03c);
        EmojiTable.carrierCodes.put(0x1f3a5, 0xe03d);
        EmojiTable.carrierCodes.put(0x1f3a6, 0xe507);
        EmojiTable.carrierCodes.put(0x1f3a7, 0xe30a);
        EmojiTable.carrierCodes.put(0x1f3a8, 0xe502);
        EmojiTable.carrierCodes.put(0x1f3a9, 0xe503);
        EmojiTable.carrierCodes.put(0x1f3ab, 0xe125);
        EmojiTable.carrierCodes.put(0x1f3ac, 0xe324);
        // 0x1f3ad maps to 0xe503, the same as 0x1f3a9 four puts earlier.
        EmojiTable.carrierCodes.put(0x1f3ad, 0xe503);
        EmojiTable.carrierCodes.put(0x1f004, 0xe12d);
        EmojiTable.carrierCodes.put(0x1f3af, 0xe130);
        EmojiTable.carrierCodes.put(0x1f3b0, 0xe133);
        EmojiTable.carrierCodes.put(0x1f3b1, 0xe42c);
        EmojiTable.carrierCodes.put(0x1f3b5, 0xe03e);
        EmojiTable.carrierCodes.put(0x1f3b6, 0xe326);
        EmojiTable.carrierCodes.put(0x1f3b7, 0xe040);
        EmojiTable.carrierCodes.put(0x1f3b8, 0xe041);
        EmojiTable.carrierCodes.put(0x1f3ba, 0xe042);
        EmojiTable.carrierCodes.put(0x303d, 0xe12c);
        EmojiTable.carrierCodes.put(0x1f4f7, 0xe008);
        // 0x1f4f9 maps to 0xe03d, the value 0x1f3a5 received a few lines up.
        EmojiTable.carrierCodes.put(0x1f4f9, 0xe03d);
        EmojiTable.carrierCodes.put(0x1f4fa, 0xe12a);
        EmojiTable.carrierCodes.put(0x1f4fb, 0xe128);
        EmojiTable.carrierCodes.put(0x1f4fc, 0xe129);
        EmojiTable.carrierCodes.put(0x1f48b, 0xe003);
        EmojiTable.carrierCodes.put(0x1f48c, 0xe103);
        EmojiTable.carrierCodes.put(0x1f48d, 0xe034);
        EmojiTable.carrierCodes.put(0x1f48e, 0xe035);
        EmojiTable.carrierCodes.put(0x1f490, 0xe306);
        EmojiTable.carrierCodes.put(0x1f492, 0xe43d);
        EmojiTable.carrierCodes.put(0x1f51e, 0xe207);
        // 0x00a9, the smallest key, maps to 0xe24e, and 0x00ae maps to 0xe24f. For these two keys
        // a single char of text stays a single char after conversion.
        EmojiTable.carrierCodes.put(0x00a9, 0xe24e);
        EmojiTable.carrierCodes.put(0x00ae, 0xe24f);
        EmojiTable.carrierCodes.put(0x2122, 0xe537);
        EmojiTable.carrierCodes.put(0x1f4f6, 0xe20b);
        EmojiTable.carrierCodes.put(0x1f4f3, 0xe250);
        EmojiTable.carrierCodes.put(0x1f4f4, 0xe251);
        EmojiTable.carrierCodes.put(0x1f354, 0xe120);
        EmojiTable.carrierCodes.put(0x1f359, 0xe342);
        EmojiTable.carrierCodes.put(0x1f370, 0xe046);
        EmojiTable.carrierCodes.put(0x1f35c, 0xe340);
        EmojiTable.carrierCodes.put(0x1f35e, 0xe339);
        EmojiTable.carrierCodes.put(0x1f373, 0xe147);
        EmojiTable.carrierCodes.put(0x1f366, 0xe33a);
        EmojiTable.carrierCodes.put(0x1f35f, 0xe33b);
        EmojiTable.carrierCodes.put(0x1f361, 0xe33c);
        EmojiTable.carrierCodes.put(0x1f358, 0xe33d);
        EmojiTable.carrierCodes.put(0x1f35a, 0xe33e);
        EmojiTable.carrierCodes.put(0x1f35d, 0xe33f);
        EmojiTable.carrierCodes.put(0x1f35b, 0xe341);
        EmojiTable.carrierCodes.put(0x1f362, 0xe343);
        EmojiTable.carrierCodes.put(0x1f363, 0xe344);
        EmojiTable.carrierCodes.put(0x1f371, 0xe34c);
        EmojiTable.carrierCodes.put(0x1f372, 0xe34d);
        EmojiTable.carrierCodes.put(0x1f367, 0xe43f);
        EmojiTable.carrierCodes.put(0x1f374, 0xe043);
        EmojiTable.carrierCodes.put(0x2615, 0xe045);
        EmojiTable.carrierCodes.put(0x1f378, 0xe044);
        EmojiTable.carrierCodes.put(0x1f37a, 0xe047);
        EmojiTable.carrierCodes.put(0x1f375, 0xe338);
        // 0x1f376 maps to 0xe30b, the same value as 0x1f3ee, put much earlier in this table.
        EmojiTable.carrierCodes.put(0x1f376, 0xe30b);
        EmojiTable.carrierCodes.put(0x1f377, 0xe044);
        EmojiTable.carrierCodes.put(0x1f37b, 0xe30c);
        EmojiTable.carrierCodes.put(0x1f379, 0xe044);
        EmojiTable.carrierCodes.put(0x2197, 0xe236);
        EmojiTable.carrierCodes.put(0x2198, 0xe238);
        EmojiTable.carrierCodes.put(0x2196, 0xe237);
        EmojiTable.carrierCodes.put(0x2199, 0xe239);
        // 0x2934 maps to 0xe236 like 0x2197, and 0x2935 below maps to 0xe238 like 0x2198. Each of
        // these arrow pairs shares one carrier value.
        EmojiTable.carrierCodes.put(0x2934, 0xe236);
        EmojiTable.carrierCodes.put(0x2935, 0xe238);
        EmojiTable.carrierCodes.put(0x2b06, 0xe232);
        EmojiTable.carrierCodes.put(0x2b07, 0xe233);
        EmojiTable.carrierCodes.put(0x27a1, 0xe234);
        EmojiTable.carrierCodes.put(0x2b05, 0xe235);
        EmojiTable.carrierCodes.put(0x25b6, 0xe23a);
        EmojiTable.carrierCodes.put(0x25c0, 0xe23b);
        EmojiTable.carrierCodes.put(0x23e9, 0xe23c);
        // 0x23e9 and 0x23ea map to 0xe23c and 0xe23d. These follow on from 0xe23a and 0xe23b for
        // 0x25b6 and 0x25c0, a short consecutive run that holds only inside this block.
        EmojiTable.carrierCodes.put(0x23ea, 0xe23d);
        EmojiTable.carrierCodes.put(0x2b55, 0xe332);
        EmojiTable.carrierCodes.put(0x274c, 0xe333);
        // 0x274e maps to 0xe333 like 0x274c above. 0x2716 is added to the same value further down.
        EmojiTable.carrierCodes.put(0x274e, 0xe333);
        EmojiTable.carrierCodes.put(0x2757, 0xe021);
        EmojiTable.carrierCodes.put(0x2753, 0xe020);
        EmojiTable.carrierCodes.put(0x2754, 0xe336);
        EmojiTable.carrierCodes.put(0x2755, 0xe337);
        EmojiTable.carrierCodes.put(0x27bf, 0xe211);
        EmojiTable.carrierCodes.put(0x2764, 0xe022);
        EmojiTable.carrierCodes.put(0x1f493, 0xe327);
        EmojiTable.carrierCodes.put(0x1f494, 0xe023);
        EmojiTable.carrierCodes.put(0x1f497, 0xe328);
        EmojiTable.carrierCodes.put(0x1f498, 0xe329);
        EmojiTable.carrierCodes.put(0x1f499, 0xe32a);
        EmojiTable.carrierCodes.put(0x1f49a, 0xe32b);
        EmojiTable.carrierCodes.put(0x1f49b, 0xe32c);
        EmojiTable.carrierCodes.put(0x1f49c, 0xe32d);
        EmojiTable.carrierCodes.put(0x1f49d, 0xe437);
        EmojiTable.carrierCodes.put(0x1f49f, 0xe204);
        EmojiTable.carrierCodes.put(0x2665, 0xe20c);
        EmojiTable.carrierCodes.put(0x2660, 0xe20e);
        EmojiTable.carrierCodes.put(0x2666, 0xe20d);
        EmojiTable.carrierCodes.put(0x2663, 0xe20f);
        EmojiTable.carrierCodes.put(0x1f6ac, 0xe30e);
        EmojiTable.carrierCodes.put(0x1f6ad, 0xe208);
        EmojiTable.carrierCodes.put(0x267f, 0xe20a);
        EmojiTable.carrierCodes.put(0x26a0, 0xe252);
        EmojiTable.carrierCodes.put(0x26d4, 0xe137);
        EmojiTable.carrierCodes.put(0x1f6b2, 0xe136);
        EmojiTable.carrierCodes.put(0x1f6b6, 0xe201);
        EmojiTable.carrierCodes.put(0x1f6b9, 0xe138);
        EmojiTable.carrierCodes.put(0x1f6ba, 0xe139);
        EmojiTable.carrierCodes.put(0x1f6c0, 0xe13f);
        EmojiTable.carrierCodes.put(0x1f6bb, 0xe151);
        EmojiTable.carrierCodes.put(0x1f6bd, 0xe140);
        EmojiTable.carrierCodes.put(0x1f6be, 0xe309);
        EmojiTable.carrierCodes.put(0x1f6bc, 0xe13a);
        EmojiTable.carrierCodes.put(0x1f192, 0xe214);
        EmojiTable.carrierCodes.put(0x1f194, 0xe229);
        EmojiTable.carrierCodes.put(0x1f195, 0xe212);
        EmojiTable.carrierCodes.put(0x1f197, 0xe24d);
        EmojiTable.carrierCodes.put(0x1f199, 0xe213);
        EmojiTable.carrierCodes.put(0x1f19a, 0xe12e);
        EmojiTable.carrierCodes.put(0x1f201, 0xe203);
        EmojiTable.carrierCodes.put(0x1f202, 0xe228);
        EmojiTable.carrierCodes.put(0x1f233, 0xe22b);
        EmojiTable.carrierCodes.put(0x1f235, 0xe22a);
        EmojiTable.carrierCodes.put(0x1f236, 0xe215);
        EmojiTable.carrierCodes.put(0x1f21a, 0xe216);
        EmojiTable.carrierCodes.put(0x1f237, 0xe217);
        EmojiTable.carrierCodes.put(0x1f238, 0xe218);
        EmojiTable.carrierCodes.put(0x1f239, 0xe227);
        EmojiTable.carrierCodes.put(0x1f22f, 0xe22c);
        EmojiTable.carrierCodes.put(0x1f23a, 0xe22d);
        EmojiTable.carrierCodes.put(0x3299, 0xe315);
        EmojiTable.carrierCodes.put(0x3297, 0xe30d);
        EmojiTable.carrierCodes.put(0x1f250, 0xe226);
        // 0x2716 maps to 0xe333 and is the third key on that value. After conversion the three
        // drawables become the same single char.
        EmojiTable.carrierCodes.put(0x2716, 0xe333);
        EmojiTable.carrierCodes.put(0x1f4a1, 0xe10f);
        EmojiTable.carrierCodes.put(0x1f4a2, 0xe334);
        EmojiTable.carrierCodes.put(0x1f4a3, 0xe311);
        EmojiTable.carrierCodes.put(0x1f4a4, 0xe13c);
        EmojiTable.carrierCodes.put(0x1f4a6, 0xe331);
        EmojiTable.carrierCodes.put(0x1f4a7, 0xe331);
        EmojiTable.carrierCodes.put(0x1f4a8, 0xe330);
        EmojiTable.carrierCodes.put(0x1f4a9, 0xe05a);
        EmojiTable.carrierCodes.put(0x1f4aa, 0xe14c);
        EmojiTable.carrierCodes.put(0x1f4ab, 0xe407);
        EmojiTable.carrierCodes.put(0x2728, 0xe32e);
        EmojiTable.carrierCodes.put(0x2734, 0xe205);
        EmojiTable.carrierCodes.put(0x2733, 0xe206);
        // 0x26aa and 0x26ab both map to 0xe219, and 0x1f534 joins them two puts later.
        EmojiTable.carrierCodes.put(0x26aa, 0xe219);
        EmojiTable.carrierCodes.put(0x26ab, 0xe219);
        EmojiTable.carrierCodes.put(0x1f534, 0xe219);
        EmojiTable.carrierCodes.put(0x1f532, 0xe21a);
        EmojiTable.carrierCodes.put(0x1f533, 0xe21b);
        EmojiTable.carrierCodes.put(0x2b50, 0xe32f);
        // 0x2b1c maps to 0xe21b and 0x2b1b to 0xe21a. The square keys that follow alternate
        // between those two values, and 0x1f536 to 0x1f539 all take 0xe21b.
        EmojiTable.carrierCodes.put(0x2b1c, 0xe21b);
        EmojiTable.carrierCodes.put(0x2b1b, 0xe21a);
        EmojiTable.carrierCodes.put(0x25ab, 0xe21b);
        EmojiTable.carrierCodes.put(0x25aa, 0xe21a);
        EmojiTable.carrierCodes.put(0x25fd, 0xe21b);
        EmojiTable.carrierCodes.put(0x25fe, 0xe21a);
        EmojiTable.carrierCodes.put(0x25fb, 0xe21b);
        EmojiTable.carrierCodes.put(0x25fc, 0xe21a);
        EmojiTable.carrierCodes.put(0x1f536, 0xe21b);
        EmojiTable.carrierCodes.put(0x1f537, 0xe21b);
        EmojiTable.carrierCodes.put(0x1f538, 0xe21b);
        EmojiTable.carrierCodes.put(0x1f539, 0xe21b);
        // 0x2747 maps to 0xe32e, the value 0x2728 received much earlier, so two separate drawables
        // share one carrier value.
        EmojiTable.carrierCodes.put(0x2747, 0xe32e);
        EmojiTable.carrierCodes.put(0x1f50a, 0xe141);
        EmojiTable.carrierCodes.put(0x1f50d, 0xe114);
        EmojiTable.carrierCodes.put(0x1f50e, 0xe114);
        EmojiTable.carrierCodes.put(0x1f512, 0xe144);
        EmojiTable.carrierCodes.put(0x1f513, 0xe145);
        EmojiTable.carrierCodes.put(0x1f50f, 0xe144);
        EmojiTable.carrierCodes.put(0x1f510, 0xe144);
        EmojiTable.carrierCodes.put(0x1f511, 0xe03f);
        EmojiTable.carrierCodes.put(0x1f514, 0xe325);
        // 0x1f519 maps to 0xe235, the same as 0x2b05 in the arrow run. A supplementary key and a
        // BMP key share the value.
        EmojiTable.carrierCodes.put(0x1f519, 0xe235);
        EmojiTable.carrierCodes.put(0x1f51d, 0xe24c);
        EmojiTable.carrierCodes.put(0x270a, 0xe010);
        // 0x270b maps to 0xe012, shared with 0x1f64b. 0x270a and 0x270c get 0xe010 and 0xe011 next
        // to it.
        EmojiTable.carrierCodes.put(0x270b, 0xe012);
        EmojiTable.carrierCodes.put(0x270c, 0xe011);
        EmojiTable.carrierCodes.put(0x1f44a, 0xe00d);
        EmojiTable.carrierCodes.put(0x1f44d, 0xe00e);
        EmojiTable.carrierCodes.put(0x261d, 0xe00f);
        EmojiTable.carrierCodes.put(0x1f446, 0xe22e);
        EmojiTable.carrierCodes.put(0x1f447, 0xe22f);
        EmojiTable.carrierCodes.put(0x1f448, 0xe230);
        EmojiTable.carrierCodes.put(0x1f449, 0xe231);
        EmojiTable.carrierCodes.put(0x1f44b, 0xe41e);
        EmojiTable.carrierCodes.put(0x1f44f, 0xe41f);
        EmojiTable.carrierCodes.put(0x1f44c, 0xe420);
        EmojiTable.carrierCodes.put(0x1f44e, 0xe421);
        // This final put closes the static block. No other code in this class writes either map,
        // so after class initialization both hold exactly what these puts leave. Wherever a key
        // was put twice, the later value has replaced the earlier one.
        EmojiTable.carrierCodes.put(0x1f450, 0xe422);
    }
}
