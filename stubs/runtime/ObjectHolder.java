// Stand-in for kotlin's Ref.ObjectRef: a box for a local that outlives a suspension.
package runtime;

public final class ObjectHolder {
    public Object element;
}
