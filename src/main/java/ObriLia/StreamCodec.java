/*
 * Compresses or decompresses byte chunks as zlib, gzip or plain data and pushes the output to a
 * StreamListener. The caller puts bytes in with setInput, then calls flushEncoder or finish to
 * encode, or inflateAll or drain to decode. Encoded output is passed to onEncoded and decoded
 * output to onDecoded. finish and drain also record what that single call produced, and
 * getRecorded returns it. reset releases every stream and buffer and restores the defaults.
 */
package ObriLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCodec extends BaseCodec
{
	public static int TYPE_NONE = 0;
	public static int TYPE_ZLIB = 1;
	public static int TYPE_GZIP = 2;
	
	public int type = TYPE_NONE;
	/**
	 * Holds the bytes given to setInput; each encode or decode call takes them and sets the field
	 * back to null.
	 */
	private byte[] pendingInput = null;
	private String charset = "";
	private StreamListener listener = null;
	private ByteArrayOutputStream outBuffer = null;
	/**
	 * Created lazily over outBuffer and kept across flushes until a finishing flush closes it.
	 */
	private OutputStream encodedOut = null;
	/**
	 * Collects the compressed bytes that have not been decoded yet; the incremental decoder reads
	 * from it.
	 */
	private InflateOutput inflateBuffer = null;
	private DecodeStream decoder = null;
	private boolean recording = false;
	private GrowableByteBuffer recorder = new GrowableByteBuffer();
	/**
	 * Takes the first bytes of the input until it reports complete, before the decoder sees any
	 * data.
	 */
	private RawInflater inflater = null;

	/**
	 * The compression level given to every new encoder; reset restores it to 4.
	 */
	private int level = 4;
	private boolean sync = false;
	
	public StreamCodec(Object eventListener, Object cl)
	{
		super(cl);
		
		if (eventListener instanceof StreamListener)
			listener = (StreamListener)eventListener;
	}
		
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isSync()
	{
		return this.sync;
	}

	public void setSync(boolean synch)
	{
		this.sync = synch;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns null for a type value other than the three constants. Zlib decoding is switched to
	 * raw mode, and an IOException is rethrown as a CodecException.
	 */
	private DecodeStream createDecoder(InputStream in)
	{
		try
		{
			DecodeStream result = null;
			
			if (this.type == StreamCodec.TYPE_GZIP)
				result = new GzipDecodeStream(in);
			else if (this.type == StreamCodec.TYPE_ZLIB)
			{
				result = new ZlibDecodeStream(in, false);
				((ZlibDecodeStream)result).setRawMode(true);
			}
			else if (this.type == StreamCodec.TYPE_NONE)
				result = new DecodeStream(in);
			
			if (result != null)
				result.setSync(this.sync);
			
			return result;
		}
		catch(IOException e)
		{
			throw new CodecException(e);
		}		
	}
	
	/**
	 * Reads the gzip or zlib header at once; if reading the header fails, the decoder is still
	 * returned.
	 */
	public InputStream decodeStream(InputStream in) throws CodecException
	{
		DecodeStream result = createDecoder(in);
		if (result instanceof GzipDecodeStream)
		{
			try
			{
				((GzipDecodeStream)result).readHeader(charset);
			}
			catch(java.io.IOException e) {}
		}
		else if (result instanceof ZlibDecodeStream)
		{
			try
			{
				((ZlibDecodeStream)result).readHeader();	
			}
			catch(java.io.IOException e) {}
		}
		
		return result;
	}
	
	/**
	 * Returns null for an unknown type; otherwise it applies the current sync and level settings.
	 */
	private EncodeStream createEncoder(OutputStream out)
	{
		EncodeStream result = null;
		
		if (this.type == StreamCodec.TYPE_GZIP)
			result = new GzipEncodeStream(out);
		else if (this.type == StreamCodec.TYPE_ZLIB)
			result = new ZlibEncodeStream(out);
		else if (this.type == StreamCodec.TYPE_NONE)
			result = new EncodeStream(out);
		
		if (result != null)
		{
			result.setSync(this.sync);
			result.setLevel(this.level);
		}
		
		return result;		
	}
	
	public OutputStream encodeStream(OutputStream out) throws CodecException
	{
		return createEncoder(out);
	}
	
	/**
	 * Each call emits only the bytes produced since the last call, because the buffer is reset
	 * afterwards. A finishing call also closes the encoder, and that close flushes its last output
	 * into the buffer before the emit.
	 */
	public void flushEncoder(boolean finish) throws CodecException
	{
		try
		{
			if (this.encodedOut == null)
			{
				if (this.outBuffer == null)
					this.outBuffer = new ByteArrayOutputStream();
				this.encodedOut = createEncoder(this.outBuffer);				
			}
			
			if (this.pendingInput != null && this.pendingInput.length > 0)
			{
				this.encodedOut.write(this.pendingInput, 0, this.pendingInput.length);
				this.pendingInput = null;
			}
			
			if (finish)
			{
				this.encodedOut.flush();
				this.encodedOut.close();
				this.encodedOut = null;
			}
			
			// If no bytes were produced, emit sends nothing to the listener.
			this.emit(this.outBuffer.toByteArray());
			
			if (finish)
				this.outBuffer = null;
			else
				this.outBuffer.reset();
		}
		catch(IOException e)
		{
			throw new CodecException(e);
		}
	}
	
	/**
	 * Feeds pendingInput to the inflater until it reports complete. For example, with 100 input
	 * bytes of which it takes 10, bytes 10 to 99 (90 bytes) go into inflateBuffer. If the inflater
	 * is still not complete, all of the input was consumed and nothing is decoded yet.
	 * pendingInput must not be null while the inflater is incomplete.
	 */
	public void inflateAll() throws CodecException
	{
		try
		{

			if (this.inflateBuffer == null)
				this.inflateBuffer = new InflateOutput();
			
			if (this.inflater == null)
			{
				if (StreamCodec.TYPE_GZIP == this.type)
					this.inflater = new GzipInflater();
				else if (StreamCodec.TYPE_ZLIB == this.type)
					this.inflater = new ZlibInflater();
				else
					this.inflater = new RawInflater();
			}
			
			if (!this.inflater.isComplete())
			{
				int inTake;
				inTake = this.inflater.consume(this.pendingInput, 0, this.pendingInput.length);
				if (!this.inflater.isComplete())
				{
					this.pendingInput = null;		
					return;
				}
				else
				{
					this.inflateBuffer.append(this.pendingInput,inTake, pendingInput.length - inTake);
					this.pendingInput = null;
				}
			}
			
			// Once the inflater is complete, later inputs go straight into the buffer.
			if (this.pendingInput != null && this.pendingInput.length > 0)
			{
				this.inflateBuffer.append(this.pendingInput);
				this.pendingInput = null;
			}

			// A single decoder is kept across calls. It is incremental and does not close the
			// buffer, so more data can be appended later.
			if (this.decoder == null)
			{
				this.decoder = createDecoder(this.inflateBuffer);
				this.decoder.setIncremental(true);
				this.decoder.setKeepOpen(true);
			}
			
			final int CHUNK_SIZE = 1048576;
			int n = -1;
			byte[] temp = new byte[CHUNK_SIZE];
			// Reads in chunks of 1 MiB for as long as the decoder reports available bytes, and
			// stops at the first read that returns nothing.
			while (this.decoder.available() > 0)
			{
				n = this.decoder.read(temp,0,temp.length);
				if (n <= 0)
					break;
				else				
					this.emitRange(temp, 0, n);
			}
			
			// Drops the bytes the decoder has already read from the buffer.
			this.inflateBuffer.compact();
		}
		catch(IOException e)
		{
			throw new CodecException(e);
		}
	}

	public void reset()
	{
		// After reset, sync is true, while a new instance starts with sync false.
		this.sync = true;
		this.level = 4;
		this.type = StreamCodec.TYPE_NONE;
		
		if (this.encodedOut != null)
		{
			try
			{
				this.encodedOut.close();
			}
			catch(IOException e) {};
			this.encodedOut = null;
		}
		
		if (this.outBuffer != null)
		{
			try
			{
				this.outBuffer.close();
			}
			catch(IOException e) {}
			this.outBuffer = null;
		}
		
		if (this.decoder != null)
		{
			try
			{
				this.decoder.close();
			}
			catch(IOException e) {}
			this.decoder = null;
		}
		
		if (this.inflateBuffer != null)
		{
			try
			{
				this.inflateBuffer.close();
			}
			catch(IOException e) {}
			this.inflateBuffer = null;
		}
		
		this.pendingInput = null;
		this.inflater = null;
		this.recorder.clear();
		this.recording = false;
	}
	
	public void setInput(byte[] bytes)
	{
		this.pendingInput = bytes;
	}
	
	public byte[] getInput()
	{
		return this.pendingInput;
	}
	
	/**
	 * Bytes are recorded only inside finish or drain; the listener is notified whether or not
	 * recording is on.
	 */
	private void emit(byte[] bytes)
	{
		if (bytes != null && bytes.length > 0)
		{
			if (this.recording)
				this.recorder.append(bytes);
			if (this.listener != null)
				this.listener.onEncoded(bytes);
		}
	}
	
	private void emitRange(byte[] bytes, int offset, int len)
	{
		if (bytes != null && bytes.length > 0 && len > 0)
		{
			// The bytes are copied because the caller reuses its 1 MiB buffer for the next read.
			// The listener therefore receives an array exactly len bytes long.
			final int CHUNK_SIZE = len;
			byte[] temp = new byte[CHUNK_SIZE];
			System.arraycopy(bytes, offset, temp, 0, len);
			if (this.recording)
				this.recorder.append(temp);
			if (this.listener != null)
				this.listener.onDecoded(temp);
		}
	}

	@Override
	public void onError(int code, String description)
	{
		if (this.listener != null)
			this.listener.onError(code, description);
	}

	public byte[] getRecorded()
	{
		return this.recorder.getBytes();
	}
	
	/**
	 * Clears the recorder so that getRecorded returns only the bytes from this final flush;
	 * recording is switched off again even if the flush throws.
	 */
	public void finish()
	{
		try
		{
			this.recording = true;
			this.recorder.clear();
			this.flushEncoder(true);
		}
		finally
		{
			this.recording = false;
		}
	}
	
	/**
	 * Records only the bytes decoded by this call, for getRecorded to return; recording is
	 * switched off again even if inflateAll throws.
	 */
	public void drain()
	{
		try
		{
			this.recording = true;
			this.recorder.clear();
			this.inflateAll();
		}
		finally
		{
			this.recording = false;
		}
	}
}
