package unnamed;

/** Passed with a word added to a dictionary (UserHistoryDictionary.addSuggestion); may be null. */
public interface SuggestionCallback {
}
