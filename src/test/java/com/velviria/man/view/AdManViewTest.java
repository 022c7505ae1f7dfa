package com.velviria.man.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velviria.man.AdListener;
import com.velviria.man.data.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManViewTest {

    @Test
    public void requestWithAdDataFailingPassCheckReportsDeviceSettingError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdData adData = new AdData();
        adData.major("banner", "1", 0, 2, 3, "https://store.example/app", "app.id", "App", 320, 50);
        List<String> fails = new ArrayList<>();
        AdManView view = new AdManView(activity);
        view.setData(adData, new AdListener() {
            public void onAdSuccessCode(Object o, String id, String type, String status, String json) {}
            public void onAdFailCode(Object o, String id, String type, String status, String json) {
                fails.add(id + " " + type + " " + status);
            }
            public void onAdErrorCode(Object o, String id, String type, String status, String json) {}
            public void onAdEvent(Object o, String id, String type, String status, String json) {}
            public void onPermissionSetting(Object o, String id) {}
        });
        view.request(new Handler(Looper.getMainLooper()));
        for (int i = 0; i < 200 && fails.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("banner device_setting_error 2000"), fails);
    }
}
