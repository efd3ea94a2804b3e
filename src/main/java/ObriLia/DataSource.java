/*
 * Gives one read, skip, seek and position API over three byte sources: a RandomAccessFile, an
 * InputStream, or a byte array passed through PlatformUtils.copy. Each constructor sets exactly
 * one source field. Most methods test the file first, then the stream, then the array. A stream
 * has no position of its own, so streamPosition counts the bytes that reads and skips report. The
 * array uses bytePosition instead. Writing and setLength work only on the file source and throw an
 * IOException for the others.
 */
package ObriLia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class DataSource
{
  private RandomAccessFile randomFile = null;
  private byte[] bytes = null;
  /**
   * Index of the next array byte to return; it stays between 0 and bytes.length inclusive.
   */
  private int bytePosition = 0;
  private InputStream inputStream = null;
  private long streamPosition = 0;
  /**
   * A value of -1 means the stream length has not been measured. markStreamLength sets it, and
   * getLength prefers it when it is positive.
   */
  private long streamLength = -1;

  public DataSource(String name, String type) throws IOException
  {
    this.randomFile = new RandomAccessFile(name, type);
  }

  public DataSource(File file, String type) throws IOException
  {
    this.randomFile = new RandomAccessFile(file, type);
  }

  public DataSource(byte[] data) throws IOException
  {
    this.bytes = PlatformUtils.copy(data);
  }

  public DataSource(InputStream stream) throws IOException
  {
    this.inputStream = stream;
  }

  public boolean isFile()
  {
    return this.randomFile != null;
  }

  public RandomAccessFile getRandomFile() throws IOException
  {
    if (this.randomFile == null)
      throw new IOException("Not a RandomAccessFile!");

    return this.randomFile;
  }

  public int read() throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.read();

    if (this.inputStream != null)
    {
      int value = this.inputStream.read();

      if (value > -1)
        this.streamPosition++;

      return value;
    }

    if (this.bytePosition >= this.bytes.length)
      return -1;

    // The mask turns bytes 0x80 to 0xFF into 128 to 255, so they never collide with the -1 end
    // marker; byte 0xFF becomes 255.
    return ((int)this.bytes[this.bytePosition++]) & 0xff;
  }

  public int read(byte[] data, int offset, int dataLength) throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.read(data, offset, dataLength);

    if (this.inputStream != null)
    {
      int length = this.inputStream.read(data, offset, dataLength);

      if (length > 0)
        this.streamPosition += length;

      return length;
    }

    if (this.bytePosition >= this.bytes.length)
      return -1;

    int length = dataLength;

    // Clamps the request to the bytes that remain. With 10 bytes at position 7, a request for 5
    // copies 3 and moves the position to 10, so the next call returns -1.
    if (length > this.bytes.length - this.bytePosition)
      length = this.bytes.length - this.bytePosition;

    System.arraycopy(this.bytes, this.bytePosition, data, offset, length);

    this.bytePosition += length;

    return length;
  }

  public int read(byte[] data) throws IOException
  {
    return this.read(data, 0, data.length);
  }

  public int skip(int bytes) throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.skipBytes(bytes);

    if (this.inputStream != null)
    {
      // Position advances by the count the stream actually skipped.
      bytes = (int)this.inputStream.skip(bytes);
      this.streamPosition += bytes;

      return bytes;
    }

    // At the end of the array this returns -1, whereas RandomAccessFile.skipBytes would return 0.
    if (this.bytePosition >= this.bytes.length)
      return -1;

    int length = bytes;

    if (length > this.bytes.length - this.bytePosition)
      length = this.bytes.length - this.bytePosition;

    this.bytePosition += length;

    return length;
  }

  public void write(byte[] data) throws IOException
  {
    if (this.randomFile != null)
      this.randomFile.write(data);
    else
      throw new IOException();
  }

  public void write(byte[] data, int offset, int length) throws IOException
  {
    if (this.randomFile != null)
      this.randomFile.write(data, offset, length);
    else
      throw new IOException();
  }

  public long getPosition() throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.getFilePointer();

    if (this.inputStream != null)
      return this.streamPosition;

    return this.bytePosition;
  }

  public void seek(long position) throws IOException
  {
    if (this.randomFile != null)
    {
      this.randomFile.seek(position);
    }
    else if (this.inputStream != null)
    {
      // Seeking is absolute, so the stream first goes back to its start. reset assumes the mark
      // sits at position 0. Otherwise a negative skip of the whole position is tried, and any
      // shortfall throws CodecException 130.
      if (this.inputStream.markSupported())
        this.inputStream.reset();

      else if (this.inputStream.skip(-this.streamPosition) != -this.streamPosition)
        throw new CodecException(130, "The specified stream does not support seeking.");

      // Skips forward from the start to the absolute target.
      this.inputStream.skip(position);

      this.streamPosition = position;
    }
    else
    {
      // A position equal to the length is allowed and means end of input.
      if (position < 0 || position > this.bytes.length)
        throw new IOException("Array index out of bounds.");

      this.bytePosition = (int)position;
    }
  }

  public long getLength() throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.length();

    if (this.inputStream != null)
    {
      if (this.streamLength > 0)
        return this.streamLength;

      // Without a measured length this is only an estimate, because available() reports just what
      // can be read without blocking.
      return this.streamPosition + this.inputStream.available();
    }

    return this.bytes.length;
  }

  public void markStreamLength() throws IOException
  {
    if (this.inputStream == null)
      return;

    // Skips to the end to measure the length, then moves back; a ByteArrayInputStream is reset to
    // its mark and skipped forward instead.
    long length = this.streamPosition;

    // Sums the actual skip counts to find the end. It stops when skip returns zero or less, so a
    // stream that will not skip cannot loop forever.
    while (this.inputStream.available() > 0)
    {
      long available = this.inputStream.available();
      long count = this.inputStream.skip(available);

      if (count <= 0)
        break;

      length += count;
    }

    // Save the length.
    this.streamLength = length;

    // For byte arrays.
    if (this.inputStream instanceof ByteArrayInputStream)
    {
      // Returns to the mark and skips forward to restore the saved position.
      this.inputStream.reset();
      this.inputStream.skip(this.streamPosition);
    }
    else
    {
      // Skip back to the current position.
      if (this.inputStream.skip(this.streamPosition - length) != this.streamPosition - length)
        throw new CodecException(130, "The specified stream does not support seeking.");
    }
  }

  public void setLength(long length) throws IOException
  {
    if (this.randomFile != null)
      this.randomFile.setLength(length);
    else
      throw new IOException();
  }

  /**
   * Only the file source is closed here; a stream or array is left as it is.
   */
  public void close() throws IOException
  {
    if (this.randomFile != null)
      this.randomFile.close();
  }

  public byte readByte() throws IOException
  {
    if (this.randomFile != null)
      return this.randomFile.readByte();

    if (this.inputStream != null)
    {
      int value = this.inputStream.read();

      if (value < 0)
        throw new IOException("End of input reached.");

      this.streamPosition++;

      return (byte)value;
    }

    // End of input throws instead of returning -1, because every signed byte value, -1 included,
    // is valid data here.
    if (this.bytePosition == this.bytes.length)
      throw new IOException("End of input reached.");

    return this.bytes[this.bytePosition++];
  }
}
