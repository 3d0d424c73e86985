/*
 * Plain JUnit tests of d0_2 roles that need no Android runtime, each reached through a different
 * constructor: bounds built from LatLng points, a messenger forwarding to an engine, menu
 * callbacks routed through an ActionMenuView, a cipher lookup and coroutine flows. Fakes append
 * every call and argument to one list, so a single comparison checks order, values and the
 * defaults filled in for omitted arguments. The collect helper runs a flow to completion inside
 * runBlocking and returns what it emitted.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import common.BackgroundQueue;
import crypto.CipherFactory;
import dart.EngineMessenger;
import failures.InvalidStateException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import menu.MenuCallback;
import menu.MenuModel;
import menuhost.MenuProviderEntry;
import messaging.MessageHandler;
import messaging.QueueOptions;
import messaging.ReplyCallback;
import org.junit.Test;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

/** d0_2 roles that need no Android runtime. */
public class D0_2Test {

    @Test
    public void boundsSpanAllPoints() {
        d0_2 points = new d0_2(0);
        points.z(new LatLng(10, 20));
        points.z(new LatLng(-5, 40));
        LatLngBounds bounds = points.t();
        // With points (10, 20) and (-5, 40), the box takes the extremes of each axis: north 10,
        // south -5, east 40 and west 20.
        assertEquals(10, bounds.latitudeNorth, 0);
        assertEquals(40, bounds.longitudeEast, 0);
        assertEquals(-5, bounds.latitudeSouth, 0);
        assertEquals(20, bounds.longitudeWest, 0);
    }

    @Test
    public void boundsNeedTwoPoints() {
        d0_2 points = new d0_2(0);
        points.z(new LatLng(1, 2));
        // A single point is refused with InvalidStateException, and the message states the count
        // it had.
        InvalidStateException e = assertThrows(InvalidStateException.class, points::t);
        assertEquals("Cannot create a LatLngBounds from 1 items", e.getMessage());
    }

    @Test
    public void messengerForwardsToEngine() {
        List<Object> calls = new ArrayList<>();
        BackgroundQueue queue = new BackgroundQueue() { };
        // Each override records its arguments in call order, so the expected list shows exactly
        // what the messenger passed down.
        EngineMessenger engine = new EngineMessenger() {
            public BackgroundQueue makeBackgroundTaskQueue(QueueOptions options) {
                calls.add(options);
                return queue;
            }

            public void send(String channel, ByteBuffer message, ReplyCallback callback) {
                calls.addAll(Arrays.asList(channel, message, callback));
            }

            public void setMessageHandler(String channel, MessageHandler handler, BackgroundQueue taskQueue) {
                calls.addAll(Arrays.asList(channel, handler, taskQueue));
            }
        };
        d0_2 messenger = new d0_2(0, engine);
        ByteBuffer message = ByteBuffer.allocate(1);
        ReplyCallback reply = answer -> { };
        MessageHandler handler = (bytes, answer) -> { };
        QueueOptions options = new QueueOptions();
        assertSame(queue, messenger.makeBackgroundTaskQueue(options));
        // The shorter send and setMessageHandler overloads must forward null for the missing reply
        // callback or task queue, as the nulls in the expected list show.
        messenger.send("a", message);
        messenger.send("b", message, reply);
        messenger.setMessageHandler("c", handler);
        messenger.setMessageHandler("d", handler, queue);
        assertEquals(Arrays.asList(options, "a", message, null, "b", message, reply,
                "c", handler, null, "d", handler, queue), calls);
    }

    @Test
    public void menuItemGoesToFirstHandlingProvider() {
        List<String> asked = new ArrayList<>();
        Toolbar toolbar = new Toolbar();
        // asked.add returns true, so "&& false" makes the first provider decline after being
        // asked. Dispatch then moves to the second, which handles the item, so the third is never
        // asked.
        toolbar.K.g.add(new MenuProviderEntry(() -> asked.add("first") && false));
        toolbar.K.g.add(new MenuProviderEntry(() -> asked.add("second")));
        toolbar.K.g.add(new MenuProviderEntry(() -> asked.add("third")));
        ActionMenuView menuView = new ActionMenuView();
        d0_2 callback = new d0_2(0, menuView);
        // With nothing assigned to menuView.D, selection returns false and asks no provider, as
        // the final asked list confirms.
        assertFalse(callback.onMenuItemSelected(null, null));
        menuView.D = new d0_2(0, toolbar);
        assertTrue(callback.onMenuItemSelected(null, null));
        assertEquals(Arrays.asList("first", "second"), asked);
    }

    @Test
    public void menuModeReachesMenuViewCallback() {
        List<MenuModel> changed = new ArrayList<>();
        ActionMenuView menuView = new ActionMenuView();
        d0_2 callback = new d0_2(0, menuView);
        MenuModel menu = new MenuModel();
        // No MenuCallback is set yet, so this call must do nothing and must not throw. Only the
        // second call is recorded, leaving changed with one entry.
        callback.onMenuModeChange(menu);
        menuView.y = new MenuCallback() {
            public boolean onMenuItemSelected(MenuModel m, android.view.MenuItem item) {
                return false;
            }

            public void onMenuModeChange(MenuModel m) {
                changed.add(m);
            }
        };
        callback.onMenuModeChange(menu);
        assertEquals(Arrays.asList(menu), changed);
    }

    @Test
    public void cipherLookup() throws Exception {
        d0_2 engine = new d0_2(0, new CipherFactory());
        // The lookup behaves like Cipher.getInstance: a known transformation yields a cipher
        // reporting that name, and an unknown one throws NoSuchAlgorithmException.
        assertEquals("AES/GCM/NoPadding", ((Cipher) engine.getInstance("AES/GCM/NoPadding")).getAlgorithm());
        assertThrows(NoSuchAlgorithmException.class, () -> engine.getInstance("NoSuchCipher"));
    }

    private static List<Object> collect(d0_2 flow) throws InterruptedException {
        List<Object> values = new ArrayList<>();
        // Seen from Java, the suspend emit takes a continuation and returns Unit.INSTANCE when it
        // completes without suspending.
        FlowCollector<Object> collector = (value, continuation) -> {
            values.add(value);
            return Unit.INSTANCE;
        };
        // runBlocking gives collect a real continuation and waits for the flow to finish, so
        // values is complete when it is returned.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> flow.collect(collector, continuation));
        return values;
    }

    @Test
    public void collectRunsBlockAndUpstream() throws Exception {
        // Returning the second emit's result passes back its outcome, including a suspension
        // marker if the collector suspends.
        d0_2 block = new d0_2((kotlin.jvm.functions.Function2<FlowCollector<Object>, kotlin.coroutines.Continuation<? super Unit>, Object>) (c, continuation) -> {
            c.emit("x", continuation);
            return c.emit("y", continuation);
        });
        assertEquals(Arrays.asList("x", "y"), collect(block));
        // The tagged constructor wraps an existing flow; collecting it must pass flowOf's values
        // through in order.
        assertEquals(Arrays.asList(1, 2), collect(new d0_2(0, FlowKt.flowOf(1, 2))));
    }

    @Test
    public void collectReleasesCollectorWhenBlockThrows() {
        List<FlowCollector<Object>> held = new ArrayList<>();
        // The block keeps the collector it was handed and then fails, so the test can use that
        // collector after collect has ended.
        d0_2 block = new d0_2((kotlin.jvm.functions.Function2<FlowCollector<Object>, kotlin.coroutines.Continuation<? super Unit>, Object>) (c, continuation) -> {
            held.add(c);
            throw new IllegalArgumentException("block failed");
        });
        FlowCollector<Object> collector = (value, continuation) -> Unit.INSTANCE;
        // The late emission runs in the collecting coroutine, so only the release refuses it.
        assertThrows(IllegalStateException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> {
                    assertThrows(IllegalArgumentException.class, () -> block.collect(collector, continuation));
                    // The block's exception must come out of collect. An emit afterwards on the
                    // kept collector must fail with IllegalStateException, which escapes
                    // runBlocking to the outer assertThrows.
                    return held.get(0).emit("late", continuation);
                }));
    }
}
