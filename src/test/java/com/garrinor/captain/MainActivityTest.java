package com.garrinor.captain;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bridge.CallRequest;
import reply.CallReply;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Records what the activity answers, as the Flutter side would receive it. */
    static final class Reply implements CallReply {
        final List<Object> answers = new ArrayList<>();

        @Override public void success(Object result) { answers.add(result); }
        @Override public void error(String code, String message, Object details) { answers.add("error:" + code); }
        @Override public void notImplemented() { answers.add("notImplemented"); }
    }

    @Test
    public void setupStatusReportsTheTwentyItemChecklistInOrder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Reply reply = new Reply();
        activity.handleMethodCall(new CallRequest("setupStatus", null), reply);
        Map<?, ?> map = (Map<?, ?>) reply.answers.get(0);
        assertEquals(List.of("play_services", "notifications", "location", "location_service", "offer_channel",
                "background_restriction", "full_screen", "overlay", "battery", "data_saver", "unused_app",
                "dnd_access", "autostart", "dnd_now", "battery_saver", "standby_bucket", "manufacturer", "brand",
                "sdk", "fingerprint"), new ArrayList<>(map.keySet()));
        assertEquals("missing", map.get("play_services"));
        assertEquals("ok", map.get("offer_channel"));
        assertEquals("35", map.get("sdk"));
    }
}
