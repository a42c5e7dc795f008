package unnamed;

/** The word being typed: its letters and the capitalisation the suggestions follow. */
public final class WordComposer {
    private final StringBuilder typed = new StringBuilder();

    public void add(int codePoint) {
        typed.appendCodePoint(codePoint);
    }

    public void deleteLast() {
        if (typed.length() > 0) {
            typed.delete(typed.offsetByCodePoints(typed.length(), -1), typed.length());
        }
    }

    public void reset() {
        typed.setLength(0);
    }

    /** The word typed so far becomes the given one. */
    public void setTypedWord(String word) {
        typed.setLength(0);
        typed.append(word);
    }

    public String getTypedWord() {
        return typed.toString();
    }

    public boolean isComposingWord() {
        return typed.length() > 0;
    }

    private int upperCount() {
        int n = 0;
        for (int i = 0; i < typed.length(); i++) {
            if (Character.isUpperCase(typed.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    public boolean isFirstCharShifted() {
        return typed.length() > 0 && Character.isUpperCase(typed.codePointAt(0));
    }

    public boolean isAllUpperCase() {
        return typed.length() > 1 && upperCount() == typed.length();
    }

    public boolean isOnlyFirstCharCapitalized() {
        return isFirstCharShifted() && upperCount() == 1;
    }

    public boolean isMostlyCaps() {
        return upperCount() > 1;
    }

    public boolean hasDigits() {
        for (int i = 0; i < typed.length(); i++) {
            if (Character.isDigit(typed.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** A word taken back into composition after a commit; this keyboard does not resume words. */
    public boolean isResumed() {
        return false;
    }

    /** Gesture typing; this keyboard types key by key. */
    public boolean isBatchMode() {
        return false;
    }

    /** A suggestion the user undid; nothing undoes an auto-correction on this keyboard. */
    public String getRejectedSuggestion() {
        return null;
    }
}
