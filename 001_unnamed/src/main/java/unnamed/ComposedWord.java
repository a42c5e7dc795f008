package unnamed;

/** A word the suggestions were requested for, kept by the listener until they are published. */
public final class ComposedWord {
    public final String typedWord;

    public ComposedWord(String typedWord) {
        this.typedWord = typedWord;
    }
}
