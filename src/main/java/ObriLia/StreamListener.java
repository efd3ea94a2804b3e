package ObriLia;

/**
 * Receives what a StreamCodec produces: compressed bytes, decompressed bytes, and errors.
 */
public interface StreamListener {
  void onEncoded(byte[] data);

  void onDecoded(byte[] data);

  void onError(int code, String description);
}
