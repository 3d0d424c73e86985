/*
 * Checks one role of TaggedHandler per test, each chosen by a different constructor: forwarding a
 * user location to a map channel, sending a one-way request over a binder, looking up localized
 * strings, installing the keyboard and sensitive-content channel handlers, and wrapping a view, a
 * resource id or a migration. The tests run under Robolectric so that the Android classes behave
 * like the real ones. The Messenger fake stands in for the platform messenger and records per
 * channel what the handlers send and set.
 */
package app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.EditText;

import androidx.lifecycle.d0_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiRequest;
import channels.MultiChannel;
import common.BackgroundQueue;
import handlers.CallHandler;
import keyboard.KeyboardCallHandler;
import kotlin.collections.EmptyList;
import localization.Localization;
import maps.MapController;
import messaging.JsonCodec;
import messaging.MessageHandler;
import messaging.MessageSource;
import messaging.QueueOptions;
import messaging.ReplyCallback;
import messaging.StandardCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import remote.RemoteService;
import tasks.TaskSource;
import widgets.EditTextAdapter;
import widgets.ResourceLookup;
import wrappers.Wrappers;

@RunWith(RobolectricTestRunner.class)
public class TaggedHandlerRolesTest {
    /** Keeps what is sent and the handlers set, per channel. */
    static final class Messenger implements MessageSource {
        /**
         * HashMap.put overwrites, so only the last message sent on each channel is kept.
         */
        final Map<String, ByteBuffer> sent = new HashMap<>();
        final Map<String, MessageHandler> handlers = new HashMap<>();

        public BackgroundQueue makeBackgroundTaskQueue(QueueOptions options) { return null; }
        public void send(String channel, ByteBuffer message, ReplyCallback callback) { sent.put(channel, message); }
        /**
         * Setting a null handler still adds the channel as a key, which counts in handlers.size().
         */
        public void setMessageHandler(String channel, MessageHandler handler, BackgroundQueue queue) { handlers.put(channel, handler); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userLocationReachesTheMapChannel() {
        Messenger messenger = new Messenger();
        TaggedHandler handler = new TaggedHandler(3, new MapController(new MultiChannel(messenger, "map_1", StandardCodec.INSTANCE, null, 21)));
        // With null passed in, the handler sends nothing; the later lookup of "map_1" therefore
        // sees only the real fix.
        handler.onLocationChanged(d0_2.u(null));
        assertTrue(messenger.sent.isEmpty());
        Location location = new Location("gps");
        location.setLatitude(33.3);
        location.setLongitude(44.4);
        location.setTime(1234L);
        handler.onLocationChanged(d0_2.u(location));
        // The second element of the decoded call is the argument map, and its userLocation entry
        // holds the fix.
        kotlin.Pair<String, Object> call = StandardCodec.INSTANCE.decodeMethodCall(messenger.sent.get("map_1"));
        assertEquals("map#onUserLocationUpdated", call.getFirst());
        Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) call.getSecond()).get("userLocation");
        // The position is a two-element double array of latitude then longitude, and the timestamp
        // is the Location's time as a long.
        assertEquals(33.3, ((double[]) user.get("position"))[0], 0);
        assertEquals(44.4, ((double[]) user.get("position"))[1], 0);
        assertEquals(1234L, user.get("timestamp"));
    }

    @Test
    public void requestGoesOneWayThroughTheBinder() {
        List<Object> got = new ArrayList<>();
        IBinder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("svc");
                got.add(code);
                got.add(flags);
                got.add(reply);
                got.add(data.readInt());
                got.add(data.readString());
                return true;
            }
        };
        ApiRequest request = new ApiRequest() {
            public int describeContents() { return 0; }
            public void writeToParcel(Parcel parcel, int flags) { parcel.writeString("request"); }
        };
        TaskSource completion = new TaskSource();
        // The request is sent with the one-way flag and no reply parcel, and the completion source
        // is completed without waiting for any answer.
        new TaggedHandler(request, null).accept((remote.RemoteClient) () -> new RemoteService(service, "svc"), completion);
        // The expected list is the transaction code 1, the one-way flag, a null reply, then the
        // int 1 and the request's own string written ahead of it.
        assertEquals(java.util.Arrays.asList(1, IBinder.FLAG_ONEWAY, null, 1, "request"), got);
        assertTrue(completion.task.complete);
    }

    @Test
    public void localizedStringIsLookedUpByName() {
        TaggedHandler handler = new TaggedHandler(1, new Localization(app));
        // A null locale still finds app_name, the "ar-IQ" tag still yields "Expired" in this
        // resource set, and an unknown name gives null rather than an exception.
        assertEquals("Garrinor Captain", handler.getLocalizedString("app_name", null));
        assertEquals("Expired", handler.getLocalizedString("offer_expired", "ar-IQ"));
        assertNull(handler.getLocalizedString("no_such_string", "en"));
    }

    @Test
    public void systemKeyboardAndSensitiveContentChannelsGetTheirHandlers() {
        Messenger messenger = new Messenger();
        // Kind 7 gives a delegate that is a MultiChannel on "flutter/system" using the JSON codec.
        MultiChannel system = (MultiChannel) new TaggedHandler(messenger, 7).delegate;
        assertEquals("flutter/system", system.name);
        assertSame(JsonCodec.INSTANCE, system.codec);
        new TaggedHandler(messenger, 3);
        new TaggedHandler((MessageSource) messenger);
        // Only two handlers were installed, by kind 3 and by the messenger-only constructor; the
        // get calls below would throw a NullPointerException if either channel had no handler.
        assertEquals(2, messenger.handlers.size());
        List<ByteBuffer> replies = new ArrayList<>();
        messenger.handlers.get("flutter/keyboard").onMessage(StandardCodec.INSTANCE.encodeMethodCall("getKeyboardState", null), replies::add);
        messenger.handlers.get("flutter/sensitivecontent").onMessage(StandardCodec.INSTANCE.encodeMethodCall("isSupported", null), replies::add);
        // The keyboard state is an empty map wrapped in a success envelope, while the
        // sensitive-content handler answers isSupported with a null reply.
        assertEquals(StandardCodec.INSTANCE.encodeSuccessEnvelope(new HashMap<>()), replies.get(0));
        assertNull(replies.get(1));
    }

    @Test
    public void editTextAdapterResourceWrapperAndMigrations() {
        EditText text = new EditText(app);
        assertSame(text, ((EditTextAdapter) new TaggedHandler(text).delegate).text);
        // ofKind(17) gives kind 4, with the delegate wrapping a resource lookup for id 17.
        TaggedHandler wrapper = TaggedHandler.ofKind(17);
        assertEquals(4, wrapper.kind);
        assertEquals(17, ((ResourceLookup) ((Wrappers) wrapper.delegate).wrapped).id);
        // The migration function with argument 1 returns the shared empty list.
        assertSame(EmptyList.INSTANCE, new MappingFunction(1).invoke(app));
    }
}
