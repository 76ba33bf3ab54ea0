package app.map.util.pool;

/**
 * Factory used by instances pool to create new and recycle old instances of
 * same type.
 * 
 * @param <T>
 *            type of objects, created via factory
 */
public interface PoolObjectFactory<T> {

	/**
	 * Creates new instance of object
	 * 
	 * @return new instance of pooled type
	 */
	T create();

	/**
	 * Recycles specified instance of object.
	 * All resources associated with instance should be returned back to system. Objects,
	 * which should be used form scratch next time, should be nullified.
	 * This method will be invoked by corresponding pool, when instance is freed and ready to be pooled.
	 * @param instance instance to recycle
	 */
	void recycle(T instance);
	
	/**
	 * Gets name of pool, which corresponds to current factory
	 * NOTE: MUST NOT return {@code null}
	 * @return name of pool
	 */
	String getPoolName();
}
