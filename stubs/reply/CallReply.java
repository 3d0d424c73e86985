// Stand-in for Flutter's method call result, which the engine hands in with each call.
package reply;

public interface CallReply {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
