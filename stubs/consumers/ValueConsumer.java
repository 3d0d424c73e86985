// Stand-in for the consumer a window-layout listener hands its values to.
package consumers;

public interface ValueConsumer {
    void accept(Object value);
}
