// Stand-in for the class reference androidx.window casts consumer values with.
package reflect;

public final class ClassDescriptor {
    public final Class<?> type;

    public ClassDescriptor(Class<?> type) {
        this.type = type;
    }

    public Object cast(Object value) {
        return type.cast(value);
    }
}
