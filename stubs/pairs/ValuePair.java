// Stand-in for the bundled Kotlin pair with its fields open.
package pairs;

public final class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
