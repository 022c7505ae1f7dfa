/*
 * Checks AdLoader's two output forms on one AdData: the query string's order, encoding and
 * trailing kind, the JSON body's fields and changed flag, and when the carrier appears. The
 * carrier checks depend on their order: the permission is granted first, then AdData's switch is
 * turned off, and each step builds the string anew.
 */
package com.fenravan.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.velviria.man.data.AdData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void paramsCarryTheIdsAndAdDataFieldsInEachForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdData adData = new AdData();
        // Publisher 11, media 22 and section 33 can be told apart in the output; the space in the
        // store URL exercises encoding.
        adData.major("banner", "1", 11, 22, 33, "https://store.example/a b", "app.id", "App", 320, 50);
        adData.setKeyword("shoes");
        adData.setCateContent("sports", "v9");
        AdLoader loader = new AdLoader(app, adData);

        String base = loader.buildParam("ad-1", "sid-1", "inst-1", "base");
        assertTrue(base, base.startsWith("adid=ad-1&sid=sid-1&installID=inst-1&id=banner&adno=1&publisher=11&media=22&section=33"));
        // ':' and '/' come out percent-encoded and the space comes out as '+'.
        assertTrue(base, base.contains("&storeUrl=https%3A%2F%2Fstore.example%2Fa+b&w=320&h=50&"));
        assertTrue(base, base.contains("&keyword=shoes&") && base.contains("&vcategory=sports&vcode=v9&"));
        assertTrue(base, base.endsWith("&kind=base"));
        // No carrier yet, because the phone-state permission has not been granted.
        assertFalse(base, base.contains("carrier="));
        assertTrue(loader.buildParam("ad-1", "sid-1", "inst-1", "ssp").endsWith("&kind=ssp"));

        JSONObject body = new JSONObject(loader.buildBody("ad-1", "sid-1", "inst-1", true));
        assertEquals("ad-1", body.getString("adid"));
        assertEquals("inst-1", body.getString("installID"));
        assertEquals("33", body.getString("section"));
        assertEquals("1", body.getString("changed"));

        // the carrier is sent only with the phone-state permission and readPhone "1"
        shadowOf(app).grantPermissions(Manifest.permission.READ_BASIC_PHONE_STATE);
        assertTrue(loader.buildParam("a", "s", "i", "base").contains("&carrier="));
        // With the switch off, the carrier is dropped even though the permission is held.
        adData.isPermission("0");
        assertFalse(loader.buildParam("a", "s", "i", "base").contains("&carrier="));
    }
}
