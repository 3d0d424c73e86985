// Stand-in for a Flutter editing-plugin interface that d0_2 implements without overriding members.
package io.flutter.plugin.editing;

public interface b_2 {
}
