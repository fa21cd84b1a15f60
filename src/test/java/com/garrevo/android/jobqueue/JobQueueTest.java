/*
 * Robolectric tests of the job queue: retry with backoff on worker threads, persistence of
 * network-bound jobs across managers, and tag-based cancellation of queued and running jobs. Jobs
 * are TJob instances that report runs and cancels into the shared events queue. The tests drain
 * that queue with timeouts, so a missing event shows as null instead of a hang. Network is
 * switched by swapping the shadow connectivity manager's active network, and every manager made by
 * manager() is stopped after each test.
 */
package com.garrevo.android.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobQueueTest {
    /**
     * Static so that events from jobs run by any manager, and from ThrottlingSchedulerTest, land
     * in one queue.
     */
    static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * A latch with count 0 is open, so "block" jobs pass straight through unless a test installs a
     * closed one.
     */
    static volatile CountDownLatch gate = new CountDownLatch(0);
    static volatile String thread;

    /** Fails its first `fails` runs; names starting with "block" wait for the gate first. */
    public static class TJob extends Job {
        final String name;
        final int fails;
        final boolean retry;
        /**
         * Counts this instance's runs, so the first fails runs throw and later ones succeed.
         */
        int runs;

        TJob(String name, int fails, boolean retry, Params params) {
            super(params);
            this.name = name;
            this.fails = fails;
            this.retry = retry;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            thread = Thread.currentThread().getName();
            events.add("run " + name);
            if (name.startsWith("block")) gate.await();
            if (++runs <= fails) throw new IllegalStateException(name);
        }

        @Override
        protected void onCancel(int reason, Throwable throwable) {
            events.add("cancel " + name + " " + reason);
        }

        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
            // With retry, backoff starts at 100 ms; without it, the first failure cancels the job.
            return retry ? RetryConstraint.createExponentialBackoff(runCount, 100) : RetryConstraint.CANCEL;
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once at construction, so online(true) can restore the network the test started
     * with.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();
    private final List<JobQueueManager> managers = new ArrayList<>();

    @Before
    public void setUp() {
        events.clear();
    }

    @After
    public void tearDown() {
        // Opens the gate first, so no worker is left waiting inside a block job when the managers
        // stop.
        gate.countDown();
        for (JobQueueManager m : managers) m.stop();
    }

    private JobQueueManager manager() {
        managers.add(new JobQueueManager(ctx, null));
        return managers.get(managers.size() - 1);
    }

    private void online(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    static List<String> take(int n) throws InterruptedException {
        List<String> taken = new ArrayList<>();
        // Each missing event becomes null in the list, so the comparison fails after 5 s instead
        // of blocking.
        for (int i = 0; i < n; i++) taken.add(events.poll(5, TimeUnit.SECONDS));
        return taken;
    }

    private static Set<String> names(Collection<Job> jobs) {
        Set<String> names = new HashSet<>();
        for (Job job : jobs) names.add(((TJob) job).name);
        return names;
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void runsOnWorkersRetriesWithBackoffAndFails() throws Exception {
        JobQueueManager m = manager();
        long start = System.nanoTime();
        m.addJob(new TJob("a", 2, true, new Params(1)));
        // Two failures and then a success make three runs.
        assertEquals(Arrays.asList("run a", "run a", "run a"), take(3));
        // retried after 100 ms, then 200 ms
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        assertTrue(thread.startsWith("jobqueue-worker"));
        m.addJob(new TJob("b", 5, false, new Params(1)));
        // Without retry, one failed run ends in onCancel with reason 4.
        assertEquals(Arrays.asList("run b", "cancel b 4"), take(2));
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void persistentJobSurvivesNewManager() throws Exception {
        online(false);
        JobQueueManager first = manager();
        first.addJob(new TJob("p", 0, true, new Params(1).requireNetwork().persist()));
        // While offline, the network-bound job must not run.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        first.stop();
        online(true);
        // The new manager on the same context finds the stored job and runs it once the device is
        // online.
        manager();
        assertEquals("run p", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelsQueuedAtOnceAndRunningWhenTheyFinish() throws Exception {
        online(false);
        gate = new CountDownLatch(1);
        JobQueueManager m = manager();
        m.addJob(new TJob("block1", 1, true, new Params(1).addTags("t")));
        m.addJob(new TJob("block2", 0, true, new Params(1).addTags("t")));
        // q and other need network, so they stay queued, while the two block jobs need none and
        // start, then hold on the gate.
        m.addJob(new TJob("q", 0, true, new Params(1).requireNetwork().persist().addTags("t")));
        m.addJob(new TJob("other", 0, true, new Params(1).requireNetwork().persist().addTags("u")));
        assertEquals(set("run block1", "run block2"), new HashSet<>(take(2)));
        BlockingQueue<CancelResult> results = new LinkedBlockingQueue<>();
        m.cancelJobsInBackground(results::add, TagConstraint.ANY, "t");
        // The result waits for the running matches, so nothing arrives while both block jobs hold.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        gate.countDown();
        CancelResult result = results.poll(5, TimeUnit.SECONDS);
        // block1 threw after the cancel, block2 finished its work
        assertEquals(set("q", "block1"), names(result.getCancelledJobs()));
        assertEquals(set("block2"), names(result.getFailedToCancel()));
        // The queued job and the one that threw both get onCancel with reason 3, and block1 is not
        // retried even though its retry flag is set.
        assertEquals(set("cancel q 3", "cancel block1 3"), new HashSet<>(take(2)));
        // the cancelled persistent job left the database, the other did not
        m.stop();
        online(true);
        manager();
        assertEquals("run other", events.poll(5, TimeUnit.SECONDS));
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anyMatchesOneTagAllNeedsEvery() throws Exception {
        online(false);
        JobQueueManager m = manager();
        m.addJob(new TJob("x", 0, true, new Params(1).requireNetwork().addTags("x")));
        m.addJob(new TJob("xy", 0, true, new Params(1).requireNetwork().addTags("x", "y")));
        m.addJob(new TJob("y", 0, true, new Params(1).requireNetwork().persist().addTags("y")));
        // ALL needs both tags, so only xy matches; ANY then takes the rest, and the third cancel
        // finds nothing, showing that cancelled jobs leave the queue.
        assertEquals(set("xy"), cancel(m, TagConstraint.ALL, "x", "y"));
        assertEquals(set("x", "y"), cancel(m, TagConstraint.ANY, "x", "y"));
        assertEquals(set(), cancel(m, TagConstraint.ANY, "x", "y"));
    }

    private static Set<String> cancel(JobQueueManager m, TagConstraint constraint, String... tags) throws InterruptedException {
        BlockingQueue<CancelResult> results = new LinkedBlockingQueue<>();
        m.cancelJobsInBackground(results::add, constraint, tags);
        return names(results.poll(5, TimeUnit.SECONDS).getCancelledJobs());
    }
}
