package ObriLia;

/**
 * The connection to a server of a cluster was lost; like a FailoverException, it lets the
 * ClusterSwitcher move to another server.
 */
public class ConnectionLostException extends Exception {
}
