package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.ShareActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThirdExpSendHelper {
    static final Logger LOG = LoggerFactory.getLogger("ThirdExpSendHelper");

    public static final String WEBCHAT_PACKNAME = "com.tencent.mm";
    public static final String LINE_PACKNAME = "jp.naver.line.android";
    public static final String FACEBOOK_PACKNAME = "com.facebook.katana";
    public static final String FACEBOOK_MESSAGE_PACKNAME = "com.facebook.orca";
    public static final String TWITTER_PACKNAME = "com.twitter.android";
    public static final String QQ_PACKNAME = "com.tencent.mobileqq";
    public static final String WHATSAPP_PACKNAME = "com.whatsapp";
    public static final String MMS_PACKNAME = "com.android.mms";

    /**
     * Thumbnails sent to WeChat are scaled to this many pixels on each side.
     */
    private static final int THUMB_SIZE = 150;

    private Resources resources;
    private PackageManager packageManager;
    /**
     * Created by the first sendToWeChat call; both direct WeChat senders return false while it is
     * null.
     */
    private IWXAPI chatSender;

    private final String wechatAppId = "YOUR_WECHAT_APP_ID";

    public ThirdExpSendHelper() {
    }

    /**
     * Appends the current time in milliseconds to the prefix, or uses the time alone for an empty
     * prefix; two calls within the same millisecond give the same name.
     */
    private String createUniqueName(String str) {

        if (TextUtils.isEmpty(str))
            return String.valueOf(System.currentTimeMillis());

        return str + System.currentTimeMillis();
    }

    public static boolean isOtherPackage(String pkg) {
        // True for any package other than Facebook and WhatsApp, null included.
        return !FACEBOOK_PACKNAME.equals(pkg) && !WHATSAPP_PACKNAME.equals(pkg);
    }

    public static void showSendError(Context context) {
        Toast.makeText(context, R.string.send_pic_error_tip, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Builds an ACTION_SEND chooser limited to pkgName. A path ending in .mp4 is typed as video
     * and any other path as image, and the file is passed as a content URI built from the path.
     * NEW_TASK lets it start from a context that is not an activity. Exceptions reach the caller,
     * and each caller shows the error toast.
     */
    private void sendToPackage(Context context, String imgPath, String pkgName)
            throws Exception {
        try {
            LOG.debug("send img:" + imgPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(pkgName);
            shareIntent.setType(imgPath.endsWith(".mp4") ? "video/*" : "image/*");
            String uriStr = ExpContentProvider.ContentUriHelper.buildUriString(context, imgPath);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SwiftIME");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriStr));
            Intent chooser = Intent.createChooser(shareIntent, "");
            chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the file as a WeChat image to a chat session, with the app icon scaled to THUMB_SIZE
     * as the thumbnail. It returns the result of sendReq, or false for an empty path, a missing
     * sender or any exception.
     */
    private boolean sendWeChatImage(String path) {
        if (TextUtils.isEmpty(path) || chatSender == null)
            return false;
        boolean isWeChatSent = false;
        try {
            WXImageObject chatImageData = new WXImageObject();
            chatImageData.setImagePath(path);

            WXMediaMessage chatMessage = new WXMediaMessage();
            chatMessage.mediaObject = chatImageData;
            chatMessage.description = "";
            // The full-size icon is recycled once scaled, since only the scaled copy is compressed
            // into thumbData.
            Bitmap thumbBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
            Bitmap bmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
            thumbBitmap.recycle();
            chatMessage.thumbData = BroadcastUtils.compressBitmap(bmp);

            SendMessageToWX.Req builder = new SendMessageToWX.Req();
            builder.transaction = createUniqueName("img");
            builder.message = chatMessage;
            builder.scene = SendMessageToWX.Req.WXSceneSession;

            isWeChatSent = chatSender.sendReq(builder);
        } catch (Exception ex) {
            LOG.debug("send error:" + ex.toString());
        }

        return isWeChatSent;
    }

    /**
     * Sends the file as a WeChat emoji with the same icon thumbnail; no scene is set on the
     * request. It returns the result of sendReq, or false for an empty path, a missing sender or
     * any exception.
     */
    private boolean sendWeChatEmoji(String path) {
        if (chatSender == null || TextUtils.isEmpty(path)) {
            return false;
        }
        boolean success = false;
        try {

            WXEmojiObject chatEmotionObject = new WXEmojiObject();
            chatEmotionObject.emojiPath = path;
            WXMediaMessage chatMessage = new WXMediaMessage(chatEmotionObject);
            chatMessage.title = "Emoji Expression";
            chatMessage.description = "";
            Bitmap thumbBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
            Bitmap bmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
            thumbBitmap.recycle();
            chatMessage.thumbData = BroadcastUtils.compressBitmap(bmp);
            thumbBitmap.recycle();

            SendMessageToWX.Req builder = new SendMessageToWX.Req();//做为发送消息请求的构造器;
            builder.message = chatMessage;//设置要发送的emoji状态,这里前面我们已经构造好了chatMessage,这里直接用;
            builder.transaction = createUniqueName("emoji");//设置请求id，以识别请求;


            success = chatSender.sendReq(builder);//发送emoji状态到微信，即发送消息请求,返回值boolean类型,表示发送是否成功.

        } catch (Exception ex) {
            LOG.debug("send error:" + ex.toString());
        }

        return success;
    }

    /**
     * Must be called before hasImageShareTarget or any WeChat send, since these read the stored
     * PackageManager and Resources.
     */
    public void init(Context context) {
        resources = context.getResources();
        packageManager = context.getPackageManager();
        ShareManager.getInstance();
    }

    public void sendExpression(Context context, ExpressionItem expItem, EditorInfo editor, ShareCallback callback) {
        if (context == null || expItem == null || editor == null || callback == null) {
            return;
        }

        String fullPath = expItem.getPath();
        String pkgname = editor.packageName;
        if (FACEBOOK_PACKNAME.equals(pkgname)) {
            String cropPath = ImageDownloader.Scheme.FILE.crop(fullPath);
            // type 7: animated expression, shared as video
            if (expItem.getType() == 7) {
                // Video sharing needs a network; without one, only the error toast is shown.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showSendError(context);
                } else {
                    sendVideoToShare(context, cropPath);
                }
            } else {
                sendToFacebook(context, cropPath);
            }
        } else if (FACEBOOK_MESSAGE_PACKNAME.equals(pkgname)) {
            sendToMessenger(context, expItem.getPath());
        } else if (ThirdExpSendHelper.WHATSAPP_PACKNAME.equals(pkgname)) {
            try {
                String cropPath = ImageDownloader.Scheme.FILE.crop(fullPath);
                sendToWhatsapp(context, cropPath);
            } catch (Exception e) {
                LOG.debug("2 send img to whatsapp err:" + e.toString());
            }
        } else if (LINE_PACKNAME.equals(pkgname)) {
            String cropPath = ImageDownloader.Scheme.FILE.crop(fullPath);
            sendToLine(context, cropPath);
        } else if (TWITTER_PACKNAME.equals(pkgname)) {
            String cropPath = ImageDownloader.Scheme.FILE.crop(fullPath);
            sendToTwitter(context, cropPath);
        } else if (QQ_PACKNAME.equals(pkgname)) {
            // The item hint becomes the text sent along with the QQ image.
            String title = expItem.getHint();
            sendToQQ(context, title, fullPath);
        } else if (WEBCHAT_PACKNAME.equals(pkgname)) {
            sendToWeChat(context, fullPath, expItem.getType(), callback);
        } else {
            shareImageTo(context, expItem.getPath(), pkgname);
        }
    }

    public void sendToWhatsapp(Context context, String path) {
        try {
            sendToPackage(context, path, ThirdExpSendHelper.WHATSAPP_PACKNAME);
        } catch (Exception e) {
            LOG.debug("send img to whatsapp err:" + e.toString());
            showSendError(context);
        }
    }

    /**
     * Creates and registers the SDK client on first use, then reads the installed WeChat version
     * code to choose a route. Type 3 tries a direct emoji send only when the version is below 520,
     * so version 600 with type 3 skips sendWeChatEmoji and calls the callback at once.
     */
    public void sendToWeChat(Context context, String fullPath, int expItemType, ShareCallback callback) {
        if (this.chatSender == null) {
            this.chatSender = WXAPIFactory.createWXAPI(context, wechatAppId, false);
            this.chatSender.registerApp(wechatAppId);
        }
        int version = AppUtils.getVersionCode(context, WEBCHAT_PACKNAME);
        String newPath = ImageDownloader.Scheme.FILE.crop(fullPath);
        // type 3: emoji expression, sent directly on older WeChat versions
        if (expItemType == 3) {
            if (version < 520 && sendWeChatEmoji(newPath)) {
                LOG.debug("success send " + newPath);
                return;
            }
            callback.onShareFile(newPath);
        } else {
            // At version 440 or above, the image goes through the callback with no SDK call.
            if (version >= 440) {
                callback.onShareFile(newPath);
                LOG.debug("weichat=1 send pic=" + newPath);
            } else {
                LOG.debug("weichat=2 send pic=" + newPath);
                // When this direct send returns false, the file goes to the callback instead.
                if (sendWeChatImage(newPath)) {
                    LOG.debug("send success:" + newPath);
                    return;
                }
                callback.onShareFile(newPath);
            }
        }
    }


    public void shareImageTo(Context context, String imagePath, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName) && hasImageShareTarget(packageName)) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                if (!TextUtils.isEmpty(packageName)) {
                    share.setPackage(packageName);
                }
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "Share");
                share.putExtra(Intent.EXTRA_STREAM, ExpContentProvider.buildContentUri(Uri.parse(imagePath).getPath()));
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(share);
                return;
            }
        } catch (Exception ex) {
            // falls through to the error toast
        }
        showSendError(context);
    }

    /**
     * Returns true once the share intent has been started. It returns false after showing the
     * toast for a null context, an empty path, no matching QQ target or a failed start. The toasts
     * use the application instance, so they can be shown even when context is null.
     */
    public boolean sendToQQ(Context context, String title, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            showSendError(MainApp.getInstance());
            return false;
        }
        if (!hasImageShareTarget(QQ_PACKNAME)) {
            showSendError(MainApp.getInstance());
            return false;
        }
        boolean isQQSent = false;
        try {
            Intent share = new Intent();
            share.setPackage(QQ_PACKNAME);
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_TEXT, title == null ? "" : title);
            share.putExtra(Intent.EXTRA_STREAM, ExpContentProvider.buildContentUri(Uri.parse(filePath).getPath()));
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(share);
            LOG.debug("qq send pic=" + filePath);
            isQQSent = true;
        } catch (Exception ex) {
            showSendError(MainApp.getInstance());
            isQQSent = false;
        }
        return isQQSent;
    }

    /**
     * Wraps the file's content URI, and a type chosen by the .mp4 suffix, in Messenger share
     * params, then sends ACTION_SEND to the Messenger package. Any exception is logged and shown
     * as the toast.
     */
    public void sendToMessenger(Context context, String path) {
        if (context == null || path == null) {
            LOG.debug("send img to messager err : param is null");
        }

        try {
            String type = path.endsWith(".mp4") ? "video/*" : "image/*";
            ShareToMessengerParams request = ShareToMessengerParams
                    .newBuilder(ExpContentProvider.buildContentUri(Uri.parse(path).getPath()), type)
                    .build();
            context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(MessengerUtils.PACKAGE_NAME)
                    .setType(request.mimeType).putExtra(Intent.EXTRA_STREAM, request.uri)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LOG.debug("send img to messager err :" + e.toString());
            showSendError(context);
        }
    }

    /**
     * Lists the activities that accept image ACTION_SEND and matches if the lowercased package
     * name or activity name contains name, so "qq" would match any package containing "qq". No
     * activities, or no match, gives false.
     */
    public boolean hasImageShareTarget(String name) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        List<ResolveInfo> list = packageManager.queryIntentActivities(share, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo ri : list) {
                if (ri.activityInfo.packageName.toLowerCase().contains(name)
                        || ri.activityInfo.name.toLowerCase().contains(name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void sendToFacebook(Context context, String path) {
        try {
            sendToPackage(context, path, ThirdExpSendHelper.FACEBOOK_PACKNAME);
        } catch (Exception e) {
            LOG.debug("send img to facebook err:" + e.toString());
            showSendError(context);
        }
    }

    //发送facebook video
    public void sendVideoToShare(Context context, String path) {
        // Passes the path to ShareActivity.start; only an exception from that call shows the
        // toast.
        try {
            LOG.debug("send video to mp4:" + path);
            ShareActivity.start(context, path);
        } catch (Exception e) {
            LOG.debug("send img to facebook err:" + e.toString());
            showSendError(context);
        }
    }

    public void sendToLine(Context context, String path) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("line://msg/image/");
            sb.append(path);
            Intent intent = new Intent();
            intent.setData(Uri.parse(sb.toString()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            LOG.debug("send img to facebook err:" + e.toString());
            showSendError(context);
        }
    }

    public void sendToTwitter(Context context, String path) {
        // Uses the same chooser route as Facebook and WhatsApp, limited to the Twitter package.
        try {
            sendToPackage(context, path, TWITTER_PACKNAME);
        } catch (Exception e) {
            LOG.debug("send img to twitter err:" + e.toString());
            showSendError(context);
        }
    }
}
