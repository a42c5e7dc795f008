package unnamed;

/** Settings passed along with a suggestion request; the word-list dictionaries use none. */
public final class SuggestionSettings {
}
