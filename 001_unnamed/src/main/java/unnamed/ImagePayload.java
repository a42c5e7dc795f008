package unnamed;

/** An image attached to a feedback, as file bytes. */
public class ImagePayload extends WireStruct {
    static final String[] FIELDS = {"data"};

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }
}
