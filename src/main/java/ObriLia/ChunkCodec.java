package ObriLia;

class ChunkCodec extends BaseChunkReader
{
	private ChunkInput decoder = new ChunkInput();

	/**
	 * Instantiates a new instance of {@link ChunkCodec}.
	 */
	ChunkCodec(byte[] id, byte[] data, int offset, int limit)
	{
		// Passes eight for the three size arguments, along with the offset and limit.
		super(data, 8, 8, offset, limit, 8);
		// The id initialises the decoder before decode applies it to the target.
		decoder.init(id);
		eagerDecode = true;
		strictOrder = true;
		checksum = true;
	}

	@Override
	protected void decode() throws Exception
	{
		ChunkUtils.apply(target, decoder);
	}
}
