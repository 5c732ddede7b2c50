package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ProviderTest {

	@Test
	public void lazyProviderCreatesOnce() {
		AtomicInteger calls = new AtomicInteger();
		LazyProvider lazy = new LazyProvider(() -> new Object[] { calls.incrementAndGet() });
		assertSame(lazy.get(), lazy.get());
		assertEquals(1, calls.get());
	}

	@Test
	public void setProviderReturnsProvidedValues() {
		Provider<String> a = () -> "a";
		Provider<String> b = () -> "b";
		SetProvider set = SetProvider.fromCollection(new HashSet<>(Arrays.asList(a, b)));
		set.addProvider(() -> "c");
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), set.get());
	}
}
