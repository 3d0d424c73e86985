// Stand-in for the bundled state exception carrying a kind.
package failures;

public final class InvalidStateException extends IllegalStateException {
    public final int kind;

    public InvalidStateException(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
