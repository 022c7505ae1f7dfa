/*
 * Holds SDK version details and the string codes for ad API kinds, server modes and flags, and
 * builds a one-line diagnostic summary. showVersion clears the MzLog transcript, gathers the app's
 * label and package name, the ad's ids and its API kind, then writes the space-joined line through
 * MzLog.e and MzLog.logView.
 */
package com.velviria.man;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velviria.common.MzLog;
import com.velviria.man.data.AdData;

import java.util.ArrayList;

public class AdConfig {
    public static final String SDK_VERSION = "3.0.0";
    public static final String SDK_RELEASEDATE = "202507221114";
    public static final String SDK_MINSDK = "21"; // minimum Android API level
    public static final String SDK_TARTGETSDK = "35"; // target Android API level

    /**
     * Ad API kinds; showVersion maps 1 to 4 onto the letters B, I, E and M, and any other value
     * leaves NONE.
     */
    public static final String API_BANNER = "1";
    public static final String API_INTER = "2";
    public static final String API_ENDING = "3";
    public static final String API_MOVIE = "4";

    public static final String API_SSP = "ssp";
    public static final String API_BASE = "base";

    public static final String TYPE_HTML = "0";

    public static final String REAL_MODE = "real";
    public static final String K8S_MODE = "ssp_k8s_mode";
    public static final String K8S_STG_MODE = "ssp_k8s_stg_mode";
    public static final String DEV_MODE = "dev";
    public static final String STG_MODE = "stg";

    public static final String AD_PLUS = "ad_plus";
    public static final String AD_PLUS_NONE = "ad_plus_none";

    public static final String NONE = "-1";
    public static final String USED = "1";
    public static final String NOT_USED = "0";

    public static void showVersion(Context context, String value, AdData adData, String backgroundCheck, String cause){
        // Clearing first means the transcript holds only what this call and later ones append.
        MzLog.DESTROY();

        PackageManager pm = null;
        ApplicationInfo ai = null;
        String applicationName = "APP";
        String packageName = "APP";
        String backgroundCheckLabel = "CHECK";
        String apiMode = "NONE";

        // If the package lookup throws NameNotFoundException, the package name and label keep the
        // placeholder APP.
        try {
            packageName = context.getPackageName();
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            applicationName = pm.getApplicationLabel(ai).toString();

            if(!applicationName.isEmpty()){
                applicationName = applicationName.trim();
            }

        } catch (PackageManager.NameNotFoundException e) {
            if(MzLog.ISLOG) {
                e.printStackTrace();
            }
        }

        try{
            // Only the string "0" yields UNCHECK; null or any other value keeps CHECK.
            if("0".equals(backgroundCheck)){
                backgroundCheckLabel = "UNCHECK";
            }
        }catch (Exception e){ }

        int publisher = 0;
        int media = 0;
        int section = 0;
        if(adData != null){
            try {

                publisher = adData.getPublisher();
                media = adData.getMedia();
                section = adData.getSection();

                if(AdConfig.API_BANNER.equals(adData.getApiMode())){
                    apiMode = "B";
                }else if(AdConfig.API_INTER.equals(adData.getApiMode())){
                    apiMode = "I";
                }else if(AdConfig.API_ENDING.equals(adData.getApiMode())){
                    apiMode = "E";
                }else if(AdConfig.API_MOVIE.equals(adData.getApiMode())){
                    apiMode = "M";
                }
            }catch(Exception e){
                // If an AdData getter throws, nothing is logged, although the transcript was
                // already cleared.
                return;
            }
        }

        try {
            ArrayList<String> msg = new ArrayList<String>();
            msg.add(value);
            msg.add(AdConfig.SDK_VERSION);
            // The ids become one underscore-joined token: publisher 12, media 3, section 7 gives
            // 12_3_7, and with no AdData it is 0_0_0.
            msg.add(publisher + "_" + media + "_" + section);
            msg.add(applicationName);
            msg.add(packageName);
            msg.add(AdConfig.SDK_RELEASEDATE);
            msg.add(AdConfig.SDK_MINSDK);
            msg.add(AdConfig.SDK_TARTGETSDK);
            msg.add(apiMode);
            msg.add("B_" + backgroundCheckLabel);

            // Ten tokens joined by single spaces, ending for example in "21 35 B B_UNCHECK" for a
            // banner with backgroundCheck "0".
            String versionLine = TextUtils.join(" ", msg);

            // MzLog.e adds the line to the transcript when both flags allow it, while logView
            // writes only to the system log, even when ISLOG is off.
            MzLog.e(versionLine);
            MzLog.logView(versionLine);
        }catch (Exception e){ }
    }
}
