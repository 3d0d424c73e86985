// Stand-in for kotlin's Ref.ObjectRef as first() uses it: a box a collector writes its value into.
package jvm;

public final class ResponseHolder {
    public Object value;
}
