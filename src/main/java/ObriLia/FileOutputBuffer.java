/*
 * In-memory output stream that appends every written byte to a GrowableByteBuffer. A file-backed
 * instance writes the whole buffer to its path in one call when closed, through the FileService
 * found in the execution context. An in-memory instance keeps its bytes and writes nothing on
 * close. A file-backed instance must therefore have its path set and its context holding the
 * service by the time close runs.
 */
package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides a custom in-memory output buffer.
 */
class FileOutputBuffer extends OutputStream
{
	private GrowableByteBuffer buffer = null;
	private int bufferSize = 0;
	private String encoding = "";
	private String tableName = null;
	private boolean append = false;
	private String label = null;
	/**
	 * Only the file-backed constructor clears this; everything else defaults to in-memory.
	 */
	private boolean inMemory = true;
	private ExecutionContext context = null;
	private String path = null;

	/**
	 * Instantiates a new in-memory instance of {@link FileOutputBuffer}.
	 */
	public FileOutputBuffer(String label, final int bufferSize, String encoding, final String tableName,
		final boolean append)
	{
		this.buffer = new GrowableByteBuffer();
		this.bufferSize = bufferSize;
		this.tableName = tableName;
		this.append = append;
		this.label = label;
		this.encoding = encoding;
	}

	/**
	 * Instantiates a new file-backed instance of {@link FileOutputBuffer}.
	 *
	 * @param path     The path of the file written on close.
	 * @param context  The execution context.
	 */
	public FileOutputBuffer(String path, ExecutionContext context)
	{
		this.inMemory = false;
		this.buffer = new GrowableByteBuffer();
		this.context = context;
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isInMemory()
	{
		return inMemory;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public void close() throws IOException
	{
		byte[] bytes = buffer.getBytes();
		if (this.inMemory)
		{
			if (this.label != null)
			{

			}
		}
		else if (this.path != null)
		{
			// The service is looked up at close time, so "file.service" must be in the context by
			// then, not at construction.
			FileService fs = (FileService) this.context.getProperty("file.service");
			OutputStream os;

			try
			{
				os = fs.openWrite(this.path, "wf", true);
				os.write(bytes, 0, bytes.length);
				os.close();
			}
			catch (ScriptException e)
			{
				// OutputStream.close may only throw IOException, so the ScriptException is
				// rewrapped and only its message is kept.
				throw new IOException(e.getMessage());
			}
		}
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		this.buffer.append(b);
	}

	@Override
	public void write(int data)
	{
		// The cast keeps the low 8 bits of data, as the OutputStream contract requires.
		this.buffer.append((byte) data);
	}
}
