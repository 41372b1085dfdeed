/*
 * Drives StatureQueue by hand: both executors only append tasks to deques, so each test runs them
 * itself and reads the order of events from the log. A job's prepare step runs when the job
 * starts, and its callable runs as a worker task. Its completion runs as a main task, which then
 * starts the next waiting job.
 */
package games.dmg.spigotheights;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class StatureQueueTest {
    static final String SHUTDOWN = "Stature service is shutting down.";
    final ArrayDeque<Runnable> worker = new ArrayDeque<>(), main = new ArrayDeque<>();
    final StatureQueue queue = new StatureQueue(worker::add, main::add);
    final List<String> log = new ArrayList<>();

    void submit(String name, Supplier<Callable<Double>> prepare) {
        queue.submit(() -> { log.add("prepare " + name); return prepare.get(); },
                (result, error) -> log.add(name + " " + (error == null ? result : error.getMessage())));
    }

    void submit(String name) { submit(name, () -> () -> 1.0); }

    /**
     * Runs one worker task and then one main task; either remove throws if its deque is empty.
     */
    void step() {
        worker.remove().run();
        main.remove().run();
    }

    @Test
    void runsOneJobAtATimeInOrder() {
        submit("1");
        submit("2");
        worker.remove().run();
        assertEquals(List.of("prepare 1"), log);
        main.remove().run();
        // "prepare 2" is logged inside the main task, because completing job 1 starts job 2.
        assertEquals(List.of("prepare 1", "1 1.0", "prepare 2"), log);
        step();
        assertEquals("2 1.0", log.get(3));
    }

    @Test
    void failuresReachCompletionAndTheQueueMovesOn() {
        submit("w", () -> () -> { throw new IOException("work failed"); });
        // A throwing prepare is reported at once with no worker task, so two steps finish w and
        // then g.
        submit("p", () -> { throw new IllegalStateException("prepare failed"); });
        submit("g");
        step();
        step();
        assertEquals(List.of("prepare w", "w work failed", "prepare p", "p prepare failed", "prepare g", "g 1.0"), log);
    }

    @Test
    void refusesThe257thWaitingJob() {
        // With i from 0 to 256 there are 257 jobs: job 0 starts and 256 wait. That makes x the
        // 257th waiting job, and it is refused before any task runs.
        for (int i = 0; i <= 256; i++) submit("" + i);
        submit("x");
        assertEquals(List.of("prepare 0", "x Too many pending stature operations; try again shortly."), log);
    }

    @Test
    void closeFailsQueuedJobsAndLaterSubmits() {
        submit("1");
        submit("2");
        // Waiting job 2 and the later job 3 fail synchronously. Running job 1 still completes on
        // the next step.
        queue.close();
        submit("3");
        step();
        assertEquals(List.of("prepare 1", "2 " + SHUTDOWN, "3 " + SHUTDOWN, "1 1.0"), log);
    }
}
