package unnamed;

/** The words before the one being typed (n-gram context): words[0] is the previous word. */
public class NgramContext {
    public static final NgramContext EMPTY = new NgramContext(new Word[] { Word.NOT_A_WORD });

    public final Word[] words;

    public NgramContext(Word[] words) {
        this.words = words;
    }

    public static class Word {
        public static final Word NOT_A_WORD = new Word(null);

        public final CharSequence word;
        public final boolean isPredicted;

        public Word(CharSequence word) {
            this.word = word;
            this.isPredicted = false;
        }
    }
}
