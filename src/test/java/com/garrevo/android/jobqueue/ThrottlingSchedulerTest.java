/*
 * Tests ThrottlingScheduler against a recording scheduler and against the platform job scheduler.
 * The unit tests pin the clock at 0 with a 1000 ms interval and check which requests are forwarded
 * and how delays and deadlines are rounded. The last test adds a persistent network job while
 * offline and inspects the pending platform job. It then drives PlatformJobService by hand to run
 * that job.
 */
package com.garrevo.android.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import com.garrevo.android.jobqueue.scheduling.PlatformJobService;
import com.garrevo.android.jobqueue.scheduling.PlatformScheduler;
import com.garrevo.android.jobqueue.scheduling.ScheduleConstraint;
import com.garrevo.android.jobqueue.scheduling.Scheduler;
import com.garrevo.android.jobqueue.timing.SystemTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThrottlingSchedulerTest {
    private final List<ScheduleConstraint> forwarded = new ArrayList<>();
    /**
     * Forwarded constraints are recorded in order, and the fixed clock of 0 makes every rounding
     * depend only on the requested values.
     */
    private final ThrottlingScheduler throttle = new ThrottlingScheduler(new Scheduler() {
        @Override
        public void request(ScheduleConstraint constraint) {
            forwarded.add(constraint);
        }

        @Override
        public void onFinished(ScheduleConstraint constraint, boolean keepScheduled) {
        }

        @Override
        public void cancelAll() {
        }
    }, () -> 0L, 1000);

    /** The forwarded constraint, or null when the request was dropped. */
    private ScheduleConstraint send(long delay, Long deadline, int network) {
        ScheduleConstraint c = new ScheduleConstraint("c" + forwarded.size(), delay, deadline, network);
        throttle.request(c);
        // Checking membership tells a dropped request from a forwarded one; the returned object is
        // the same one the throttle may have changed.
        return forwarded.contains(c) ? c : null;
    }

    @Test
    public void dropsCoveredRequestsAndRoundsDelaysUp() {
        ScheduleConstraint first = send(0, null, 0);
        // A delay of 0 is raised to one interval, 1000.
        assertEquals(1000, first.getDelayInMs());
        assertNull(send(500, null, 0));
        // 1000 rounds to 2000, not 1000, so rounding goes to the next interval boundary above the
        // delay; the earlier 500 mapped to 1000 and was dropped as already covered.
        assertEquals(2000, send(1000, null, 0).getDelayInMs());
        throttle.onFinished(first, false);
        // Once the 1000 ms request is finished, the same 500 ms request is forwarded again.
        assertNotNull(send(500, null, 0));
    }

    @Test
    public void coversOnlySameNetworkAndDeadlineWindow() {
        send(0, null, 0);
        // A request for a different network type is not covered by the pending one.
        assertNotNull(send(500, null, 1));
        assertEquals(Long.valueOf(1000), send(500, 800L, 0).getOverrideDeadlineInMs());
        // Deadline 500 rounds to the 1000 already pending, so this request is dropped; deadline
        // 1000 below goes to 2000 and is forwarded.
        assertNull(send(200, 500L, 0));
        assertEquals(Long.valueOf(2000), send(200, 1000L, 0).getOverrideDeadlineInMs());
    }

    @Test
    public void platformWakeUpRunsWaitingPersistentJob() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        JobQueueTest.events.clear();
        JobQueueManager m = new JobQueueManager(ctx, new ThrottlingScheduler(new PlatformScheduler(), new SystemTimer()));
        m.addJob(new JobQueueTest.TJob("w", 0, true, new Params(1).requireNetwork().persist()));
        // The throttled request reaches JobScheduler as a pending job with the default interval as
        // its minimum latency and an any-network constraint.
        JobInfo info = ctx.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(ThrottlingScheduler.DEFAULT_INTERVAL, info.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, info.getNetworkType());
        assertNull(JobQueueTest.events.poll(200, TimeUnit.MILLISECONDS));

        shadowOf(cm).setActiveNetworkInfo(network);
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // true says the service keeps working after returning; the run event then comes from the
        // queue's worker.
        assertTrue(service.onStartJob(params(info)));
        assertEquals("run w", JobQueueTest.events.poll(2, TimeUnit.SECONDS));
        ShadowJobService shadow = Shadow.extract(service);
        // Waits up to about 2 s for the service to report the job finished.
        for (int i = 0; i < 100 && !shadow.getIsJobFinished(); i++) Thread.sleep(20);
        assertTrue(shadow.getIsJobFinished());
        m.stop();
    }

    private static JobParameters params(JobInfo info) throws Exception {
        // Chooses the public JobParameters constructor with the most parameters and fills it by
        // type: the JobInfo's extras for a PersistableBundle, its id for every int, false for
        // booleans and null for the rest.
        Constructor<?> c = null;
        for (Constructor<?> k : JobParameters.class.getConstructors()) {
            if (c == null || k.getParameterCount() > c.getParameterCount()) c = k;
        }
        Class<?>[] types = c.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == PersistableBundle.class ? info.getExtras()
                    : types[i] == int.class ? (Object) info.getId() : types[i] == boolean.class ? (Object) false : null;
        }
        return (JobParameters) c.newInstance(args);
    }
}
