/*
 * Holds the SDK's constants: version and build stamp, minimum and target API levels, API mode
 * codes, server mode names and string flag values. It also holds showVersion, which builds one
 * space-separated version line from the Context and an AdData and logs it through MzLog.
 * showVersion first clears the MzLog HTML buffer, so when ISLOG and ISUPDATELOG are both on, the
 * version line starts a fresh buffer.
 */
package com.velviria.man;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.velviria.common.MzLog;
import com.velviria.man.data.AdData;

import java.util.ArrayList;

/**
 * 광고 환경 설정 클래스
 */
public class AdConfig {

    public static final String SDK_VERSION = "3.0.0";
    public static final String SDK_RELEASEDATE = "202410311800";
    /**
     * Build codes turned into decimal strings, e.g. M becomes "23" and UPSIDE_DOWN_CAKE becomes
     * "34".
     */
    public static final String SDK_MINSDK = Build.VERSION_CODES.M +"";
    public static final String SDK_TARTGETSDK = Build.VERSION_CODES.UPSIDE_DOWN_CAKE +"";

    /**
     * showVersion compares these against AdData.getApiMode to choose a one-letter API label.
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

    /**
     * String flags: "1" for used, "0" for not used, "-1" for none.
     */
    public static final String NONE = "-1";
    public static final String USED = "1";
    public static final String NOT_USED = "0";


    /**
     * 광고 버전 정보 Logcat 노출
     * @param context Context
     * @param label 버전 줄 맨 앞에 붙는 글 ("R ", "D " 와 로그 정보)
     * @param adData 광고 데이터 AdData
     * @param backgroundCheck 백그라운드 체크 값 ("0"이면 UNCHECK)
     * @param cause 쓰이지 않음
     * */
    public static void showVersion(
            final Context context,
            final String label,
            final AdData adData,
            final String backgroundCheck,
            final String cause
    ) {
        final String FRAME = "B_";
        String ver = null;

        // Resets the HTML buffer and the line counter before writing, so the version line becomes
        // entry 1.
        MzLog.DESTROY();

        // These fallbacks are kept when the package lookup fails or adData is null.
        String appName = "APP";
        String packageName = "APP";
        String backgroundCheckLabel = "CHECK";
        String adApi = "NONE";

        try {
            packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // If the lookup fails, the stack trace is printed only when ISLOG is on, and the APP
            // defaults remain.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appName	    = packageManager.getApplicationLabel(applicationInfo).toString();
            if (appName != null && appName != "") { appName = appName.trim(); }
        } catch (PackageManager.NameNotFoundException e) {
            if (MzLog.ISLOG) { e.printStackTrace(); }
        }

        try {
            // Only the exact string "0" gives UNCHECK; null or any other value keeps CHECK.
            if ("0".equals(backgroundCheck)) {
                backgroundCheckLabel = "UNCHECK";
            }

            int pub = 0;
            int med = 0;
            int sec = 0;

            // Without adData the ids print as 0_0_0 and the API label stays NONE. An API mode that
            // matches none of the four codes also leaves NONE.
            if (adData != null) {
                pub = adData.getPublisher();
                med = adData.getMedia();
                sec = adData.getSection();

                if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
                    adApi = "B";
                } else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
                    adApi = "I";
                } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
                    adApi = "E";
                } else  if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
                    adApi = "M";
                }
            }

            // The field order is fixed: label, version, pub_med_sec, app name, package, release
            // stamp, minimum SDK, target SDK, API letter, then B_ with the check label.
            ArrayList<String> versionData = new ArrayList<>();
            versionData.add(label);
            versionData.add(AdConfig.SDK_VERSION);
            versionData.add(pub + "_" + med + "_" + sec);
            versionData.add(appName);
            versionData.add(packageName);
            versionData.add(AdConfig.SDK_RELEASEDATE);
            versionData.add(AdConfig.SDK_MINSDK);
            versionData.add(AdConfig.SDK_TARTGETSDK);
            versionData.add(adApi);
            versionData.add(FRAME + backgroundCheckLabel);
            // For a banner with ids 10, 20 and 30 and a check value of "1", the line reads: label,
            // 3.0.0, 10_20_30, app name, package, release stamp, 23, 34, B, B_CHECK.
            ver = TextUtils.join(" ", versionData);

            // Logged twice: through e, which writes to Logcat and the buffer only when ISLOG is
            // on, and through logView, which always writes and adds caller info when ISLOG is on.
            MzLog.e(ver);
            MzLog.logView(ver);
        } catch (Exception e) {
            // 버전 로그 출력 실패는 무시
        }
    }
}
