package unnamed;

/** A reply that carries only its outcome. */
public class BasicResponse extends WireStruct {
    static final String[] FIELDS = {"result"};

    private ResponseResult result;

    public ResponseResult getResult() {
        return result;
    }
}
