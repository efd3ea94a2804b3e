package ObriLia;

//Triple DES using two or three keys
class TripleDesCbcMode extends BlockCipher {
  private int 		key1[] = new int[32], key2[] = new int[32], key3[] = new int[32];

  TripleDesCbcMode( byte[] key, byte[] iv, int flag, int intrBlockSize, int blockEncLen ) {
    super( iv, 8, 8, flag, intrBlockSize, blockEncLen );
    DesKeySchedule.expand( key, 0, key1 );
    DesKeySchedule.expand( key, 8, key2 );
    //Without a third key, the first key is used again
    if (key.length == 24) {
        key3 = new int[32];
        DesKeySchedule.expand(key, 16, key3);
    } else
      key3 = key1;

    chained = true;
    padded = true;
  }

  @Override
  protected void processBlock() throws Exception {
    // Modes 3 and 4 encrypt. Every other mode value decrypts.
    if ( mode != 4 && mode != 3 )
      TripleDesCore.decryptBlock( block, key1, key2, key3 );
    else
      TripleDesCore.encryptBlock( block, key1, key2, key3 );
  }
}
