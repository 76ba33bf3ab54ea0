package store.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Not synchronized, so sharing across threads needs external locking.
 */
public class LruCache<T> extends LinkedHashMap<Object, T> implements Cache<T>
{
	private final int	capacity;

	public LruCache()
	{
		this(50000);
	}

	@Override
	public T get2(Object key)
	{
		return get(key);
	}

	@Override
	public void put2(Object key, T res)
	{
		put(key, res);
	}

	@Override
	public boolean contains(Object key)
	{
		// containsKey doesn't count as an access, so contains leaves the eviction order unchanged.
		return containsKey(key);
	}

	// Drops the least recently used entry once the capacity is exceeded.
	@Override
	protected boolean removeEldestEntry(Map.Entry<Object, T> eldest)
	{
		// Checked after each put: with capacity 3, the fourth distinct key evicts one entry and
		// size stays 3.
		return size() > this.capacity;
	}

	/**
	 * Kept in access order, so get2 refreshes an entry; with capacity 0 each put is removed at
	 * once.
	 */
	public LruCache(int capacity)
	{
		// 16 and 0.75 are LinkedHashMap's default initial capacity and load factor; only the third
		// argument differs from the defaults.
		super(16, 0.75f, true);
		this.capacity = capacity;
	}
}
