package ObriLia;

/**
 * The stream a connection reads and writes, as its ConnectionState holds it.
 */
class StreamInfo {
}
