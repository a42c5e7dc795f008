/*
 * Parcelable settings for a web ad view: size in dips, show type, display flags, colour strings,
 * alpha, a loading switch and an extras bundle. writeToParcel and the private Parcel constructor
 * are a matched pair. CREATOR lets Android rebuild an instance from a Parcel.
 */
package nativesdk.ad.adsdk.modules.webviewad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AdViewSettings implements Parcelable {

    /**
     * The 1x values are rectangle layouts and the 2x values are banner layouts. AvazuAdView maps
     * each to a type name. Only banner single, banner transparent and rectangle single get a fixed
     * HTML size.
     */
    public static final int TYPE_RECT_WALL = 10 ;
    public static final int TYPE_RECT_SINGLE = 11 ;
    public static final int TYPE_BANNER_WALL = 20 ;
    public static final int TYPE_BANNER_SINGLE = 21 ;
    public static final int TYPE_BANNER_TRANSPARENT = 22 ;


    /**
     * The requested view size in dips. AvazuAdView fits the HTML size inside it, keeping the
     * aspect ratio.
     */
    private int widthDip;
    private int heightDip;
    private int showType ;

    private int appCount;//显示几个应用
    /**
     * Each need flag adds a fixed height to the rectangle-single layout in AvazuAdView; for
     * example, the icon adds 80 dips.
     */
    private boolean needIcon;
    private boolean needTitle;
    private boolean needRating;
    private boolean needSize;
    private boolean needCat;
    private boolean needBtn;
    private boolean needInstalls;
    private boolean needReviewNum;
    /**
     * Colour strings. mainBackColor is parsed with Color.parseColor for the loading overlay and
     * falls back to white when empty or unparseable.
     */
    private String mainBackColor;
    private String blockBackColor;
    private String appTitleColor;
    private String buttonBackColor;
    private String buttonTextColor;
    private int alpha;

    /**
     * The loading overlay is shown only when this is true and the view's context is an Activity.
     */
    private boolean shouldShowLoading;

    private Bundle extras ;

    /**
     * Only size, type and the loading switch are set here. The other fields stay 0, false or null
     * until their setters run.
     */
    public AdViewSettings(int widthDip, int heightDip,int showType , boolean shouldShowLoading) {

        this.widthDip = widthDip;
        this.heightDip = heightDip;
        this.showType = showType ;
        this.shouldShowLoading = shouldShowLoading;

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and any positive int reads back
     * as true. Changing one order without the other scrambles every later field.
     */
    private AdViewSettings(Parcel in) {
        widthDip = in.readInt();
        heightDip = in.readInt();
        showType = in.readInt() ;
        appCount = in.readInt();
        alpha = in.readInt();
        shouldShowLoading = in.readInt() > 0;
        needIcon = in.readInt() > 0 ;
        needTitle = in.readInt() > 0;
        needRating = in.readInt() > 0;
        needCat = in.readInt() > 0;
        needSize = in.readInt() > 0;
        needBtn = in.readInt() > 0;
        needInstalls = in.readInt()>0;
        needReviewNum = in.readInt()>0;
        mainBackColor = in.readString();
        blockBackColor = in.readString();
        appTitleColor = in.readString();
        buttonBackColor = in.readString();
        buttonTextColor = in.readString() ;
        extras = in.readBundle();
    }


    /**
     * Required by Parcelable; it delegates to the private helpers at the end of the class.
     */
    public static final Creator<AdViewSettings> CREATOR = new Creator<AdViewSettings>() {
        @Override
        public AdViewSettings createFromParcel(Parcel in) {
            return settingsFromParcel(in);
        }

        @Override
        public AdViewSettings[] newArray(int size) {
            return settingsArray(size);
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * The number of apps in the rectangle-single layout; AvazuAdView allows 97 dips of HTML width
     * per app.
     */
    public int getAppCount() {
        return appCount;
    }

    public String getAppTitleColor() {
        return appTitleColor;
    }

    public String getBlockBackColor() {
        return blockBackColor;
    }

    public String getButtonBackColor() {
        return buttonBackColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getHeightDip() {
        return heightDip;
    }

    public String getMainBackColor() {
        return mainBackColor;
    }

    /**
     * Expected to be one of the TYPE_ constants. Any other value gives a full-size web view and an
     * empty type name.
     */
    public int getShowType() {
        return showType;
    }

    public int getWidthDip() {
        return widthDip;
    }

    public boolean isNeedBtn() {
        return needBtn;
    }

    public boolean isNeedCat() {
        return needCat;
    }

    public boolean isNeedIcon() {
        return needIcon;
    }

    public boolean isNeedInstalls() {
        return needInstalls;
    }

    public boolean isNeedRating() {
        return needRating;
    }

    public boolean isNeedReviewNum() {
        return needReviewNum;
    }

    public boolean isNeedSize() {
        return needSize;
    }

    public boolean isNeedTitle() {
        return needTitle;
    }

    public boolean isShouldShowLoading() {
        return shouldShowLoading;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public void setAppTitleColor(String appTitleColor) {
        this.appTitleColor = appTitleColor;
    }

    public void setBlockBackColor(String blockBackColor) {
        this.blockBackColor = blockBackColor;
    }

    public void setButtonBackColor(String buttonBackColor) {
        this.buttonBackColor = buttonBackColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setMainBackColor(String mainBackColor) {
        this.mainBackColor = mainBackColor;
    }

    public void setNeedBtn(boolean needBtn) {
        this.needBtn = needBtn;
    }

    public void setNeedCat(boolean needCat) {
        this.needCat = needCat;
    }

    public void setNeedIcon(boolean needIcon) {
        this.needIcon = needIcon;
    }

    public void setNeedInstalls(boolean needInstalls) {
        this.needInstalls = needInstalls;
    }

    public void setNeedRating(boolean needRating) {
        this.needRating = needRating;
    }

    public void setNeedReviewNum(boolean needReviewNum) {
        this.needReviewNum = needReviewNum;
    }

    public void setNeedSize(boolean needSize) {
        this.needSize = needSize;
    }

    public void setNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
    }

    /**
     * Booleans are written as 1 or 0. Null strings and a null bundle survive the round trip as
     * null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(widthDip);
        out.writeInt(heightDip);
        out.writeInt(showType);
        out.writeInt(appCount);
        out.writeInt(alpha);
        out.writeInt(shouldShowLoading?1:0);
        out.writeInt(needIcon?1:0);
        out.writeInt(needTitle?1:0);
        out.writeInt(needRating?1:0);
        out.writeInt(needCat ?1:0);
        out.writeInt(needSize?1:0);
        out.writeInt(needBtn?1:0);
        out.writeInt(needInstalls?1:0);
        out.writeInt(needReviewNum?1:0);
        out.writeString(mainBackColor);
        out.writeString(blockBackColor);
        out.writeString(appTitleColor);
        out.writeString(buttonBackColor);
        out.writeString(buttonTextColor);
        out.writeBundle(extras);

    }


    /**
     * Lets CREATOR reach the private Parcel constructor.
     */
    private static AdViewSettings settingsFromParcel(Parcel in) {
        return new AdViewSettings(in);
    }

    private static AdViewSettings[] settingsArray(int size) {
        return new AdViewSettings[size];
    }
}
