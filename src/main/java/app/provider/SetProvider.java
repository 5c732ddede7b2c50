package app.provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

/**
 * Holds providers until the first get(), then holds their produced values in the same set from
 * that point on.
 */
class SetProvider implements Provider {

    /** 해소된 형태로 저장 */
    private volatile Set resolved = null;
    /** 아직 해소되지 않은 형태로 저장 */
    private volatile Set pending = Collections.newSetFromMap(new ConcurrentHashMap<Provider, Boolean>());

    SetProvider(Collection providers) {
        pending.addAll(providers);
    }

    /**
     * 잠겨진 상황에서만 본 메소드를 이용해야 함
     */
    private synchronized void resolveAll() {
        Iterator providers = pending.iterator();
        while (providers.hasNext()) {
            resolved.add(((Provider)providers.next()).get());
        }
        // Only now may get() skip the lock; addProvider picks resolved whenever it is non-null.
        pending = null;
    }

    static SetProvider fromCollection(Collection collection) {
        return new SetProvider((Set) collection);
    }

    synchronized void addProvider(Provider newProvider) {
        // Before the first get() the provider itself is queued; after it, the value is produced at
        // once and added directly.
        Set target = (resolved != null) ? resolved : pending;
        Object newValue = newProvider;
        if (resolved != null) {
            newValue = newProvider.get();
        }
        target.add(newValue);
    }

    @Override
    public Set get() {
        if (pending != null) {
            synchronized (this) {
                if (pending != null) {
                    // 초기화
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
                    // 이제부터는 바로 이 세트에 대해 생성될 것임
                    // 이전의 펜딩 대상 생성
                    resolveAll();
                }
            }
        }
        // Callers get a read-only view, so additions only go through addProvider.
        return Collections.unmodifiableSet(resolved);
    }

}
