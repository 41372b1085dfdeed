package games.dmg.spigotheights;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Executor that queues completion callbacks and asks the wakeup to drain them. */
public final class CompletionMailbox implements Executor {
    private final Consumer<Runnable> wakeup;
    private final ConcurrentLinkedQueue<Runnable> ready =
            new ConcurrentLinkedQueue<>();

    /**
     * The wakeup receives a drain task to schedule; it may drop it, leaving tasks for a later
     * drain().
     */
    public CompletionMailbox(Consumer<Runnable> wakeup) { this.wakeup = wakeup; }

    @Override public void execute(Runnable task) {
        ready.add(task);
        // Every task requests a drain. A drain that finds the queue empty does nothing, so extra
        // wakeups are harmless.
        wakeup.accept(this::drain);
    }

    /** Runs every queued completion, including ones added while draining. */
    public void drain() {
        Runnable task;
        while ((task = ready.poll()) != null) task.run();
    }
}
