// Stand-in for the bundled provider lambda: hands back the value it captured, whatever its kind.
package providers;

import kotlin.jvm.functions.Function0;

public final class ValueProvider implements Function0<Object> {
    public final int kind;
    public final Object captured;

    public ValueProvider(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    public Object get() {
        return captured;
    }

    @Override
    public Object invoke() {
        return get();
    }
}
