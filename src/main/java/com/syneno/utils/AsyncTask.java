package com.syneno.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own AsyncTask: doInBackground runs on an executor, the other callbacks on the main
 * thread. A cancelled task gets onCancelled(result) instead of onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /** Runs tasks one after another, in the order they were started. */
    public static final Executor DEFAULT_EXECUTOR = new SerialExecutor();
    public static final Executor EXECUTOR = DEFAULT_EXECUTOR;
    /** Runs tasks side by side on the app's pool. */
    public static final Executor THREAD_POOL_EXECUTOR = ExecutorProvider.getInstance();

    public enum Status { PENDING, RUNNING, FINISHED }

    private static Handler handler;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean invoked = new AtomicBoolean();
    private final FutureTask<Result> future;
    private volatile Status status = Status.PENDING;
    private volatile Params[] params;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                invoked.set(true);
                Result result = null;
                try {
                    if (!cancelled.get()) {
                        result = doInBackground(params);
                    }
                } finally {
                    postFinish(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before it ran still reports onCancelled.
                if (!invoked.get()) {
                    postFinish(null);
                }
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    /** By default the result goes to onCancelled(result), where the gallery's loaders take it. */
    protected void onPostExecute(Result result) {
        onCancelled(result);
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Status getStatus() {
        return status;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    /** Starts the task once; a task that was started already throws IllegalStateException. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("The task has already been executed");
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postFinish(final Result result) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                status = Status.FINISHED;
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static final class SerialExecutor implements Executor {
        private final java.util.ArrayDeque<Runnable> tasks = new java.util.ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                ExecutorProvider.getInstance().execute(active);
            }
        }
    }
}
