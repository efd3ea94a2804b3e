package ObriLia;

/**
 * A key that a crypto engine generates or is given; what it holds is the engine's.
 */
public interface CryptoKey {
}
