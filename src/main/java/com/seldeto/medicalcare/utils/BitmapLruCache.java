/*
 * Keeps values in memory in least-recently-used order. When a put pushes the total size above
 * maxSize, it removes the oldest entries and hands them back to the caller.
 */
package com.seldeto.medicalcare.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU内存缓存，容量按sizeOf累计；put返回因超出容量而被移出的条目，便于调用方转存到磁盘
 */
public class BitmapLruCache<K, V> {
	/**
	 * Access order (the last argument true) makes get move an entry to the end, so iteration
	 * starts at the least recently used one.
	 */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	private int size;

	public BitmapLruCache(int maxSize) {
		this.maxSize = maxSize;
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized LinkedHashMap<K, V> put(K key, V value) {
		V previous = map.put(key, value);
		size += sizeOf(key, value);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		LinkedHashMap<K, V> evicted = new LinkedHashMap<K, V>();
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			// The entry just put is never evicted, so a single item bigger than maxSize still
			// stays. With maxSize 2 and size 1 per item, putting a, b and then c returns {a}.
			if (eldest.getKey().equals(key)) {
				continue;
			}
			size -= sizeOf(eldest.getKey(), eldest.getValue());
			evicted.put(eldest.getKey(), eldest.getValue());
			it.remove();
		}
		return evicted;
	}

	public synchronized void remove(K key) {
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
	}

	public synchronized void evictAll() {
		map.clear();
		size = 0;
	}
}
