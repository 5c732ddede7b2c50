package collection;

import java.util.LinkedHashMap;
import java.util.Map;

/** Insertion-ordered map that keeps only the newest {@code max} entries. */
public class SampleMap<K, V> extends LinkedHashMap<K, V> {
    private final int max;

    public SampleMap(int max) {
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > max;
    }
}
