package ObriLia;

/**
 * The response a connection is sending, as its ConnectionState holds it.
 */
class ResponseInfo {
}
