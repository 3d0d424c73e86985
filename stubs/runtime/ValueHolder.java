// Stand-in for kotlin's Ref.ObjectRef under the name EditScope's frame gives it.
package runtime;

public final class ValueHolder {
    public Object element;
}
