package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The input method's side of SuggestionHandler: computes a request on the handler's thread and
 * publishes the results.
 */
public abstract class SuggestionListener {
    /** The word of the latest request. */
    public final AtomicReference<ComposedWord> composedWordHolder = new AtomicReference<ComposedWord>();
    /** Published instead of an empty result. */
    public SuggestedWords defaultResult = SuggestedWords.EMPTY;

    public abstract void handleRequest(int mode, int type, SuggestionHelper.SuggestionCallback callback);

    public abstract void publishSuggestions(SuggestedWords result, boolean isFinal);

    public abstract void publishFinalSuggestions(SuggestedWords result);
}
