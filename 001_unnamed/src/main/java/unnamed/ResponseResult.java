package unnamed;

/** Outcome of a call; code is a ConfigStatus value. */
public class ResponseResult extends WireStruct {
    static final String[] FIELDS = {"code", "message"};

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
