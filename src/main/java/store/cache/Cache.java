/*
 * Generic cache contract: fetch, store and test entries by Object key.
 */
package store.cache;

public abstract interface Cache<T>
{
	public abstract T get2(Object key);

	public abstract void put2(Object key, T value);

	public abstract boolean contains(Object key);

	public abstract boolean isEmpty();
}
