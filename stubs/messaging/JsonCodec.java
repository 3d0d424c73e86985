// Stand-in for Flutter's JSONMethodCodec: a call is {"method": .., "args": ..}, an answer the JSON
// array [result].
package messaging;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCodec implements MethodCodec {
    public static final JsonCodec INSTANCE = new JsonCodec();

    private JsonCodec() { }

    @Override
    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        try {
            return encode(new JSONObject().put("method", method).put("args", JSONObject.wrap(arguments)).toString());
        } catch (JSONException error) {
            throw new IllegalArgumentException("Invalid JSON", error);
        }
    }

    @Override
    public Pair<String, Object> decodeMethodCall(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.duplicate().get(bytes);
        try {
            JSONObject call = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            Object arguments = call.opt("args");
            return new Pair<>(call.getString("method"), arguments == JSONObject.NULL ? null : arguments);
        } catch (JSONException error) {
            throw new IllegalArgumentException("Invalid method call", error);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)).toString());
    }

    private static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }
}
