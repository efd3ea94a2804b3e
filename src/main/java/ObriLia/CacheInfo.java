package ObriLia;

/**
 * The cache a connection uses, as its ConnectionState holds it.
 */
class CacheInfo {
}
