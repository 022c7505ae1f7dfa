package com.fenravan.sdk.mraid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenravan.sdk.webview.MraidSession;
import com.velviria.common.MzLog;

public final class MraidCommandHandler {

    public final Context context;
    /**
     * Most commands do nothing while this is null.
     */
    public MraidSession session;

    public MraidCommandHandler(Context context) {
        this.context = context;
    }

    public final void handleMraidUrl(String mraidUrl) {
        String[] split = mraidUrl.split("://");
        // A URL without "://", such as "mraid:close", stops here.
        if (split.length <= 1) return;

        String action = split[1];
        if (action == null || "".equals(action)) return;

        String commandSplit[] = action.split("\\?");
        // An action of just "?" splits into an empty array, so this guard is reachable.
        if(commandSplit.length <= 0) return;

        String command = commandSplit[0];
        if(command == null || "".equals(command)) return;

        switch (command) {
            case "open":
                // getQueryParameter returns the decoded value, or null when the parameter is
                // absent.
                String resultUrl = Uri.parse(mraidUrl).getQueryParameter("url");
                MzLog.d("resultUrl ::::: " + resultUrl);
                if (session != null)
                    ClickRouter.goClickUrl(session.webView.context, resultUrl);
                break;

            case "close":
                if (session == null) return;
                session.webView.dispatchBridgeEvent(session.webView.adManView, session.adData, "close", "", "");
                break;

            case "storePicture":
                if (session == null) return;

                String imageUrl = Uri.parse(mraidUrl).getQueryParameter("url");
                session.storePicture(imageUrl);
                break;

            case "playVideo":
                if (session == null) return;

                String videoUrl = Uri.parse(mraidUrl).getQueryParameter("url");
                // Without a url, neither the viewer nor expand runs.
                if (videoUrl == null) return;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(videoUrl), "video/*");
                // The video viewer is started before the session expands.
                context.startActivity(i);
                session.expand(videoUrl);
                break;

            case "createCalendarEvent":
                break;

            case "unload":
                break;

            default:
                break;
        }
    }
}
