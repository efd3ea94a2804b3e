package ObriLia;

/**
 * Block stream whose blocks are transformed with a key expanded from the given key bytes.
 */
class BlockKeyStream extends BlockCipher
{
    private int[] keyInt;
    
    BlockKeyStream(byte[] key, byte[] aad, int k1, int k2, int k3)
    {
        super(aad, 8, 8, k1, k2, k3);
        
        // The key bytes are expanded once here, and every block reuses the same int form.
        this.keyInt = WordCipher.toWords(key);
        
        // These flags are set only after keyInt exists, so transformBlocks never runs without a
        // key.
        chained = true;
        padded = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        WordCipher.applyXtea(block, keyInt, mode == 3 || mode == 4);
    }
}
