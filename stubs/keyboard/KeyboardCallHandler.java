// Stand-in for Flutter's keyboard channel handler: "getKeyboardState" answers with the pressed keys
// its TaggedHandler holds (none until a map of them is set as its delegate).
package keyboard;

import java.util.HashMap;

import app.datastore.TaggedHandler;
import channels.MultiChannel;
import handlers.CallHandler;

public final class KeyboardCallHandler extends CallHandler {
    public KeyboardCallHandler(TaggedHandler target) {
        super(5, target);
    }

    @Override
    public void onMethodCall(String method, Object arguments, MultiChannel.Reply reply) {
        if (!"getKeyboardState".equals(method)) {
            reply.notImplemented();
            return;
        }
        Object pressed = target.delegate;
        reply.success(pressed != null ? pressed : new HashMap<>());
    }
}
