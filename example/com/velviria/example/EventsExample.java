/*
 * Takes a banner through BannerExample.showBanner and then acts as its page: bridge events, a
 * failure, a log line, foreground checks, viewability timing, MRAID commands and links sent
 * through the web view client. After each step, report prints the javascript: calls the SDK loaded
 * into the page since the last report, tracked by the seen index, plus the activities the SDK
 * started, drained from Robolectric's started-activity queue. idle moves the main looper's clock
 * forward so delayed posts run, which the viewability steps and the 300 ms click routing need.
 * MzLog's static switches are changed only around the log step and restored in a finally block.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.velviria.common.MzLog;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * After the banner's success the page reports events through BridgeCall,
 * viewability is measured, and MRAID commands and links go through the web view client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class EventsExample {

    /** The activities the SDK started since the last call, oldest first. */
    public static List<Intent> startedActivities() {
        List<Intent> out = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Each intent returned is removed from the queue, so a later call sees only activities
        // started since; adding at index 0 reverses the order the queue returns them in.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) out.add(0, i);
        return out;
    }

    /**
     * Index of the first URL in the page's loaded list not yet printed; events sets it just past
     * the first adStart call.
     */
    private int seen = 0;

    /** Prints the javascript: calls the page got and the activities started since the last report. */
    private void report(AdManView view) {
        List<String> loaded = page(view).loaded;
        // The list is locked while it is walked by index, so SDK threads cannot add to it in the
        // middle of the walk.
        synchronized (loaded) {
            for (; seen < loaded.size(); seen++) {
                if (loaded.get(seen).startsWith("javascript:")) System.out.println("  page call: " + loaded.get(seen));
            }
        }
        for (Intent i : startedActivities()) {
            System.out.println("  activity started: " + i.getAction() + " " + i.getData()
                    + (i.getType() != null ? " type " + i.getType() : ""));
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis so posts due in that window run; the
        // waitFor(() -> true) then gives one more idle for whatever those posts queued for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        waitFor(() -> true);
    }

    /** The page's script follows a link: the web view client decides, clicks are routed 300 ms later. */
    private void click(AdManView view, PrintingListener listener, String link, String expected) {
        System.out.println("page link: " + link);
        // Only callbacks added after this index count, so a matching line from an earlier click
        // cannot satisfy this wait.
        int before = listener.calls.size();
        // Calls the client's decision method directly, as the engine would when the page's script
        // navigates; its return value is not used.
        page(view).getWebViewClient().shouldOverrideUrlLoading(view.mzWebview.webView, link);
        idle(300);
        // With a null expected there is no wait on the listener; the 300 ms idle alone lets the
        // routed action run before the report.
        if (expected != null) {
            waitFor(() -> {
                synchronized (listener.calls) {
                    for (String c : listener.calls.subList(before, listener.calls.size())) if (c.startsWith(expected)) return true;
                }
                return false;
            });
        }
        report(view);
    }

    /** The pictures in MediaStore as "uri name (bytes)". */
    public static List<String> savedPictures(Context context) {
        List<String> out = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The DATA column is used as a file path, so the size printed is the file's length on
        // disk; a null cursor gives an empty list.
        try (Cursor c = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                out.add(ContentUris.withAppendedId(images, c.getLong(0)) + " " + c.getString(1)
                        + " (" + new File(c.getString(2)).length() + " bytes)");
            }
        }
        return out;
    }

    @Test
    public void events() throws Exception {
        registerAdvertisingIdService("example-ad-id-0002", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("events listener:");
        AdManView view = BannerExample.showBanner(activity, listener, "{\"viewable_time\":2,\"used_mraid\":\"1\"}");
        // Waiting for setSupports ensures the page has had the SDK's setup calls before the first
        // report.
        waitFor(() -> !page(view).calls("setSupports").isEmpty());
        // Skips every URL up to and including the first adStart call, so the first report shows
        // only what followed it.
        seen = page(view).loaded.indexOf(page(view).calls("adStart").get(0)) + 1;
        report(view);

        System.out.println("-- page events");
        System.out.println("page: adEvent(\"start\") twice");
        // Only one "onAdEvent banner start" is expected, since a repeat of the last event type is
        // dropped.
        bridge(view).adEvent("start", "", "{}");
        bridge(view).adEvent("start", "", "{}");
        waitFor(() -> listener.has("onAdEvent banner start"));
        System.out.println("  (the second start repeats the last event type: dropped)");
        System.out.println("page: adFail(\"nofill\", \"204\")");
        bridge(view).adFail("nofill", "204", "{\"reason\":\"no ad\"}");
        waitFor(() -> listener.has("onAdFailCode"));

        // These MzLog fields are static and shared by the whole process, so they are saved here
        // and restored in finally even if the wait times out.
        boolean isLog = MzLog.ISLOG, isJavaLog = MzLog.ISJAVALOG, isUpdateLog = MzLog.ISUPDATELOG;
        String log = MzLog.LOG;
        int logLine = MzLog.LOGLINE;
        MzLog.ISLOG = MzLog.ISJAVALOG = MzLog.ISUPDATELOG = true;
        try {
            System.out.println("page: adLog(\"page script ready\")");
            bridge(view).adLog("log", "", "page script ready");
            waitFor(() -> MzLog.LOG.contains("page script ready"));
            // LOG holds entries separated by "<br>"; only the entry with the page's text is
            // printed.
            for (String entry : MzLog.LOG.split("<br>")) {
                if (entry.contains("page script ready")) System.out.println("  MzLog.LOG entry: " + entry);
            }
        } finally {
            MzLog.ISLOG = isLog;
            MzLog.ISJAVALOG = isJavaLog;
            MzLog.ISUPDATELOG = isUpdateLog;
            MzLog.LOG = log;
            MzLog.LOGLINE = logLine;
        }

        System.out.println("page: adForegroundCheck, app in the foreground");
        // In the foreground the SDK answers with a bridgeForegroundCheck call into the page; in
        // the background it reports an app_lifecycle_back event to the listener instead, and each
        // branch is awaited on its own sign.
        setAppForeground(true);
        bridge(view).adForegroundCheck("check", "", "{}");
        waitFor(() -> !page(view).calls("bridgeForegroundCheck").isEmpty());
        report(view);
        System.out.println("page: adForegroundCheck, app in the background");
        setAppForeground(false);
        bridge(view).adForegroundCheck("check", "", "{}");
        waitFor(() -> listener.has("onAdEvent banner app_lifecycle_back"));
        // Put back before the viewability steps so they run with the app in the foreground.
        setAppForeground(true);

        System.out.println("-- viewability");
        System.out.println("page: adEvent(\"imp\"), viewable_time 2, used_mraid 1");
        // This run's success JSON set viewable_time 2, so the two 1000 ms idles step through that
        // time, and the reports after each show what the SDK sent the page at 1 s and at 2 s.
        bridge(view).adEvent("imp", "", "{}");
        waitFor(() -> listener.has("onAdEvent banner imp"));
        report(view);
        System.out.println("1 s on screen");
        idle(1000);
        report(view);
        System.out.println("2 s on screen");
        idle(1000);
        report(view);

        System.out.println("-- MRAID and clicks");
        System.out.println("page: adMraid(\"open\", \"mraid\", {\"url\":\"https://advertiser.example/landing\"})");
        bridge(view).adMraid("open", "mraid", "{\"url\":\"https://advertiser.example/landing\"}");
        waitFor(() -> listener.has("onAdEvent banner open"));
        report(view);

        // An 8-byte file: the PNG signature's first four bytes and four more, which is the "(8
        // bytes)" size the later wait looks for.
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        // The file URI is percent-encoded so it stays one url value of the storePicture command.
        String pictureLink = "mraid://storePicture?url=" + Uri.encode(picture.toURI().toString());
        click(view, listener, "mraid://open?url=https%3A%2F%2Fadvertiser.example%2Fmraid", null);
        click(view, listener, "mraid://close", "onAdEvent banner close");
        // With storePicture "0" this click is expected to save nothing, and the count printed next
        // shows it.
        click(view, listener, pictureLink, null);
        System.out.println("  pictures in MediaStore: " + savedPictures(activity).size() + " (AdData storePicture is \"0\")");
        // Setting the field on the web view's AdData turns storePicture on for the second click,
        // and the wait then polls MediaStore until the 8-byte picture appears.
        view.mzWebview.adData.storePicture = "1";
        click(view, listener, pictureLink, null);
        waitFor(() -> savedPictures(activity).toString().contains("(8 bytes)"));
        System.out.println("  pictures in MediaStore: " + savedPictures(activity) + " (AdData storePicture is \"1\")");
        click(view, listener, "mraid://playVideo?url=https%3A%2F%2Fcdn.example%2Fad.mp4", "onAdEvent banner playVideo");
        click(view, listener, "https://advertiser.example/page", "onAdEvent banner adclick");
        // market: and tel: links are passed with no expected callback; the activities they start
        // appear in the report instead.
        click(view, listener, "market://details?id=com.example.product", null);
        click(view, listener, "tel:0212345678", null);
        System.out.println("  (market and tel: no adclick callback, as it repeats the last event type, which dispatchBridgeEvent drops)");
        picture.delete();
    }
}
