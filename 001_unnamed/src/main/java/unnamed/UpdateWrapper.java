package unnamed;

/** The body of UpdateConfig: the update check result and the ad configuration. */
public class UpdateWrapper extends WireStruct {
    static final String[] FIELDS = {"result", "detail"};

    private UpdateCheckResult result;
    private UpdateDetail detail;

    public UpdateCheckResult getResult() {
        return result;
    }

    public UpdateDetail getDetail() {
        return detail;
    }
}
