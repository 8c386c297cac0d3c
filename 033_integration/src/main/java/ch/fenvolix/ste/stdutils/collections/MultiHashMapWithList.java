package ch.fenvolix.ste.stdutils.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HashMap, die pro Schluessel eine Liste von Werten haelt: put haengt an, get liefert die Liste
 * (oder null, falls der Schluessel fehlt).
 */
public class MultiHashMapWithList<K, V>
{
	private final Map<K, List<V>> map = new HashMap<K, List<V>>();

	public void put(K key, V value)
	{
		List<V> list = this.map.get(key);
		// A key gets its list only with its first value, so get returns null for a key never put,
		// not an empty list.
		if (list == null)
		{
			list = new ArrayList<V>();
			this.map.put(key, list);
		}
		list.add(value);
	}

	public List<V> get(K key)
	{
		return this.map.get(key);
	}
}
