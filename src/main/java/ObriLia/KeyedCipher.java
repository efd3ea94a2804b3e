/*
 * Encrypts or decrypts each block for BlockCipher using a key schedule that KeyScheduler.expand
 * builds once in the constructor, along with the round count; KeyScheduler.apply gets a flag that
 * is set when mode is 3 or 4.
 */
package ObriLia;

class KeyedCipher extends BlockCipher
{
	private int[] v_keys = new int[16];
	private byte v_rbuf [] = new byte [16];
	private int v_rounds = 16;

	KeyedCipher(byte[] a_key, byte[] a_initVector, int a_operation, int a_joinMode, int a_flags )
	{
		super
        (
            a_initVector,
            8, 8,
            a_operation,
            a_joinMode,
            a_flags
        );
		v_rounds = KeyScheduler.expand(a_key, v_keys, v_rbuf);
		chained = true;		
		padded = true;		
	}

	@Override
	protected void processBlock() throws Exception
	{
    	KeyScheduler.apply(block, v_keys, v_rbuf, v_rounds, mode == 3 || mode == 4);
	}
}
