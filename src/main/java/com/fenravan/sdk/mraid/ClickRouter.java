/*
 * Static helpers that route a clicked URL by its scheme and report device state. goClickUrl sends
 * the URL to a browser, an installed app, the dialer, messaging or mail. When nothing handles it,
 * it falls back through openAppStoreLink, openMarketSearch and openInBrowser to an app-store page
 * or a store search. The other helpers check network connectivity, foreground state, screen
 * interactivity and phone-state permission, and there are small string and arithmetic helpers. No
 * instance state is kept; the only shared field is the scheme allowlist.
 */
package com.fenravan.sdk.mraid;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;

import com.velviria.common.MzLog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class ClickRouter {
    /**
     * Custom schemes that goClickUrl opens directly with ACTION_VIEW. Matching lowercases the
     * incoming scheme first, so entries must stay lowercase. The set is public and mutable, so any
     * code can add or remove schemes at runtime.
     */
    public static final HashSet<String> allowedSchemes = new HashSet<>(
            Arrays.asList(
                    "hogangnono",
                    "coupang",
                    "kakaolink",
                    "naversearchapp",
                    "fb",
                    "instagram",
                    "youtube",
                    "netflix",
                    "baemin",
                    "yogiyo",
                    "daangn",
                    "zigzag",
                    "elevenst",
                    "gmarket",
                    "supertoss",
                    "kakaopay",
                    "nmap",
                    "samsunginternet",
                    "chrome"
            )
    );

    public static boolean isOnline(Context context) {
        // ConnectivityManager 를 사용하여 네트워크 연결 상태 확인
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which yields false.
        // A network that is still connecting already counts as online.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // 네트워크에 연결되어 있음
            MzLog.d("isOnline true");
            return true;
        } else {
            // 네트워크에 연결되어 있지 않음
            MzLog.w("isOnline false");
            return false;
        }
    }

    public static boolean isBlank(String str) {
      // True for null, "" and whitespace-only strings such as "  ", since trim() strips characters
      // up to U+0020 from both ends.
      return (str == null || str.isEmpty() || str.trim().isEmpty());
    }

    public static String getEncode(String s) {
      try {
        // Form-encodes the trimmed text as UTF-8, so " a b " becomes "a+b". A null argument throws
        // inside the try and, like any failure, is logged and turns into an empty string.
        String result = URLEncoder.encode(s.trim(), "UTF-8");
        return result.trim();
      } catch (Exception e) {
        ErrorLogger.logError(e, new StringBuilder("getEncode : "));
        return "";
      }
    }

    //maxSize를 기준으로 start의 배수중 가장 큰 값
    public static int maxMultiple(int start, float maxSize) {
      // Walks start, 2*start, and so on while each stays within maxSize, and keeps the last one.
      // For example, start 3 and maxSize 10.5 visit 3, 6 and 9 and return 9. If start alone
      // exceeds maxSize, the result stays 0.
      int result = 0;
      int i = 1;
      while((start*i)<=maxSize){
          MzLog.d("maxSize : "+ maxSize);
          MzLog.d("start : "+ i);
          result = start * i;
          MzLog.d("result : "+ result);
          i++;
      }
      return result;
    }

    /**
     * Schemes are checked in a fixed order and the method returns after the first match:
     * http/https, the allowlist, market, intent, tel, sms, mailto, then a generic ACTION_VIEW. A
     * URL with no scheme only logs. FLAG_ACTIVITY_NEW_TASK is set on each launch because the
     * context need not be an Activity.
     */
    public static void goClickUrl(Context context, String url) {
        Uri uriUrl = Uri.parse(url);
        String scheme = uriUrl.getScheme();
        if (scheme != null && !scheme.isEmpty()) {
            MzLog.d("CLICK : " + scheme + " " + url);
            MzLog.devLog("CLICK " + scheme);
            // http, https는 바로 처리
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
              MzLog.d("CLICK HTTP_HTTPS");
              // Web links go to whatever handles ACTION_VIEW; any failure is only logged, with no
              // store fallback.
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              } catch (Exception e) {
                MzLog.d("goClickUrl " + url + " " + e.getMessage());
              }
              return;
            }

            // Locale.ENGLISH keeps lowercasing independent of the device locale; a Turkish locale,
            // for example, maps "I" to a dotless i and would miss entries.
            if (allowedSchemes.contains(scheme.toLowerCase(Locale.ENGLISH))) {
              MzLog.d("CLICK ALLOWED_SCHEMES");
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uriUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                String scheme2 =  uriUrl.getScheme();
                String appPkgName = "";
                if (scheme2 != null && !scheme2.isEmpty()) {
                  appPkgName = switch (scheme2.toLowerCase(Locale.ENGLISH)) {
                    case "kakaomap" ->   "net.daum.android.map";
                    case "samsunginternet" ->   "com.sec.android.app.sbrowser";
                    case "chrome" ->   "com.android.chrome";
                    case "supertoss" ->   "viva.republica.toss";
                    case "netflix" ->   "com.netflix.mediaclient";
                    case "youtube" -> "com.google.android.youtube";
                    case "coupang" -> "com.coupang.mobile";
                    case "kakaopay" -> "com.kakaopay.app";
                    case "kakaolink" -> "com.kakao.talk";
                    case "gmarket" ->   "com.ebay.kr.gmarket";
                    case "fb" -> "com.facebook.katana";
                    case "instagram" ->    "com.instagram.android";
                    case "elevenst" -> "com.elevenst";
                    case "daangn" -> "com.towneers.www";
                    case "yogiyo" -> "com.fineapp.yogiyo";
                    case "zigzag" -> "com.croquis.zigzag";
                    case "baemin" ->   "com.sampleapp";
                    case "nmap" ->    "com.nhn.android.nmap";
                    case "hogangnono" -> "com.hogangnono.hogangnono";
                    case "naversearchapp" ->   "com.nhn.android.search";
                    default -> "";
                  };
                }
                else {
                  MzLog.devLog("CLICK_SCHEMA_ERROR_+"+ scheme2);
                  openMarketSearch(context, scheme2);
                  return;
                }
                if (appPkgName.isEmpty()) {
                  MzLog.devLog("scheme NOT_FOUND_PACKAGE "+ scheme2);
                  openMarketSearch(context, scheme2);
                }  else {
                  // If neither the market details link nor its web page opens, a store search on
                  // the scheme is the last resort.
                  if(!openAppStoreLink(context, Uri.parse("market://details?id="+appPkgName))) {
                      openMarketSearch(context, scheme2);
                  }
                }
              }
              return;
            }

            if ("market".equalsIgnoreCase(scheme)) {
                MzLog.d("CLICK MARKET");
                // The result is ignored; openAppStoreLink already tries the store's web page on
                // failure.
                openAppStoreLink(context, uriUrl);
                return;
            }

            if ("intent".equalsIgnoreCase(scheme)) {
                MzLog.d("CLICK INTENT");
                try {
                  // A malformed intent URI makes parseUri throw; the catch below handles that like
                  // every other failure, by logging only.
                  Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                  if (intent == null) return;

                  // 외부 URL 로 만든 Intent 가 앱 내부 컴포넌트를 직접 지정하지 못하도록 제한
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  intent.setComponent(null);
                  intent.setSelector(null);

                  // Resolving first means a missing handler leads to the fallback instead of an
                  // exception.
                  if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                  } else {
                    // The browser_fallback_url extra is the default fallback, but a package named
                    // in the intent replaces it with that package's store page. With neither,
                    // nothing opens.
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (intent.getPackage() != null)
                        fallback = "market://details?id=" + intent.getPackage();

                    if (fallback == null) return;

                    // This also works for a web fallback URL, because openAppStoreLink just fires
                    // ACTION_VIEW on whatever URI it gets.
                    openAppStoreLink(context, Uri.parse(fallback));
                  }
                } catch (Exception e) {
                  MzLog.devLog("Intent 처리 실패 " + e.getMessage());
                }
                return;
            }

            if ("tel".equalsIgnoreCase(scheme)) {
                MzLog.d("CLICK TEL");
                // 전화 걸기
                try {
                  // ACTION_DIAL opens the dialer with the number filled in; unlike ACTION_CALL it
                  // places no call and needs no permission.
                  Intent intent = new Intent(Intent.ACTION_DIAL);
                  intent.setData(uriUrl);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
                } catch (Exception e) {
                  MzLog.devLog("전화 걸기 처리 실패 " + e.getMessage());
                  // 해당 앱이 설치되지 않은 경우 마켓으로 이동
                  openMarketSearch(context, "phone");
                }
                return;
            }

            if ("sms".equalsIgnoreCase(scheme)) {
                MzLog.d("CLICK SMS");
                // SMS 보내기
                try {
                  // Everything after "sms:" is reused under smsto:, so "sms:12345" becomes
                  // "smsto:12345". getSchemeSpecificPart returns that part decoded.
                  String smsBody = uriUrl.getSchemeSpecificPart();
                  Intent intent = new Intent(Intent.ACTION_SENDTO);
                  intent.setData(Uri.parse("smsto:" + smsBody));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
                } catch (Exception e) {
                  MzLog.devLog("SMS 처리 실패 " + e.getMessage());
                  // 해당 앱이 설치되지 않은 경우 마켓으로 이동
                  openMarketSearch(context, "message");
                }
                return;
            }

            if ("mailto".equalsIgnoreCase(scheme)) {
                // 이메일 보내기
                MzLog.d("CLICK MAILTO");
                try {
                  // ACTION_SENDTO with the mailto: URI keeps the recipients in the URI, so the
                  // choice is limited to apps that handle mailto.
                  Intent intent = new Intent(Intent.ACTION_SENDTO);
                  intent.setData(uriUrl);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
                } catch (Exception e) {
                  MzLog.devLog("이메일 처리 실패 " + e.getMessage());
                  // 해당 앱이 설치되지 않은 경우 마켓으로 이동,
                  openMarketSearch(context, "mail");
                }
                return;

            }

            MzLog.devLog("CLICK UNKNOWN");
            //default
            try {
              // Any other scheme is tried with ACTION_VIEW. Only ActivityNotFoundException is
              // caught, after which the store is searched using the scheme name.
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
              MzLog.devLog("Unknown scheme 처리 실패: " + url + " " + e.getMessage());
              openMarketSearch(context, scheme);
            }
            return;
        } else {
            MzLog.devLog("CLICK_SCHEMA_ERROR_+"+ scheme);
        }
    }

    public static boolean openInBrowser(Context context, String urlString) {
        // 시스템 디폴트 웹 브라우저 열기, 외부 브라우저 열기
      try {
        // Returns true once startActivity accepts the intent and false on any exception, so
        // callers can chain further fallbacks.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
      } catch (Exception e) {
        MzLog.devLog("외부 브라우저 열기 실패 " + e.getMessage());
        return false;
      }
    }

    public static boolean openMarketSearch(Context context, String query) {
        // 구글 마켓 열기
        String urlString = "market://search?q=";
        try {
          // Callers here pass a scheme name or a fixed word such as "phone", "message" or "mail"
          // as the query.
          urlString += query;
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return true;

        } catch (ActivityNotFoundException e) {
            // With no store app installed, an empty query returns false rather than opening the
            // store's web search.
            if (Objects.equals(query, "")) return false;
            urlString = "https://play.google.com/store/search?q=";
            urlString +=query;
            return openInBrowser(context, urlString);
        }
    }

    public static boolean openAppStoreLink(Context context, Uri uriUrl) {
        // 구글 마켓 열기
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(uriUrl);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return true;

        } catch (ActivityNotFoundException e) {
          try {
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // mailto:x; the inner catch turns that into false.
            String id = uriUrl.getQueryParameter("id");
            if (id == null) {
              //앱이 설치되지 않은 경우 처리
              MzLog.devLog("packagename is null " +  e.getMessage());
              return false;
            }
            String playStoreUrl = "https://play.google.com/store/apps/details?id="+id;
            return openInBrowser(context, playStoreUrl);
          } catch (Exception ex) {
            // 예외 처리
            MzLog.devLog("packagename " +  ex.getMessage());
            return false;
          }
        }
    }

    // 앱이 백그라운드에 있는지 확인하는 메서드
    public static boolean isAppInBackground(Context context, String impCheck) {
        // Starts as true, so a failed lookup or an empty process list reports the app as in the
        // background. It becomes false only when a foreground process lists this app's package.
        boolean isInBackground = true;//존재 : true
        // Any impCheck other than "1" skips the lookup and reports the app as in the foreground.
        if ("1".equals(impCheck)) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                if (runningProcesses != null && !runningProcesses.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : processInfo.pkgList) {
                                if (activeProcess.equals(context.getPackageName())) {
                                    isInBackground = false;
                                }
                            }
                        }
                    }
                } else {
                    isInBackground = true;
                }
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
            }
        } else {
            isInBackground = false;
        }
        return isInBackground;
    }

    public static boolean isPhoneStatePermissionDenied(Context context) {
        // On API 33 and later the narrower READ_BASIC_PHONE_STATE is checked, before that
        // READ_PHONE_STATE; the method returns true when that permission is not granted.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_BASIC_PHONE_STATE : Manifest.permission.READ_PHONE_STATE;

        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isScreenInteractive(Context context) {
        // 화면 켜짐/꺼짐 상태
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is awake and ready for input.
        return powerManager.isInteractive();
    }

    // 화면이 켜져 있고 앱이 포그라운드인지 확인
    public static boolean isAppVisible(Context context) {
        boolean result = false;
        // "1" forces the real foreground lookup, so the result is true only with the screen
        // interactive and this app's package in a foreground process.
        String impCheck = "1";
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        if (isScreenOn) {//화면 켜짐 상태
            MzLog.d("화면 켜짐 상태 : 정상");
            // 포그라운드 상태
            if (!isAppInBackground(context, impCheck)) {
                result = true;
                MzLog.d("포그라운드 상태 : 정상");
            } else {
                result = false;
                MzLog.d("백그라운드 상태 : 비정상");
            }
        } else {
            MzLog.d("화면 꺼짐 상태 : 비정상");
            return false;
        }
        return result;
    }
}
