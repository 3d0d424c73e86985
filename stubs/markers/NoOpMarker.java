// Stand-in for kotlinx's internal Symbol: a named marker compared by identity.
package markers;

public final class NoOpMarker {
    public final String symbol;

    public NoOpMarker(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
