package ObriLia;

import java.io.ByteArrayOutputStream;

/**
 * DER bytes being written; wrapTag makes what is written so far the content of one tagged value.
 */
class Asn1Buffer extends ByteArrayOutputStream {
  @Override
  public void write(byte[] data) {
    write(data, 0, data.length);
  }

  public void wrapTag(int tag) {
    byte[] content = toByteArray();
    reset();
    write(tag);
    int length = content.length;
    if (length < 128) {
      write(length);
    } else {
      // The number of bytes the length needs: 300 needs 2, written as 0x82 0x01 0x2C.
      int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
      write(0x80 | count);
      for (int i = count - 1; i >= 0; i--) {
        write(length >>> (8 * i));
      }
    }
    write(content);
  }
}
