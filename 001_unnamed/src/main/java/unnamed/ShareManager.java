package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

public class ShareManager implements InputExtension {
    public static final int FACEBOOK_REQUEST_CODE = 1;

    private ThirdExpSendHelper shareHelper;

    private Context context;

    public class TextShare {

        public void shareText(String text) {
            shareHelper.sendToWhatsapp(context, text);
        }
    }

    public class ImageShare {

        public void shareImage(Activity activity, String assetUri) {
            Uri imgFileUri = Uri.parse(ExpContentProvider.ContentUriHelper.buildUriString(context, assetUri));
            System.out.println("sharemsg imgFileUri : "+ imgFileUri);
            MessageRequest req = MessageRequest.create(imgFileUri, "image/gif").build();
            MessengerHelper.share(activity, req);

        }
    }

    public class FacebookVideoShare implements ShareCallback2 {

        private ShareDialog shareHub;

        private ShareOptions shareToken;

        public FacebookVideoShare(ShareDialog hub, ShareOptions token) {
            shareHub = hub;
            shareToken = token;
            shareHub.registerCallback(shareToken, this);
        }

        public ShareOptions shareVideo(final Activity activity, final String assetUri) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Uri videoUri = Uri.parse(ExpContentProvider.ContentUriHelper.buildUriString(context, assetUri));
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
                    ShareVideoContent shareVideoContent = new ShareVideoContent.Builder().setVideo(video).build();
                    shareHub.share(activity, shareVideoContent);
                }
            };
            new Thread(runnable).start();

            return shareToken;
        }

        @Override
        public void onResult(Object o) {

        }

        @Override
        public void onError(ShareError s) {
        }

        @Override
        public void onComplete() {
        }
    }

    public static ShareManager getInstance() {
        return MainApp.getInstance().getComponent(ShareManager.class);
    }

    public ImageShare newImageShare() {
        return new ImageShare();
    }

    public FacebookVideoShare newVideoShare(ShareDialog hub) {
        return new FacebookVideoShare(hub, ShareOptions.ShareOptionsBuilder.build());
    }

    public TextShare newTextShare() {
        return new TextShare();
    }

    @Override
    public void init(Context context) {
        this.context = context;

        ShareInitializer.init(context);
        shareHelper = new ThirdExpSendHelper();
    }
}
