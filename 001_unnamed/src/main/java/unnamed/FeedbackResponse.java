package unnamed;

/** A reply that carries only its outcome. */
public class FeedbackResponse extends WireStruct {
    static final String[] FIELDS = {"result"};

    private ResponseResult result;

    public ResponseResult getResult() {
        return result;
    }
}
