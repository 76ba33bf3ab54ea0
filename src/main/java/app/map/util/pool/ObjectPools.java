package app.map.util.pool;

/**
 * Factory for {@code ObjectPool}. Contains methods used to create instance pools.
 */
public class ObjectPools {
	
	/**
	 * Creates new instance of {@link ObjectPool}
	 * @param <T> type of instances pool will hold
	 * @param initial initial pooled instances count. If {@code initial == 0}, no instances will
	 * be retrieved from {@code factory} until first instance get request only
	 * @param factory factory used by pool to create new and to recycle old pooled instances
	 * @return created pool
	 */
	public static <T> ObjectPool<T> createPool(int initial, PoolObjectFactory<T> factory) {
		// The factory's create is called initial times right here, so a factory that throws fails
		// pool creation.
		return new ObjectPoolImpl<T>(initial, factory);
	}
}
