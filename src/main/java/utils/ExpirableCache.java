package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values expire a fixed time after they were put. An expired value is still handed
 * out; the caller asks it isExpired() and loads anew.
 */
public class ExpirableCache<K, V> {

	private final long mLifetimeMillis;
	private final Map<K, CachedValue<V>> mValues = new HashMap<K, CachedValue<V>>();

	public ExpirableCache(long lifetimeMillis) {
		mLifetimeMillis = lifetimeMillis;
	}

	public synchronized CachedValue<V> getCachedValue(K key) {
		return mValues.get(key);
	}

	public synchronized void put(K key, V value) {
		mValues.put(key, new CachedValue<V>(value, System.currentTimeMillis() + mLifetimeMillis));
	}

	public static class CachedValue<V> {
		private final V mValue;
		private final long mExpiryTime;

		CachedValue(V value, long expiryTime) {
			mValue = value;
			mExpiryTime = expiryTime;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() >= mExpiryTime;
		}

		public V getValue() {
			return mValue;
		}
	}
}
