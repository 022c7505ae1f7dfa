/*
 * Checks which message code a NetworkRequest result posts to an OM banner session: 0 for a
 * non-empty script, and 1 for an empty body, a server failure, a timeout or no network. Each of
 * the first four cases calls handleResult directly and idles the main looper, so the message is
 * delivered before the codes are read. The no-network case goes through requestOmSdk and waits
 * instead. All results are compared as one ordered map, so a failure shows every case at once.
 */
package com.fenravan.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.fenravan.sdk.omid.OmBannerSession;
import com.fenravan.sdk.omid.OmMessageHandler;
import com.fenravan.sdk.omid.OmResultCallback;
import com.velviria.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OmBannerSession owner = new OmBannerSession(context);
    /** What the owner session was posted, read off its message handler. */
    private final List<Integer> posted = new ArrayList<>();

    /**
     * Clearing first means each call returns only its own codes; the copy keeps later clears from
     * emptying results already stored.
     */
    private List<Integer> outcome(InputStream stream, int status) {
        posted.clear();
        NetworkRequest request = new NetworkRequest(context, null);
        request.listener = new OmResultCallback(owner);
        request.handleResult(context, stream, main, true, status);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(posted);
    }

    @Test
    public void requestOutcomesPostSessionCodes() {
        owner.messageHandler = new OmMessageHandler(owner);
        // The lambda returns posted.add's true, so it consumes each message and records its what
        // code, and the handler's own handling never runs.
        ReflectionHelpers.setField(Handler.class, owner.messageHandler, "mCallback",
                (Handler.Callback) msg -> posted.add(msg.what));

        Map<String, List<Integer>> codes = new LinkedHashMap<>();
        codes.put("script", outcome(new ByteArrayInputStream("omid();".getBytes()), 1));
        codes.put("empty body", outcome(new ByteArrayInputStream(new byte[0]), 1));
        codes.put("server failure", outcome(null, 3));
        codes.put("timeout", outcome(null, 6));

        posted.clear();
        // A null active network puts requestOmSdk on its no-network path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        owner.requestOmSdk(context);
        // Keeps polling until the session has been posted a code.
        ExampleHost.waitFor(() -> !posted.isEmpty());
        codes.put("no network", new ArrayList<>(posted));

        Map<String, List<Integer>> expected = new LinkedHashMap<>();
        expected.put("script", List.of(0));
        expected.put("empty body", List.of(1));
        expected.put("server failure", List.of(1));
        expected.put("timeout", List.of(1));
        expected.put("no network", List.of(1));
        assertEquals(expected, codes);
    }
}
