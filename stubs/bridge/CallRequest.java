// Stand-in for Flutter's method call: the method name and its arguments, as the UI sent them.
package bridge;

public final class CallRequest {
    public final String method;
    public final Object arguments;

    public CallRequest(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
