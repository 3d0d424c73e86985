// Stand-in for the bundled Flutter method-call handlers, chosen by kind. Kind 8 is the
// sensitive-content channel's: content sensitivity belongs to the engine, which is not here, so it
// answers every call with notImplemented.
package handlers;

import app.datastore.TaggedHandler;
import channels.MultiChannel;

public class CallHandler {
    public final int kind;
    public final TaggedHandler target;

    public CallHandler(int kind, TaggedHandler target) {
        this.kind = kind;
        this.target = target;
    }

    public void onMethodCall(String method, Object arguments, MultiChannel.Reply reply) {
        reply.notImplemented();
    }
}
