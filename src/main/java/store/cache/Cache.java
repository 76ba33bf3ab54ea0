package store.cache;

/**
 * Lookup store keyed by any object; implementations differ in eviction and thread handling.
 */
public abstract interface Cache<T>
{
	public abstract T get2(Object paramObject);

	public abstract void put2(Object paramObject, T paramT);

	public abstract boolean contains(Object paramObject);

	public abstract boolean isEmpty();
}
