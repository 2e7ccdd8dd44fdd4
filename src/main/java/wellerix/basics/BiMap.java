package wellerix.basics;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One-to-one map: each key has one value and each value one key, looked up from either side.
 * Putting a pair drops the earlier pairs of its key and of its value.
 */
public class BiMap<K, V>
{
	private final Map<K, V> toVal = new HashMap<>();
	private final Map<V, K> toKey = new HashMap<>();

	public synchronized void put(K key, V val)
	{
		removeKey(key);
		removeVal(val);
		toVal.put(key, val);
		toKey.put(val, key);
	}

	public synchronized V getVal(K key)
	{
		return toVal.get(key);
	}

	public synchronized K getKey(V val)
	{
		return toKey.get(val);
	}

	public synchronized boolean containsKey(K key)
	{
		return toVal.containsKey(key);
	}

	public synchronized boolean containsVal(V val)
	{
		return toKey.containsKey(val);
	}

	public synchronized void removeKey(K key)
	{
		if (toVal.containsKey(key))
			toKey.remove(toVal.remove(key));
	}

	public synchronized void removeVal(V val)
	{
		if (toKey.containsKey(val))
			toVal.remove(toKey.remove(val));
	}

	/**
	 * @return a copy of the keys
	 */
	public synchronized Set<K> keySet()
	{
		return new LinkedHashSet<>(toVal.keySet());
	}

	public synchronized void clear()
	{
		toVal.clear();
		toKey.clear();
	}
}
