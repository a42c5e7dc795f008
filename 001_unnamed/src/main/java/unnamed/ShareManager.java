/*
 * A shared component that sends content to other apps. init stores the Context, initialises the
 * Facebook SDK and creates the ThirdExpSendHelper. The factory methods then hand out small
 * inner-class sharers that rely on that context and helper. Text goes through the helper, images
 * go to Messenger as GIF content URIs, and videos are shown in a caller-supplied ShareDialog on
 * the UI thread. init must run before any sharer is used, because both fields start out null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class ShareManager implements InputExtension {
    /**
     * The request code passed with each image share to Messenger.
     */
    public static final int FACEBOOK_REQUEST_CODE = 1;

    private ThirdExpSendHelper shareHelper;

    private Context context;

    public class TextShare {

        public void shareText(String text) {
            // Relies on the helper created in init.
            shareHelper.sendToWhatsapp(context, text);
        }
    }

    public class ImageShare {

        public void shareImage(Activity activity, String assetUri) {
            // The asset path is turned into a content URI string built with the stored context.
            Uri imgFileUri = Uri.parse(ExpContentProvider.ContentUriHelper.buildUriString(context, assetUri));
            System.out.println("sharemsg imgFileUri : "+ imgFileUri);
            // The MIME type is fixed to image/gif for every image shared.
            ShareToMessengerParams req = ShareToMessengerParams.newBuilder(imgFileUri, "image/gif").build();
            MessengerUtils.shareToMessenger(activity, FACEBOOK_REQUEST_CODE, req);

        }
    }

    public class FacebookVideoShare implements FacebookCallback<Sharer.Result> {

        private ShareDialog shareHub;

        private CallbackManager shareToken;

        public FacebookVideoShare(ShareDialog hub, CallbackManager token) {
            shareHub = hub;
            shareToken = token;
            // Registering ties this object's callback methods to the token. The activity's results
            // must be forwarded to the token for these methods to fire.
            shareHub.registerCallback(shareToken, this);
        }

        public CallbackManager shareVideo(final Activity activity, final String assetUri) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Uri videoUri = Uri.parse(ExpContentProvider.ContentUriHelper.buildUriString(context, assetUri));
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
                    ShareVideoContent shareVideoContent = new ShareVideoContent.Builder().setVideo(video).build();
                    shareHub.show(shareVideoContent);
                }
            };
            // The dialog is shown from the activity's UI thread; when called from another thread,
            // shareVideo returns without waiting for it.
            activity.runOnUiThread(runnable);

            // The caller receives the token so it can forward the activity results that drive the
            // callbacks below.
            return shareToken;
        }

        @Override
        public void onSuccess(Sharer.Result o) {

        }

        @Override
        public void onError(FacebookException s) {
        }

        @Override
        public void onCancel() {
        }
    }

    public static ShareManager getInstance() {
        return MainApp.getInstance().getComponent(ShareManager.class);
    }

    public ImageShare newImageShare() {
        return new ImageShare();
    }

    public FacebookVideoShare newVideoShare(ShareDialog hub) {
        // Each video sharer gets its own new CallbackManager.
        return new FacebookVideoShare(hub, CallbackManager.Factory.create());
    }

    public TextShare newTextShare() {
        return new TextShare();
    }

    @Override
    public void init(Context context) {
        this.context = context;

        // The SDK is initialised here, before any sharer can use it.
        FacebookSdk.sdkInitialize(context);
        shareHelper = new ThirdExpSendHelper();
    }
}
