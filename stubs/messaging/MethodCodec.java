// Stand-in for Flutter's MethodCodec: method calls and their answers as bytes.
package messaging;

import java.nio.ByteBuffer;

import kotlin.Pair;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(String method, Object arguments);

    /** The method's name and its arguments. */
    Pair<String, Object> decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);
}
