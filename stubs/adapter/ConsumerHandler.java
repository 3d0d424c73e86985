// Stand-in for androidx.window's consumer adapter handler: hands each accepted value to the consumer.
package adapter;

import consumers.ValueConsumer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import reflect.ClassDescriptor;

public final class ConsumerHandler implements InvocationHandler {
    private final ClassDescriptor clazz;
    private final ValueConsumer consumer;

    public ConsumerHandler(ClassDescriptor clazz, ValueConsumer consumer) {
        this.clazz = clazz;
        this.consumer = consumer;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                consumer.accept(clazz.cast(args[0]));
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            // toString also lands here and throws, unlike androidx.window's handler, which answers
            // it with the consumer's toString.
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
