package ObriLia;

/**
 * Hears from a ClusterSwitcher, through its subclass's onChannelSwitched, that it moved to another
 * server of the cluster.
 */
public interface ClusterListener {
}
