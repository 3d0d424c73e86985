// Stand-in for Flutter's StandardMethodCodec: a call is [method, arguments], an answer [result],
// here in Java's serialized form (both ends of a channel use this codec).
package messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import kotlin.Pair;

public final class StandardCodec implements MethodCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();

    private StandardCodec() { }

    @Override
    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        return encode(new Object[]{method, arguments});
    }

    @Override
    public Pair<String, Object> decodeMethodCall(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        // Reads through a duplicate, so the caller's buffer keeps its position, unlike Flutter's
        // codec, which reads message itself and advances it.
        message.duplicate().get(bytes);
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            Object[] call = (Object[]) input.readObject();
            return new Pair<>((String) call[0], call[1]);
        } catch (IOException | ClassNotFoundException | ClassCastException error) {
            throw new IllegalArgumentException("Method call corrupted", error);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new Object[]{result});
    }

    private static ByteBuffer encode(Object[] parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(parts);
        } catch (IOException error) {
            throw new IllegalArgumentException("Unsupported value", error);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }
}
