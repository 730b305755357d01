/*
 * Factory that returns ExecutorModule's executor, and throws NullPointerException if that executor
 * is null. create() returns one shared instance held lazily in a nested holder class, and get()
 * delegates to the static provideExecutor.
 */
package unnamed;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ExecutorProvider implements Factory<Executor> {

    private static final class InstanceHolder {
        private static final ExecutorProvider INSTANCE = new ExecutorProvider();
    }

    public static Executor provideExecutor() {
        return Preconditions.checkNotNull(
                ExecutorModule.executor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ExecutorProvider create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Executor get() {
        return provideExecutor();
    }
}
