/*
 * Holds the settings for one ad request (account ids, slot size, screen, playback, permission and
 * MRAID flags) as public mutable fields, most of the flags being "0"/"1" strings. Callers fill it
 * through a constructor or the grouped setters such as major and movie, and passCheck then decides
 * whether the identity and size fields hold usable values. Being Parcelable, it can move between
 * Android components; writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and toString prints the same groups for logging.
 */
package com.velviria.man.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields start at defaults, and the -1 or empty-string defaults of the ten identity and size
 * fields make passCheck return false until those fields are assigned.
 */
public class AdData implements Parcelable {
    public String apiMode = "";
    public String id = "";
    /**
     * publisher, media and section use -1 for an unset value, and passCheck accepts only values
     * greater than 0.
     */
    public int publisher = -1;
    public int media = -1;
    public int section = -1;
    /**
     * passCheck needs both dimensions above 10, so the default -1 fails, 10 fails and 11 passes.
     */
    public int adAreaWidth = -1;
    public int adAreaHeight = -1;
    public String appId = "";
    public String appName = "";
    public String storeUrl = "";
    public int userAgeLevel = -1;
    public String requestId = "";
    /**
     * Reported by isReadPhone and set either by the twelve-argument constructor's isPermission
     * argument or by the isPermission(String) method.
     */
    public String readPhone = "1";
    public String requestmode = "real";
    public String popup = "0";
    public String isInLayout = "0";
    public String isCloseShow = "-1";
    public String isFloatingBanner = "0";
    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel holds "ad_plus" here
     * whatever the sender had set.
     */
    public String serverType = "ad_plus";
    public String vCode = "";
    public String vCategory = "";
    public String keyword = "";
    public String external = "";
    public String defaultBackgroundColor = "#000000";
    public String popupBackgroundColor = "#88000000";
    public String autoPlay = "1";
    public String autoReplay = "0";
    public String clickFullArea = "0";
    public String muted = "1";
    public String soundBtnShow = "1";
    public String clickBtnShow = "1";
    public String skipBtnShow = "1";
    public String isSkipForScript = "1";
    /**
     * Read and written through getSkipOffsetForScript and setSkipOffsetForScript rather than a
     * getter named after the field.
     */
    public int skipOffset = 15;
    public int durationForScript = 30;
    public String elementMode = "OVERLAY";

    public String sdkType = "base";
    /**
     * Controls what isNativeAssetModule() returns: the stored native asset flag is reported only
     * while this is "1".
     */
    public String apiModule = "0";
    public String isNativeAssetModule = "0";
    public String downloadMode = "0";

    public String sms = "0";
    public String tel = "0";
    public String calendar = "0";
    public String storePicture = "0";
    public String inlineVideo = "1";

    /**
     * Leaves every field at its default, so passCheck returns false until major or the setters
     * fill in the identity and size fields.
     */
    public AdData() {
    }

    /**
     * Arguments map onto differently named fields: adSlotId goes to section, googlePlayAppID to
     * appId, appBundleId to appName and isPermission to readPhone, and width and height come last
     * in the argument list.
     */
    public AdData(String adId, String adRequestApiMode, int publisherId,
                  int mediaId, int adSlotId, String appStoreUrl,
                  String googlePlayAppID, String appBundleId, int userAge, String isPermission, int width, int height) {
        this.id = adId;
        this.apiMode = adRequestApiMode;
        this.publisher = publisherId;
        this.media = mediaId;
        this.section = adSlotId;
        this.storeUrl = appStoreUrl;
        this.appId = googlePlayAppID;
        this.appName = appBundleId;
        this.adAreaWidth = width;
        this.adAreaHeight = height;
        this.userAgeLevel = userAge;
        this.readPhone = isPermission;
    }

    /**
     * Assigns exactly the ten fields that passCheck examines and leaves userAgeLevel, readPhone
     * and all display flags unchanged, so calling it with valid values is enough to make passCheck
     * succeed.
     */
    public void major(String id, String apiMode, int publisher, int media, int section, String storeUrl, String appId, String appName, int adAreaWidth, int adAreaHeight) {
        this.id = id;
        this.apiMode = apiMode;
        this.publisher = publisher;
        this.media = media;
        this.section = section;
        this.storeUrl = storeUrl;
        this.appId = appId;
        this.appName = appName;
        this.adAreaWidth = adAreaWidth;
        this.adAreaHeight = adAreaHeight;
    }

    /**
     * Returns true only when all ten identity and size fields are usable. For example, id "a",
     * apiMode "b", publisher 1, media 2, section 3, non-empty store URL, app id and name, and a
     * 320 by 50 area passes, while the same values with height 10 fail.
     */
    public boolean passCheck() {
        // The string fields are compared with the empty literal, so any non-empty text passes and
        // no format or URL check is made here.
        return !"".equals(this.id)
                && !"".equals(apiMode)
                && publisher > 0
                && media > 0
                && section > 0
                && !"".equals(storeUrl)
                && !"".equals(appId)
                && !"".equals(appName)
                && adAreaWidth > 10
                && adAreaHeight > 10;
    }

    public String getId() {
        return id;
    }

    public String getApiMode() {
        return apiMode;
    }

    public int getPublisher() {
        return publisher;
    }

    public int getMedia() {
        return media;
    }

    public int getSection() {
        return section;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAdAreaWidth(int width) {
        this.adAreaWidth = width;
    }

    public void setAdAreaHeight(int height) {
        this.adAreaHeight = height;
    }

    public int getAdAreaWidth() {
        return adAreaWidth;
    }

    public int getAdAreaHeight() {
        return adAreaHeight;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The category is the first argument and the code the second, the reverse of the order in
     * which vCode and vCategory are declared.
     */
    public void setCateContent(String videoCategory, String videoCode) {
        this.vCategory = videoCategory;
        this.vCode = videoCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getUserAgeLevel() {
        return userAgeLevel;
    }

    public void setUserAgeLevel(int age) {
        this.userAgeLevel = age;
    }

    /**
     * Despite its name this is a setter: it stores the given string in readPhone and returns
     * nothing.
     */
    public void isPermission(String isPerm) {
        this.readPhone = isPerm;
    }

    /**
     * Returns the string flag itself, not a boolean, so callers compare it with "1" or "0".
     */
    public String isReadPhone() {
        return readPhone;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    /**
     * Returns the popup flag string, with "0" as the default.
     */
    public String isPopup() {
        return popup;
    }

    public void setRequestmode(String value) {
        this.requestmode = value;
    }

    public String getRequestmode() {
        return requestmode;
    }

    public String getvCategory() {
        return vCategory;
    }

    public void setvCategory(String vCategory) {
        this.vCategory = vCategory;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String getIsInLayout() {
        return isInLayout;
    }


    public void setIsInLayout(String isInLayout) {
        this.isInLayout = isInLayout;
    }

    public String getIsCloseShow() {
        return isCloseShow;
    }

    public void setIsCloseShow(String isCloseShow) {
        this.isCloseShow = isCloseShow;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(String defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
    }

    public String getPopupBackgroundColor() {
        return popupBackgroundColor;
    }

    public void setPopupBackgroundColor(String popupBackgroundColor) {
        this.popupBackgroundColor = popupBackgroundColor;
    }

    public String getIsFloatingBanner(){
        return isFloatingBanner;
    }
    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getApiModule() {
        return apiModule;
    }

    /**
     * Sets the API module and the native asset flag together; the flag only takes effect through
     * isNativeAssetModule() when the module is "1".
     */
    public void setApiModule(String apiModule,String nativeAssetModule) {
        this.apiModule = apiModule;
        this.isNativeAssetModule= nativeAssetModule;
    }

    /**
     * Updates the seven playback switches in one call; isSkipForScript, skipOffset,
     * durationForScript and elementMode are not touched here and have their own setters or stay at
     * their defaults.
     */
    public void movie(String autoPlay, String autoReplay, String clickFullArea, String muted, String soundBtnShow, String clickBtnShow, String skipBtnShow) {
        this.autoPlay = autoPlay;
        this.autoReplay = autoReplay;
        this.clickFullArea = clickFullArea;
        this.muted = muted;
        this.soundBtnShow = soundBtnShow;
        this.clickBtnShow = clickBtnShow;
        this.skipBtnShow = skipBtnShow;

    }

    public String getAutoPlay() {
        return autoPlay;
    }

    public String getAutoReplay() {
        return autoReplay;
    }

    public String getClickFullArea() {
        return clickFullArea;
    }

    public String getMuted() {
        return muted;
    }

    public String getSoundBtnShow() {
        return soundBtnShow;
    }

    public String getClickBtnShow() {
        return clickBtnShow;
    }

    public String getSkipBtnShow() {
        return skipBtnShow;
    }


    public String getElementMode() {
        return elementMode;
    }


    public String getSms() {
        return sms;
    }

    public String getTel() {
        return tel;
    }

    public String getCalendar() {
        return calendar;
    }

    public String getStorePicture() {
        return storePicture;
    }

    public String getInlineVideo() {
        return inlineVideo;
    }


    /**
     * Returns 0 because the parcel holds only strings and ints and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 43 values in a fixed sequence that the Parcel constructor reads back one for one;
     * adding, removing or reordering a field here without the same change there shifts every later
     * value into the wrong field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(apiMode);
        out.writeInt(publisher);
        out.writeInt(media);
        out.writeInt(section);
        out.writeString(storeUrl);
        out.writeString(appId);
        out.writeString(appName);
        out.writeInt(adAreaWidth);
        out.writeInt(adAreaHeight);
        out.writeInt(userAgeLevel);
        out.writeString(readPhone);
        out.writeString(popup);
        out.writeString(isInLayout);
        out.writeString(isCloseShow);
        out.writeString(isFloatingBanner);
        out.writeString(defaultBackgroundColor);
        out.writeString(popupBackgroundColor);
        out.writeString(vCode);
        out.writeString(vCategory);
        out.writeString(keyword);
        out.writeString(external);
        out.writeString(autoPlay);
        out.writeString(autoReplay);
        out.writeString(clickFullArea);
        out.writeString(muted);
        out.writeString(soundBtnShow);
        out.writeString(clickBtnShow);
        out.writeString(skipBtnShow);
        out.writeString(isSkipForScript);
        // The two script timing values are ints, so the reader must use readInt at the same
        // positions or the following strings are misread.
        out.writeInt(skipOffset);
        out.writeInt(durationForScript);
        out.writeString(elementMode);

        out.writeString(sdkType);
        out.writeString(apiModule);
        out.writeString(isNativeAssetModule);
        out.writeString(downloadMode);

        out.writeString(sms);
        out.writeString(tel);
        out.writeString(calendar);
        out.writeString(storePicture);
        out.writeString(inlineVideo);

        // requestmode is written last, after the MRAID flags, and the Parcel constructor reads it
        // last as well.
        out.writeString(requestmode);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds the object
     * from a Parcel, so it must keep that name and stay static.
     */
    public static final Creator<AdData> CREATOR
            = new Creator<AdData>() {
        public AdData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the values in writeToParcel
            // order.
            return new AdData(in);
        }

        // The returned array has the requested length with every slot null; Android fills it when
        // it unparcels arrays.
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    /**
     * Field initialisers run before this body, so each parceled field is then overwritten by the
     * stream while serverType, which is never parceled, keeps its "ad_plus" default.
     */
    public AdData(Parcel in) {
        id = in.readString();
        apiMode = in.readString();
        publisher = in.readInt();
        media = in.readInt();
        section = in.readInt();
        storeUrl = in.readString();
        appId = in.readString();
        appName = in.readString();
        // Width and height are read right after appName, matching the writer, before userAgeLevel.
        adAreaWidth = in.readInt();
        adAreaHeight = in.readInt();
        userAgeLevel = in.readInt();
        readPhone = in.readString();
        popup = in.readString();
        isInLayout = in.readString();
        isCloseShow = in.readString();
        isFloatingBanner = in.readString();
        defaultBackgroundColor = in.readString();
        popupBackgroundColor = in.readString();
        vCode = in.readString();
        vCategory = in.readString();
        keyword = in.readString();
        external = in.readString();
        autoPlay = in.readString();
        autoReplay = in.readString();
        clickFullArea = in.readString();
        muted = in.readString();
        soundBtnShow = in.readString();
        clickBtnShow = in.readString();
        skipBtnShow = in.readString();
        isSkipForScript = in.readString();
        skipOffset = in.readInt();
        durationForScript = in.readInt();
        elementMode = in.readString();
        sdkType = in.readString();
        apiModule = in.readString();

        isNativeAssetModule = in.readString();
        downloadMode = in.readString();

        sms = in.readString();
        tel = in.readString();
        calendar = in.readString();
        storePicture = in.readString();
        inlineVideo = in.readString();
        requestmode = in.readString();

    }

    @Override
    public String toString() {
        // Builds an indented, brace-grouped text dump whose groups (screen, major, movie,
        // permission, url, mraid) mirror the grouped setters; it is meant for reading, not for
        // parsing back.
        StringBuilder Data = new StringBuilder("adData = {\n");
        Data.append("   sdkType : ").append(sdkType).append("\n");
        // serverType appears in the dump even though it is not carried through the parcel.
        Data.append("   serverType : ").append(serverType).append("\n");

        Data.append("   apiModule : ").append(apiModule).append("\n");
        Data.append("   isNativeAssetModule : ").append(isNativeAssetModule).append("\n");
        Data.append("   downloadMode : ").append(downloadMode).append("\n");


        Data.append("   id : ").append(id).append("\n");
        Data.append("   apiMode : ").append(apiMode).append("\n");
        Data.append("   requestmode : ").append(requestmode).append("\n");

        Data.append("   userAgeLevel : ").append(userAgeLevel).append("\n");

        Data.append("   screen : {\n");
        Data.append("     isPopup : ").append(popup).append("\n");
        Data.append("     isInLayout : ").append(isInLayout).append("\n");
        Data.append("     isCloseShow : ").append(isCloseShow).append("\n");
        Data.append("     isFloatingBanner : ").append(isFloatingBanner).append("\n");
        Data.append("     defaultBackgroundColor : ").append(defaultBackgroundColor).append("\n");
        Data.append("     popupBackgroundColor : ").append(popupBackgroundColor).append("\n");

        Data.append("   }\n   major : {\n");
        Data.append("       publisher : ").append(publisher).append("\n");
        Data.append("       media : ").append(media).append("\n");
        Data.append("       section : ").append(section).append("\n");
        Data.append("       storeUrl : ").append(storeUrl).append("\n");
        Data.append("       appId : ").append(appId).append("\n");
        Data.append("       appName : ").append(appName).append("\n");
        Data.append("       adAreaWidth : ").append(adAreaWidth).append("\n");
        Data.append("       adAreaHeight : ").append(adAreaHeight).append("\n");

        Data.append("   }\n   movie : {\n");
        Data.append("       autoPlay : ").append(autoPlay).append("\n");
        Data.append("       autoReplay : ").append(autoReplay).append("\n");
        Data.append("       clickFullArea : ").append(clickFullArea).append("\n");
        Data.append("       muted : ").append(muted).append("\n");
        Data.append("       soundBtnShow : ").append(soundBtnShow).append("\n");
        Data.append("       clickBtnShow : ").append(clickBtnShow).append("\n");

        // The script skip values are printed inside the movie group, between clickBtnShow and
        // skipBtnShow.
        Data.append("       isSkipForScript : ").append(isSkipForScript).append("\n");
        Data.append("       skipOffset : ").append(skipOffset).append("\n");
        Data.append("       durationForScript : ").append(durationForScript).append("\n");

        Data.append("       skipBtnShow : ").append(skipBtnShow).append("\n");
        Data.append("       elementMode : ").append(elementMode).append("\n");

        Data.append("   }\n   permission : {\n");
        Data.append("       isReadPhone : ").append(readPhone).append("\n");

        Data.append("   }\n   url : {\n");
        Data.append("       vCode : ").append(vCode).append("\n");
        Data.append("       vCategory : ").append(vCategory).append("\n");
        Data.append("       keyword : ").append(keyword).append("\n");
        Data.append("       external : ").append(external).append("\n");

        Data.append("   }\n   mraid : {\n");
        Data.append("       sms : ").append(sms).append("\n");
        Data.append("       tel : ").append(tel).append("\n");
        Data.append("       calendar : ").append(calendar).append("\n");
        Data.append("       storePicture : ").append(storePicture).append("\n");
        Data.append("       inlineVideo : ").append(inlineVideo).append("\n");

        Data.append("   }}");
        return Data.toString();
    }



    /**
     * Returns the raw download mode string, "0" unless setDownloadMode or a parcel changed it.
     */
    public String getDownloadMode() {
        return this.downloadMode;
    }

    // The native asset module value only applies when the API module is "1".
    public String isNativeAssetModule() {
        // After setApiModule("0", "1") this returns "0"; after setApiModule("1", "1") it returns
        // "1".
        return "1".equals(apiModule)?isNativeAssetModule:"0";
    }

    public void setDownloadMode(String downloadMode) {
        this.downloadMode = downloadMode;
    }


    /**
     * Defaults to "ad_plus" and is reset to that after a Parcel round trip.
     */
    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getIsSkipForScript() {
        return isSkipForScript;
    }

    public void setIsSkipForScript(String isSkipForScript) {
        this.isSkipForScript = isSkipForScript;
    }

    /**
     * Reads skipOffset, whose default is 15, and the matching setter writes that same field.
     */
    public int getSkipOffsetForScript() {
        return skipOffset;
    }

    public void setSkipOffsetForScript(int skipOffsetForScript) {
        this.skipOffset = skipOffsetForScript;
    }

    /**
     * Defaults to 30, and the value survives a Parcel round trip as an int.
     */
    public int getDurationForScript() {
        return durationForScript;
    }

    public void setDurationForScript(int durationForScript) {
        this.durationForScript = durationForScript;
    }
}
