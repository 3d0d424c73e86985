// Stand-in for the bundled consumer a collector hands each value to.
package consumers;

public interface ConsumerAction {
    void accept(Object value);
}
