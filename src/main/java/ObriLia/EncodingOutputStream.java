package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides an encoding output stream that supports two encoders, selected by mode.
 */
public class EncodingOutputStream
{
  /**
   * Exactly one encoder is non-null, chosen by mode at construction and never changed afterwards.
   */
  private int mode = 0;
  private PositionalEncoder enc = null;
  private StreamEncoder enc2 = null;

  /**
   * Initialize an encoding output stream.  Currently supports two encodings.
   * mode = 0 uses the positional encoder
   * any other mode uses the stream encoder
   * @param o the output stream writer.
   * @param p the crypto configuration.
   * @param l the position passed to the positional encoder.
   * @param m the encoding mode to use.
   * @throws IOException if an error occurs trying to write to the stream.
   */
  public EncodingOutputStream(OutputStream o, CryptoConfig p, long l, int m) throws IOException
  {
    this.mode = m;
    if (m == 0)
    {
      this.enc = new PositionalEncoder(o, p, l);
      // begin runs right away, so any stream header is written before the first write call.
      this.enc.begin();
    }
    else
    {
      // Any nonzero mode selects this encoder, and the position argument l is ignored.
      this.enc2 = new StreamEncoder(o, p);
      this.enc2.begin();
    }
  }
  /**
   * A byte array is to be written to the output stream, transform the buffer and write using the underlying writer.
   * @param data the byte array to transform and write to the output stream.
   * @param s the start offset in the buffer.
   * @param l the number of bytes to write.
   * @throws IOException if an error occurs trying to write to the stream.
   */
  public void write(byte[] data, int s, int l) throws IOException
  {
    if (this.mode == 0)
    {
      this.enc.write(data, s, l);
    }
    else
    {
      this.enc2.write(data, s, l);
    }
  }
  /**
   * Finish writing and finalize the output stream.
   * @throws IOException if an error occurs trying to write to the stream.
   */
  public void finish() throws IOException
  {
    // finish must be called to finalize the output. Nothing here guards against calling it twice
    // or writing after it.
    if (this.mode == 0)
    {
      this.enc.finish();
    }
    else
    {
      this.enc2.finish();
    }
  }

}
