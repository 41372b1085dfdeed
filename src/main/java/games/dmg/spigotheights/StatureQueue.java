/*
 * Runs at most one job at a time from a FIFO deque. start pops a job, calls its prepare supplier
 * on the current thread and hands the resulting callable to the worker executor. The worker then
 * posts finish to the main executor, which calls complete and starts the next job. The running,
 * closed and jobs fields carry no synchronization, so they stay consistent only while submit,
 * close and finish run on the same thread.
 */
package games.dmg.spigotheights;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Serializes asynchronous stature work.
 *
 * <p>Each operation is prepared on the main thread, performs blocking work
 * on the worker, and publishes its completion back before the next starts.
 */
public final class StatureQueue {

    private record Job(
            Supplier<Callable<Double>> prepare,
            BiConsumer<Double, Exception> complete
    ) {}

    private final Executor worker;
    private final Executor main;
    private final ArrayDeque<Job> jobs = new ArrayDeque<>();
    private boolean running;
    private boolean closed;

    public StatureQueue(Executor worker, Executor main) {
        this.worker = worker;
        this.main = main;
    }

    public void submit(
            Supplier<Callable<Double>> prepare,
            BiConsumer<Double, Exception> complete
    ) {
        if (closed) {
            complete.accept(null, new IllegalStateException("Stature service is shutting down."));
            return;
        }
        // The cap counts only waiting jobs, since the running one has already left the deque. With
        // 256 jobs waiting, the next submit fails at once.
        if (jobs.size() >= 256) {
            complete.accept(
                    null,
                    new IllegalStateException("Too many pending stature operations; try again shortly."));
            return;
        }
        jobs.addLast(new Job(prepare, complete));
        start();
    }

    /**
     * Prevent new work and fail every queued job. A job already running on
     * the worker still completes.
     */
    public void close() {
        closed = true;
        while (!jobs.isEmpty()) {
            jobs.removeFirst().complete().accept(
                    null, new IllegalStateException("Stature service is shutting down."));
        }
    }

    private void start() {
        if (running || jobs.isEmpty()) return;
        running = true;
        Job job = jobs.removeFirst();

        try {
            Callable<Double> work = job.prepare().get();
            worker.execute(() -> {
                Double result = null;
                Exception failure = null;
                try {
                    result = work.call();
                } catch (Exception caught) {
                    failure = caught;
                }

                Double finalResult = result;
                Exception finalFailure = failure;
                main.execute(() -> finish(job, finalResult, finalFailure));
            });
        } catch (Exception failure) {
            finish(job, null, failure);
        }
    }

    private void finish(Job job, Double result, Exception failure) {
        try {
            job.complete().accept(result, failure);
        } finally {
            running = false;
            start();
        }
    }
}
