package unnamed;

/** Request of notifyStat: a ResourceKeys value and the ids of the resources used. */
public class Stat extends WireStruct {
    static final String[] FIELDS = {"key", "ids"};

    private int key;
    private String ids;

    public Stat() {
    }

    public Stat(int key, String ids) {
        this.key = key;
        this.ids = ids;
    }
}
