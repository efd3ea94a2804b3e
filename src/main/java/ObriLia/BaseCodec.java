package ObriLia;

/**
 * Base of the codecs that turn data into another encoding and back.
 */
public abstract class BaseCodec {
}
