package ObriLia;

import java.util.Collection;

/**
 * A cache interface.
 *
 */
interface KeyValueStore<K,V> {

    /**
     * Add stuff to the cache.
     *
     * @param key
     * @param value
     * @return
     */
    public V put( K key, V value );

    /**
     * Get an item from the cache
     *
     * @param key
     * @return
     */
    public V get( Object key );

    /**
     * List values in the cache
     *
     * @return Entries in the cache
     */
    public Collection<V> values();

    /**
     * List keys in the cache
     *
     * @return The keys in the cache
     */
    public Collection<K> keys();

    /**
     * Clear this cache
     */
    public void clear();
}
