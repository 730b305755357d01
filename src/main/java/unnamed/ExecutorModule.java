package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Supplies the background executor: one worker thread, whose task failures are printed and do not
 * stop the thread.
 */
final class ExecutorModule {

    private ExecutorModule() {
    }

    static Executor executor() {
        final ExecutorService delegate = Executors.newSingleThreadExecutor();
        return new Executor() {
            @Override
            public void execute(final Runnable command) {
                delegate.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            command.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }
}
