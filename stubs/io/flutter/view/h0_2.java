// Stand-in for a Flutter view helper built on an executor.
package io.flutter.view;

import java.util.concurrent.Executor;

public final class h0_2 {
    public final Executor executor;

    public h0_2(Executor executor) {
        this.executor = executor;
    }
}
