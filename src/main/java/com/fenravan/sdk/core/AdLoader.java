/*
 * Turns one AdData plus the ad id, sid and installation id into request fields, in two forms built
 * from one shared field map. buildParam encodes each value and appends kind last, while buildBody
 * copies the same map into JSON and adds the changed flag. Device fields come from Build and the
 * default locale; the carrier is added only when both the read-phone switch and the permission
 * check pass.
 */
package com.fenravan.sdk.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenravan.sdk.mraid.ClickRouter;
import com.velviria.man.data.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the request parameters the contents page hands to the ad server: the ids, the AdData
 * request fields and basic device fields.
 */
public final class AdLoader {
    public final Context context;
    public final AdData adData;

    public AdLoader(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * URL query string, e.g. "adid=..&sid=..&installID=..&id=banner&...&kind=base". Values are
     * encoded with ClickRouter.getEncode.
     */
    public String buildParam(String adid, String sid, String installationId, String kind) {
        // Every field is followed by '&', so appending kind last leaves no trailing separator;
        // with kind "base" the string ends in "&kind=base".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields(adid, sid, installationId).entrySet()) {
            // Values are encoded one by one; AdLoaderTest shows a store URL with a space becoming
            // https%3A%2F%2Fstore.example%2Fa+b.
            sb.append(e.getKey()).append('=').append(ClickRouter.getEncode(e.getValue())).append('&');
        }
        return sb.append("kind=").append(ClickRouter.getEncode(kind)).toString();
    }

    /**
     * The same fields as a JSON object string, with the flag telling whether the ad id changed
     * since the last request.
     */
    public String buildBody(String adid, String sid, String installationId, boolean changed) throws JSONException {
        JSONObject body = new JSONObject();
        for (Map.Entry<String, String> e : fields(adid, sid, installationId).entrySet()) {
            body.put(e.getKey(), e.getValue());
        }
        // changed is sent as the string "1" or "0", not as a JSON boolean.
        body.put("changed", changed ? "1" : "0");
        return body.toString();
    }

    public Map<String, String> fields(String adid, String sid, String installationId) {
        // LinkedHashMap keeps insertion order, which fixes the order of the query parameters.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("adid", adid);
        m.put("sid", sid);
        m.put("installID", installationId);
        m.put("id", adData.getId());
        m.put("adno", adData.getApiMode());
        // Numeric fields are turned into text so that both forms carry them alike, e.g. section 33
        // becomes "33" in the JSON body.
        m.put("publisher", String.valueOf(adData.getPublisher()));
        m.put("media", String.valueOf(adData.getMedia()));
        m.put("section", String.valueOf(adData.getSection()));
        m.put("appId", adData.getAppId());
        m.put("appName", adData.getAppName());
        m.put("storeUrl", adData.getStoreUrl());
        m.put("w", String.valueOf(adData.getAdAreaWidth()));
        m.put("h", String.valueOf(adData.getAdAreaHeight()));
        m.put("age", String.valueOf(adData.getUserAgeLevel()));
        m.put("requestmode", adData.getRequestmode());
        m.put("keyword", adData.getKeyword());
        m.put("external", adData.getExternal());
        m.put("vcategory", adData.getvCategory());
        m.put("vcode", adData.getvCode());
        m.put("os", "android");
        m.put("osVer", Build.VERSION.RELEASE);
        m.put("model", Build.MODEL);
        m.put("lang", Locale.getDefault().getLanguage());
        // The carrier is read only when the app allows it and holds the phone-state permission.
        if ("1".equals(adData.isReadPhone()) && !ClickRouter.isPhoneStatePermissionDenied(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // When there is no TelephonyManager, the carrier key is still sent, with an empty
            // value.
            m.put("carrier", tm == null ? "" : tm.getNetworkOperatorName());
        }
        return m;
    }
}
