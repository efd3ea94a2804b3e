package ObriLia;

/**
 * The session a connection belongs to, as its ConnectionState holds it.
 */
class SessionInfo {
}
