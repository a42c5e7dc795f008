/*
 * Holds one ad's fields as strings, filled either from a fetched network ad or one field at a time
 * from a database row. Its ordering ranks ads by payout, so sorting a list puts the highest payout
 * first.
 */
package nativesdk.ad.adsdkcore.database;

import android.text.TextUtils;

import java.math.BigDecimal;

import nativesdk.ad.adsdk.common.network.data.FetchAdResult;

public class AdInfo implements Comparable<AdInfo> {

    public String campaignid;
    public String payout;
    public String pkgname;
    public String title;
    public String description;
    public String clkurl;
    public String icon;
    public String appcategory;
    public String apprating;
    public String appreviewnum;
    public String appinstalls;

    /**
     * Copies each field of the fetched ad one to one, with no check or conversion.
     */
    public AdInfo(FetchAdResult.Ad ad) {

        this.campaignid = ad.campaignID;
        this.payout = ad.payOut;
        this.pkgname = ad.packageName;
        this.title = ad.title;
        this.description = ad.description;
        this.clkurl = ad.clickURL;
        this.icon = ad.icon;
        this.appcategory = ad.appCategory;
        this.apprating = ad.appRating;
        this.appreviewnum = ad.appReviewNum;
        this.appinstalls = ad.appInstalls;

    }

    public AdInfo() {
    }

    /**
     * Compares the other ad's payout against this one's, which reverses the natural order. For
     * payouts 3 and 5, comparing the 3 gives a positive result, so sorting puts 5 before 3. A null
     * argument returns -1, which places this ad first.
     */
    @Override
    public int compareTo(AdInfo adInfo) {
        int thisInt = 0;
        if(adInfo == null){
            thisInt = -1;
        }else{
            BigDecimal thisPayout = getMoney(payout);
            BigDecimal otherPayout = getMoney(adInfo.payout);
            thisInt = otherPayout.compareTo(thisPayout);

        }
        return thisInt;
    }

    /**
     * A null or empty string counts as zero. Otherwise the final character is dropped and the rest
     * is parsed, so "12.50" becomes 12.5. A remainder that does not parse, including the empty
     * remainder of a one-character string, makes BigDecimal throw NumberFormatException.
     */
    private BigDecimal getMoney(String str){
        if(TextUtils.isEmpty(str)){
            return BigDecimal.ZERO;
        }else{
            str = str.substring(0, str.length()-1);
            return new BigDecimal(str);
        }
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "campaignid='" + campaignid + '\'' +
                ", payout='" + payout + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", clkurl='" + clkurl + '\'' +
                ", icon='" + icon + '\'' +
                ", appcategory='" + appcategory + '\'' +
                ", apprating='" + apprating + '\'' +
                ", appreviewnum='" + appreviewnum + '\'' +
                ", appinstalls='" + appinstalls + '\'' +
                '}';
    }
}
