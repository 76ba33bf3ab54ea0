package app.map.util.pool;

import com.belronor.android.framework.map.util.MapLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Implementation of {@code ObjectPool} interface.
 */
class ObjectPoolImpl<T> implements ObjectPool<T> {

	/**
	 * Queue of free instances
	 */
	private final Queue<T> freeInstances = new LinkedList<T>();
	/**
	 * List of instances that are in use at the moment
	 */
	private final List<T> inUseInstances = new ArrayList<T>();
	/**
	 * Stored factory. Not final due to we want to nullify it after release is called,
	 * so it is okay to make it non final for this case
	 */
	private PoolObjectFactory<T> factory;
	/**
	 * Flag, shows whether pool has been already released
	 */
	private boolean released;
	/**
	 * Name of the pool
	 */
	private final String poolName;

	/**
	 * Constructor
	 * @param initialSize initial size of pool. If {@code inititalSize == 0}, no instances 
	 * will be retrieved from {@code factory} only first get request
	 * @param factory object factory used by pool
	 */
	public ObjectPoolImpl(int initialSize, PoolObjectFactory<T> factory) {
		this.factory = factory;
		poolName = factory.getPoolName();
	  if(initialSize > 0) {
	    for (int i = 0; i < initialSize; ++i) {
	      // Pre-created instances are not recycled before first use; recycle runs only on
	      // freeInstance.
	      freeInstances.add(this.factory.create());
	    }
	  }
		MapLog.debug(poolName, "InstancesPool :: created instances pool; size = " + freeInstances.size());
	}

	@Override
	public final synchronized boolean isReleased() {
	  return released;
	}
	
	@Override
  public final synchronized void freeInstance(T instance)
      throws IllegalStateException {
		// After release, freeing is silently ignored rather than throwing.
		if(released) {
			//Do nothing, since pool is already released
			return;
		}
		if (instance != null) {
			boolean instanceFound = false;
			for (Iterator<T> iterator = inUseInstances.iterator(); iterator.hasNext();) {
				// Identity comparison, so an equal but distinct object is not accepted as the
				// pooled instance.
				if (iterator.next() == instance) {
					iterator.remove();
					instanceFound = true;
					break;
				}
			}
			if(instanceFound) {
				// Recycling happens before the instance is queued, so the next getInstance
				// receives a cleaned object.
				factory.recycle(instance);
				freeInstances.add(instance);
			} else {
				// Freeing an instance twice or one from another pool only logs; nothing is thrown.
				MapLog.error(poolName, "freeInstance :: cannot free istance; instance = " + instance + " is not in use at the moment");
			}
			
		}
	}

	@Override
  public final synchronized T getInstance() throws IllegalStateException {
		if (released) {
			// Returns null rather than throwing once released, so callers must check for null.
			return null;
		}
		T result = freeInstances.poll();
		if (result == null) {
			MapLog.debug(poolName, "getInstance :: no free instances avialble, increasing pool size to " + (inUseInstances.size() + 1));
			// The pool grows without limit; every request beyond the free count creates a new
			// instance.
			result = factory.create();
		}
		inUseInstances.add(result);
		return result;
	}
	
	@Override
	public final synchronized void release() {
		MapLog.debug(poolName, "release :: releasing instances pool; instances not in use count [" + freeInstances.size() + 
				"], instances in use count [" + inUseInstances.size() +"]");
		released = true;
		// Instances still held by callers are dropped from tracking but not recycled.
		inUseInstances.clear();
		freeInstances.clear();
		factory = null;
	}
}
