package ObriLia;

/**
 * A block of data that a BlockCodec creates and writes; its content is the codec's.
 */
public abstract class DataBlock {
}
