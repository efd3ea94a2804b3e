package ObriLia;

/**
 * Block stream whose blocks are transformed with a key expanded from the given key bytes.
 */
class BlockKeyStream extends BlockStreamBase
{
    private int[] keyInt;
    
    BlockKeyStream(byte[] key, byte[] aad, int k1, int k2, int k3)
    {
        super(aad, 8, 8, k1, k2, k3);
        
        // The key bytes are expanded once here, and every block reuses the same int form.
        this.keyInt = BlockTransform.toInts(key);
        
        // These flags are set only after keyInt exists, so transformBlocks never runs without a
        // key.
        hasKey = true;
        initialized = true;
    }
    
    @Override
    protected void transformBlocks() throws Exception {
        BlockTransform.apply(state, keyInt);
    }
}
