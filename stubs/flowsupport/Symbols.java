// Stand-in for kotlinx's flow NULL surrogate: stands for null inside a state flow.
package flowsupport;

import markers.NoOpMarker;

public final class Symbols {
    private Symbols() { }

    public static final NoOpMarker NULL = new NoOpMarker("NULL");
}
