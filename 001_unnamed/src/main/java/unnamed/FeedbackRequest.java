/*
 * Holds one feedback message for sending: the shared client parameters, the user's text, a mail
 * address and the attached images, each filled in by its setter and none read back here.
 */
package unnamed;

import java.util.Vector;

/** Request of feedback: the user's text, mail address and attached images. */
public class FeedbackRequest extends WireStruct {
    /**
     * Names the four fields in the order they are declared below.
     */
    static final String[] FIELDS = {"commonParams", "content", "email", "images"};

    private ClientCommonParams commonParams;
    private String content;
    private String email;
    private Vector<ImagePayload> images;

    public void setCommonParams(ClientCommonParams commonParams) {
        this.commonParams = commonParams;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImages(Vector<ImagePayload> images) {
        this.images = images;
    }
}
