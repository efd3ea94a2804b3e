package ObriLia;

/**
 * A channel that sends items to an op, as ScriptCaller.openChannel opens it.
 */
public interface ItemChannel {
}
