/*
 * Host-side helpers shared by all the examples under Robolectric. The usual order is
 * registerAdvertisingIdService, startActivity, requestAd (or an adapter's own request),
 * awaitContentsPage, playPageLoad and then bridge, whose JsBridge methods are called as the page's
 * script would call them. PageWebView is installed by each test class's @Config and records every
 * URL loaded into a WebView, and page() extracts it for one AdManView. waitFor is the one point of
 * synchronization: it idles the main looper and sleeps, so work on SDK threads can post back.
 */
package com.velviria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenravan.sdk.bridge.JsBridge;
import com.google.android.gms.ads.identifier.AdvertisingIdBinder;
import com.velviria.man.AdListener;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the examples, under Robolectric: an Activity holding a layout, Google Play
 * services' advertising-id service (the stand-in binder), a listener that prints what it gets, and
 * the ad server's contents page, played by driving the web view client and calling the
 * "BridgeCall" interface the SDK registered, as the page's script would.
 */
public final class ExampleHost {

    /** The Activity of the host app: one vertical layout the ads are added to. */
    public static class HostActivity extends Activity {
        /**
         * Set in onCreate; startActivity's setup runs onCreate, so it is non-null by the time the
         * examples use it.
         */
        public LinearLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            setContentView(container);
        }
    }

    /**
     * The web engine's side the page needs: every URL loaded (so each javascript: call can be
     * read), and the progress the page has reached.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Synchronized because the SDK may load URLs from threads other than the test's; anyone
         * iterating it must still hold its lock, as calls and report do.
         */
        public final List<String> loaded = Collections.synchronizedList(new ArrayList<>());
        /**
         * getProgress returns this in place of the engine's value; playPageLoad sets it, e.g. 100
         * for a full load or 50 in webErrors to leave the load short.
         */
        public int progress = 0;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so javascript: calls are kept as well as page URLs.
            loaded.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected int getProgress() {
            return progress;
        }

        public List<String> calls(String function) {
            List<String> out = new ArrayList<>();
            synchronized (loaded) {
                for (String url : loaded) {
                    // Matches the prefix up to the opening parenthesis, so "adStart" matches
                    // "javascript:adStart(...)" but not a longer function name that starts with
                    // adStart.
                    if (url.startsWith("javascript:" + function + "(")) out.add(url);
                }
            }
            return out;
        }
    }

    /** An AdListener that keeps and prints every callback it gets. */
    public static final class PrintingListener implements AdListener {
        public final String name;
        /**
         * Each line reads "callback id type status json", which has matches by prefix, e.g.
         * "onAdEvent banner imp" for an onAdEvent with id "banner" and type "imp".
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public PrintingListener(String name) {
            this.name = name;
        }

        private void add(String line) {
            calls.add(line);
            System.out.println(name + " " + line);
        }

        public void onAdSuccessCode(Object o, String id, String type, String status, String json) {
            add("onAdSuccessCode " + id + " " + type + " " + status + " " + json);
        }

        public void onAdFailCode(Object o, String id, String type, String status, String json) {
            add("onAdFailCode " + id + " " + type + " " + status + " " + json);
        }

        public void onAdErrorCode(Object o, String id, String type, String status, String json) {
            add("onAdErrorCode " + id + " " + type + " " + status + " " + json);
        }

        public void onAdEvent(Object o, String id, String type, String status, String json) {
            add("onAdEvent " + id + " " + type + " " + status + " " + json);
        }

        /**
         * This callback has no type, status or json, so its line is just the name and id.
         */
        public void onPermissionSetting(Object o, String id) {
            add("onPermissionSetting " + id);
        }

        public boolean has(String prefix) {
            synchronized (calls) {
                for (String c : calls) if (c.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    public static HostActivity startActivity() {
        // setup takes the activity through creation to a resumed, visible state, so container
        // exists and ad views can be attached at once.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Makes the app a background process (or the foreground one again) for the activity manager. */
    public static void setAppForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        // The list set below replaces every process the shadow reports, so this one entry's
        // importance alone decides foreground or background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /**
     * Installs the Play Store package and registers the advertising-id binder for the intent the
     * SDK binds.
     */
    public static void registerAdvertisingIdService(String id, boolean limitAdTracking) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installs a package with that name, so checks for the Play Store find it present.
        shadowOf(app.getPackageManager()).installPackage(store);
        // The shadow hands back the binder only for an intent with this action and package; the
        // binder answers with the id and limit flag passed in.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdBinder(id, limitAdTracking));
    }

    /** Runs the main looper, and waits for other threads' posts, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 2000 tries with 5 ms sleeps, about 10 s, before it throws; the condition is
        // checked after each idle, so a condition already true costs one idle and no sleep.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("timed out waiting");
    }

    public static PageWebView page(AdManView view) {
        // Shadow.extract returns a PageWebView only because each test class installs it through
        // @Config; without that the cast would fail.
        return Shadow.extract(view.mzWebview.webView);
    }

    /** The host's request: the ad view in the layout, then the SDK loads its contents page. */
    public static AdManView requestAd(HostActivity activity, AdData adData, AdListener listener) {
        AdManView view = new AdManView(activity);
        // Data and listener are set before the view is attached and the request is made, and the
        // request's handler posts to the main looper that waitFor idles.
        view.setData(adData, listener);
        view.addBannerView(activity.container);
        view.request(new Handler(Looper.getMainLooper()));
        System.out.println("contents page: " + awaitContentsPage(view));
        return view;
    }

    /** Waits until the SDK has loaded its contents page, then returns that URL. */
    public static String awaitContentsPage(AdManView view) {
        // mzWebview and its webView are checked for null first because they are only created
        // during the request; the wait then holds until the contents URL appears among the loaded
        // URLs.
        waitFor(() -> view.mzWebview != null && view.mzWebview.webView != null
                && page(view).loaded.contains(view.mzWebview.contentsUrl));
        return view.mzWebview.contentsUrl;
    }

    /** The page loads to the given progress: the web view client's onPageStarted and onPageFinished. */
    public static void playPageLoad(AdManView view, int progress) {
        WebView webView = view.mzWebview.webView;
        PageWebView page = page(view);
        String url = view.mzWebview.contentsUrl;
        // Progress is set between the two callbacks, so any getProgress call made while
        // onPageFinished is handled sees the given value.
        page.getWebViewClient().onPageStarted(webView, url, null);
        page.progress = progress;
        page.getWebViewClient().onPageFinished(webView, url);
        // One idle runs what the two callbacks posted to the main looper.
        waitFor(() -> true);
    }

    /** The "BridgeCall" interface the SDK registered, which the page's script calls. */
    public static JsBridge bridge(AdManView view) {
        // Returns null if no interface is registered under that name; LifecycleExample prints
        // whether it is still there after an SSL error.
        return (JsBridge) page(view).getJavascriptInterface("BridgeCall");
    }
}
