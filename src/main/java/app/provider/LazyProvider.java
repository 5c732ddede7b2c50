package app.provider;

import javax.inject.Provider;

public class LazyProvider implements Provider {

    /** 아직 초기화되지 않았음을 보여주는 마커 */
    private static final Object UNINITIALIZED = new Object();

    /** 생성 대상을 반환하는 프로바이더 */
    private volatile Provider delegate;
    /**
     * Sentinel rather than null, so a delegate that returns null is still cached and never called
     * a second time.
     */
    private volatile Object value = UNINITIALIZED;

    /**
     * 새로운 인스턴스 반환
     *
     * @param	provider	생성 대상 프로바이더
     */
    public LazyProvider(Provider provider) {
        this.delegate = provider;
    }

    /**
     * 인스턴스 생성
     */
    @Override
    public Object get() {
        Object v = value;
        if (v == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, because another thread may have filled the value while
                // this one waited, and the delegate must run once only.
                v = value;
                if (v == UNINITIALIZED) {
                    value = v = delegate.get();
                    // 더 이상 사용하지 않음
                    delegate = null;
                }
            }
        }
        return v;
    }

}
