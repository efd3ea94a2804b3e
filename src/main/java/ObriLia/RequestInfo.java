package ObriLia;

/**
 * The request a connection is answering, as its ConnectionState holds it.
 */
class RequestInfo {
}
