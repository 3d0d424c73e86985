/*
 * Multipurpose handler: kind picks the role, and delegate holds the object that role acts on.
 * Methods cast delegate to the type they need, so calling one meant for another kind throws
 * ClassCastException. Store methods forward to a DataProducer, FlowSource or Dispatcher, or treat
 * delegate as a StateFlow of StoreState updated by compare-and-set. Other roles send a parcel to a
 * remote service, turn location updates into map channel calls, look up localized strings, or
 * register channel handlers in their constructors.
 */
package app.datastore;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.widget.EditText;

import androidx.lifecycle.d0_2;

import api.ApiRequest;
import callbacks.ResultCallback;
import calls.CallFeature;
import calls.RemoteCall;
import channels.MultiChannel;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import dispatch.Dispatcher;
import dart.EngineMessenger;
import errors.Errors;
import app.flow.internal.FlowCollector;
import app.flow.internal.FlowSource;
import flow.StateFlow;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlin.jvm.functions.Function2;
import handlers.CallHandler;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import keyboard.KeyboardCallHandler;
import localization.Localization;
import maps.MapController;
import kotlinx.coroutines.internal.Symbol;
import messaging.JsonCodec;
import messaging.MessageSource;
import messaging.StandardCodec;
import preferences.UpdateLambda;
import remote.RemoteClient;
import remote.RemoteService;
import requests.ParcelableRequest;
import tasks.TaskSource;
import kotlin.jvm.internal.Intrinsics;
import widgets.EditTextAdapter;
import widgets.ResourceLookup;
import wrappers.Wrappers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.maplibre.android.log.Logger;

public final class TaggedHandler implements ResultCallback, LocationListener, DataProducer, RemoteCall, FlowSource {
    public final int kind;
    /**
     * Not final and typed Object because its type depends on the constructor; some constructors
     * leave it null.
     */
    public Object delegate;

    /**
     * block is wrapped in an UpdateLambda first, so the delegate runs the wrapper and not block
     * itself.
     */
    @Override
    public Object produce(Function2 block, SuspendLambda continuation) {
        return ((DataProducer) this.delegate).produce(new UpdateLambda(block, null, 0), continuation);
    }

    /**
     * Writes the interface token, the int 1 and the request into a pooled Parcel. It sends the
     * parcel as transaction 1 with flags 1 and no reply parcel, then completes taskSource with
     * null. Any Throwable is rethrown unchanged.
     */
    @Override
    public void accept(Object submission, Object consumer) {
        try {
            TaskSource taskSource = (TaskSource) consumer;
            var service = (RemoteService) ((RemoteClient) submission).getService();
            var request = (ParcelableRequest) this.delegate;
            final Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.descriptor);
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
            // The finally recycles the parcel even when transact throws. In that case setResult is
            // skipped and the error reaches the caller.
            try {
                service.remote.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            taskSource.setResult(null);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private final void onFailure(Exception exception) {
    }

    @Override
    public void onError(Exception exception) {
        // Only kind 2 logs the failure, under the location component tag; every other kind ignores
        // it.
        switch (this.kind) {
            case 2:
                Logger.e("Mbgl-LocationComponent", "Failed to obtain location update", exception);
            default:
        }
    }

    @Override
    public void onLocationChanged(d0_2 holder) {
        // Kind 2 holds its component weakly, so once the component has been collected the update
        // is dropped.
        switch (this.kind) {
            case 2: {
                var locationComponent = ((WeakReference<org.maplibre.android.location.t_2>) this.delegate).get();
                if (locationComponent != null) {
                    locationComponent.p(holder.y(), false);
                }
                return;
            }

            default: {
                // Every other kind sends the location to the map channel as a map keyed by field
                // name, nested under userLocation. A null location sends nothing.
                var mapController = (MapController) this.delegate;
                Location location = (Location) holder.y();
                if (location != null) {
                    Map<String, Object> userLocation = new HashMap<>(6);
                    // position is a two-element array: latitude first, then longitude.
                    userLocation.put("position", new double[]{location.getLatitude(),
                            location.getLongitude()});
                    userLocation.put("speed", location.getSpeed());
                    userLocation.put("altitude", location.getAltitude());
                    userLocation.put("bearing", location.getBearing());
                    userLocation.put("speed", location.getSpeed());
                    userLocation.put("horizontalAccuracy", location.getAccuracy());
                    // Vertical accuracy needs API level 26; on older devices the key is left out
                    // entirely rather than sent as null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Float verticalAccuracy;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            verticalAccuracy = location.getVerticalAccuracyMeters();
                        } else {
                            verticalAccuracy = null;
                        }
                        userLocation.put("verticalAccuracy", verticalAccuracy);
                    }
                    userLocation.put("timestamp", location.getTime());
                    var callArguments = new HashMap<String, Object>(1);
                    callArguments.put("userLocation", userLocation);
                    mapController.channel.invokeMethod("map#onUserLocationUpdated", callArguments, null);
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }

    @Override
    public FlowSource flow() {
        return ((DataProducer) this.delegate).flow();
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // The collector is wrapped in a kind 1 CollectorWrapper. A suspension marker from the
        // delegate is passed back so the caller suspends; otherwise completion is reported as
        // Unit.
        Object result = ((FlowSource) this.delegate).collect(new CollectorWrapper(collector, 1), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }

    @Override
    public Object handle(StoreRequest request) {
        return ((Dispatcher) this.delegate).dispatch(request);
    }

    /**
     * Kind 7 keeps a JSON-codec system channel as its delegate. Any other kind creates a
     * standard-codec sensitive-content channel with a CallHandler pointing back here, and leaves
     * delegate null.
     */
    public TaggedHandler(EngineMessenger binaryMessenger, int kind) {
        this.kind = kind;
        switch (kind) {
            case 7: {
                this.delegate = new MultiChannel(binaryMessenger, "flutter/system", JsonCodec.INSTANCE, null, 20);
                return;
            }
            default: {
                var sensitiveContentChannel = new MultiChannel(binaryMessenger, "flutter/sensitivecontent", StandardCodec.INSTANCE, null, 21);
                var sensitiveContentHandler = new CallHandler(8, this);
                sensitiveContentChannel.setHandler(sensitiveContentHandler);
            }
        }
    }

    public TaggedHandler(ApiRequest request, CallFeature feature) {
        this.kind = 13;
        this.delegate = request;
    }

    /**
     * Kind 0 starts its StateFlow at InitialState, which updateState replaces with the first value
     * it receives.
     */
    public TaggedHandler() {
        this.kind = 0;
        this.delegate = new StateFlow(InitialState.INSTANCE);
    }

    /**
     * Kind 5 registers a keyboard handler on the keyboard channel and leaves delegate null.
     */
    public TaggedHandler(MessageSource messageSource) {
        this.kind = 5;
        KeyboardCallHandler keyboardHandler = new KeyboardCallHandler(this);
        new MultiChannel(messageSource, "flutter/keyboard", StandardCodec.INSTANCE, null, 21).setHandler(keyboardHandler);
    }

    public TaggedHandler(EditText text) {
        this.kind = 11;
        this.delegate = new EditTextAdapter(text);
    }

    public TaggedHandler(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Kind 2 stores a WeakReference, so this handler does not keep the location component alive.
     */
    public TaggedHandler(org.maplibre.android.location.t_2 locationComponent) {
        this.kind = 2;
        this.delegate = new WeakReference<>(locationComponent);
    }

    public static TaggedHandler ofKind(int id) {
        return new TaggedHandler(4, Wrappers.wrap(ResourceLookup.forId(id)));
    }

    /**
     * Valid only when delegate is a StateFlow, as with kind 0; the current value is read without
     * suspending.
     */
    public StoreState currentState() {
        return (StoreState) ((StateFlow) this.delegate).getValue();
    }

    /**
     * With a locale, a copy of the base configuration set to that locale yields a new context, so
     * the string resolves for that locale; without one the base context is used. The identifier is
     * always looked up in the base package. A missing resource gives id 0 and a null result.
     */
    public String getLocalizedString(String name, String locale) {
        var base = ((Localization) this.delegate).context;
        Context context = base;
        if (locale != null) {
            Locale parsedLocale = Localization.localeFromString(locale);
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(parsedLocale);
            context = base.createConfigurationContext(configuration);
        }
        int id = context.getResources().getIdentifier(name, "string", base.getPackageName());
        if (id != 0) {
            return context.getResources().getString(id);
        }
        return null;
    }

    /**
     * Retries until compareAndSet succeeds, recomputing the next state from the latest value each
     * time so a concurrent change is not overwritten. An initial or resettable state is replaced
     * by value, a value state only by a higher version, and a failed state is kept.
     */
    public void updateState(StoreState value) {
        value.getClass();
        StateFlow flow = (StateFlow) this.delegate;
        Object prev, state, next;
        do {
            prev = flow.getValue();
            state = (StoreState) prev;
            // Logic to calculate the next state based on 'value'
            if (state instanceof ResettableState || Intrinsics.areEqual(state, InitialState.INSTANCE)) {
                state = value;
            } else if (state instanceof ValueState) {
                // For example, with current version 3, a value of version 4 replaces it, while
                // version 3 or 2 leaves it in place, so an older write cannot roll the state back.
                long currentVersion = ((ValueState) state).version;
                long newVersion = value.version;
                if (newVersion > currentVersion) state = value;
            } else if (state instanceof FailedState) {
                // a failed state is kept as it is
            } else {
                // Reaching an unset state fails outright. Any other unknown subtype throws
                // NoWhenBranchMatchedException.
                if (!(state instanceof UnsetState)) {
                    throw new NoWhenBranchMatchedException();
                }
                Errors.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542");
                return;
            }

            next = state;
            Symbol marker = NullSurrogateKt.NULL;
            if (prev == null) prev = marker;
            if (next == null) next = marker;
        } while (!flow.compareAndSet(prev, next));
    }


}
