/*
 * Checks LazyProvider and SetProvider. The lazy one calls its factory only once and keeps
 * returning that object. The set one gathers the value of every provider it holds, and a get that
 * races an unfinished get waits for it instead of resolving again.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ProviderTest {

	@Test
	public void lazyProviderCreatesOnce() {
		AtomicInteger calls = new AtomicInteger();
		LazyProvider lazy = new LazyProvider(() -> new Object[] { calls.incrementAndGet() });
		// assertSame proves both calls return one instance, not equal copies.
		assertSame(lazy.get(), lazy.get());
		assertEquals(1, calls.get());
	}

	@Test
	public void setProviderReturnsProvidedValues() {
		Provider<String> a = () -> "a";
		Provider<String> b = () -> "b";
		// HashSet comparison makes the order in which providers are resolved irrelevant.
		SetProvider set = SetProvider.fromCollection(new HashSet<>(Arrays.asList(a, b)));
		set.addProvider(() -> "c");
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), set.get());
	}

	@Test
	public void setProviderGetWaitsWhileAnotherThreadResolves() throws Exception {
		Semaphore entered = new Semaphore(0), release = new Semaphore(0);
		// Signals entry, then holds until the test releases one permit.
		Provider<String> slow = () -> {
			entered.release();
			release.acquireUninterruptibly();
			return "a";
		};
		SetProvider set = SetProvider.fromCollection(new HashSet<>(Arrays.asList(slow)));
		new Thread(set::get).start();
		entered.acquire();
		FutureTask<Integer> second = new FutureTask<>(() -> set.get().size());
		Thread thread = new Thread(second);
		thread.start();
		while (!second.isDone() && thread.getState() != Thread.State.BLOCKED) Thread.yield();
		// One permit frees the first call, and the second get must then see a set holding the
		// single value a.
		release.release();
		assertEquals(1, (int) second.get());
	}
}
