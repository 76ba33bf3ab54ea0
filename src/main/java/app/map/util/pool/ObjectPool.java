package app.map.util.pool;

/**
 * Base interface for object pool. Prvides methods for getting objects from pool
 * and releasing them back to pool. Must be declared in the following way -
 * {@code class SomePool implements ObjectPool<SomeObject> ...})
 * 
 * @param <T>
 *            type of objects kept in pool
 */
public interface ObjectPool<T> {
	
	/**
	 * Checks, whether the {@code ObjectPool} is already released
	 * @return the {@code released} state of the{@code ObjectPool}
	 */
	boolean isReleased();

	/**
	 * Frees specified object, means put it back to pool. Should be called, when
	 * instance of object is not in use any longer. After calling method for
	 * instance is appropriated only within a pool, the pool then may use it for
	 * other objects requests.
	 * 
	 * @param instance
	 *            pooled object instance to free
	 * @throws IllegalStateException
	 *             if instance is in state that do not allow it to be freed (has
	 *             been released already or not created within specified pool)
	 */
	void freeInstance(T instance) throws IllegalStateException;

	/**
	 * Gets free instance of pooled objects or create one if pool is empty.
	 * After calling method for instance is appropriated only by the object from
	 * which this method is called within a pool, the pool then may not use it
	 * for other objects requests.
	 * 
	 * @return instance of pooled object
	 * @throws IllegalStateException
	 *             if current pool is in state that do not allow to create new
	 *             instances (has been already released)
	 */
	T getInstance() throws IllegalStateException;

	/**
	 * Releases all resources, associated with instances pool.
	 * This method should be called, when instance pool is not used any more.
	 * If method has been already called, method call should be skipped.
	 */
	void release();
}
