// Stand-in for the bundled wrapper TaggedHandler kind 4 keeps a looked-up resource in.
package wrappers;

public final class Wrappers {
    public final Object wrapped;

    private Wrappers(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static Wrappers wrap(Object value) {
        return new Wrappers(value);
    }
}
