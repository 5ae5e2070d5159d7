package com.fennolor.art.studio.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs {@link #doInBackground} on a background thread between {@link #onPreExecute} (on the
 * calling UI thread) and {@link #onPostExecute} (on the main looper). Tasks run one after another;
 * a cancelled task skips onPostExecute.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One daemon thread: tasks run in the order queued, and a waiting task does not keep the
     * process alive.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BaseAsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Results come back on the main thread, whichever thread called execute.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private volatile Thread worker;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /** Starts the task; a task runs once only. */
    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: it is " + status);
        }
        status = Status.RUNNING;
        // Runs on the caller's thread before anything is queued.
        onPreExecute();
        EXECUTOR.execute(() -> {
            worker = Thread.currentThread();
            // A task cancelled before its turn never runs doInBackground.
            final Result result = cancelled ? null : doInBackground(params);
            // Cleared so a later cancel does not interrupt the shared thread while it runs another
            // task.
            worker = null;
            MAIN.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
                // Set on the main thread, so FINISHED is seen only after onPostExecute returned or
                // was skipped.
                status = Status.FINISHED;
            });
        });
        return this;
    }

    public final Status getStatus() {
        return status;
    }

    /** Marks the task cancelled (interrupting its thread if asked); false when it had finished or was cancelled already. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // A running task still returns true, even though doInBackground may go on to complete.
        if (status == Status.FINISHED || cancelled) {
            return false;
        }
        cancelled = true;
        Thread thread = worker;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }
}
