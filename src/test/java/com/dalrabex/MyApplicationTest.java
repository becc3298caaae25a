/*
 * Checks MyApplication's shared executor: getPool returns the same instance on every call, runs at
 * least five tasks at once, and after setPool returns the new executor.
 */
package com.dalrabex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's thread pool. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void poolRunsFiveTasksAtOnceAndCanBeReplaced() throws Exception {
		MyApplication app = MyApplication.getInstance();
		ExecutorService pool = app.getPool();
		assertSame(pool, app.getPool());
		// Each task waits for all five: they finish only if five threads run them together.
		CountDownLatch running = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			pool.execute(() -> {
				running.countDown();
				try {
					running.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		// The timed await returns false when fewer than five threads ever run together, so a
		// smaller pool fails after five seconds instead of hanging.
		assertTrue(running.await(5, TimeUnit.SECONDS));

		ExecutorService other = Executors.newSingleThreadExecutor();
		app.setPool(other);
		assertSame(other, app.getPool());
		// Both executors are shut down so that their threads do not outlive the test.
		pool.shutdown();
		other.shutdown();
	}
}
