/*
 * BlockCipher subclass, set up as chained and padded, that runs each block through
 * ChunkUtils.apply with a ChunkInput initialised from the id.
 */
package ObriLia;

class ChunkCodec extends BlockCipher
{
	private ChunkInput decoder = new ChunkInput();

	/**
	 * Instantiates a new instance of {@link ChunkCodec}.
	 */
	ChunkCodec(byte[] id, byte[] data, int offset, int limit)
	{
		super(data, 8, 8, offset, limit, 8);
		decoder.init(id);
		chained = true;
		padded = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		// Only modes 3 and 4 set the flag passed to ChunkUtils.apply.
		ChunkUtils.apply(block, decoder, mode == 3 || mode == 4);
	}
}
