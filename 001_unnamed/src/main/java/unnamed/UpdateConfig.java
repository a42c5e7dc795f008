package unnamed;

/** Reply of loadConfig: the app update entry and the ad configuration. */
public class UpdateConfig extends WireStruct {
    static final String[] FIELDS = {"result", "wrapper"};

    private ResponseResult result;
    private UpdateWrapper wrapper;

    public ResponseResult getResult() {
        return result;
    }

    public UpdateWrapper getWrapper() {
        return wrapper;
    }
}
