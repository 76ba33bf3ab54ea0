/*
 * Backs the cache contract with ConcurrentHashMap, forwarding each call; isEmpty is inherited from
 * the map.
 */
package store.cache;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentCache<T> extends ConcurrentHashMap<Object, T> implements Cache<T>
{
	@Override
	public T get2(Object key)
	{
		return get(key);
	}

	@Override
	public void put2(Object key, T res)
	{
		// A null key or value throws NullPointerException here.
		put(key, res);
	}

	@Override
	public boolean contains(Object key)
	{
		return containsKey(key);
	}
}
