/*
 * Encrypts or decrypts length-prefixed packets with AES-GCM or ChaCha20-Poly1305. A packet is a
 * 4-byte length header, a body and a tag, and the header serves as the AAD. processPacket first
 * reads the header to size packetBuffer. It then waits for a call that holds the whole packet,
 * runs cryptPacket and advances the nonce. In ChaCha mode a separate ChaCha stream also encrypts
 * the header.
 */
package ObriLia;

class AeadPacketCipher implements PacketCipher {
   private AeadCipher cipher = null;
   private boolean encrypting = false;
   /**
    * Null until a header has been read, then sized 4 + body + tag bytes; cleared once the packet
    * is done.
    */
   private byte[] packetBuffer = null;
   /**
    * Non-null only in ChaCha mode, so its null checks select the mode.
    */
   private ChaChaEngine chachaEngine = null;
   private byte[] nonceKey = null;

   /**
    * With ChaCha, key must hold at least 64 bytes. A CodecException during setup is swallowed, so
    * the cipher may be left unconfigured.
    */
   public AeadPacketCipher(byte[] key, byte[] iv, int tagLength, boolean encrypt, boolean useChacha) {
      try {
         if (useChacha) {
            if (LzmaDefaults.fipsMode) {
               throw new UnsupportedAlgorithmException("Chacha is not supported in FIPS compliance mode.");
            }

            this.cipher = (AeadCipher)CipherFactory.create("CHACHA20-POLY1305");
            ((ChaChaPolyCipher)this.cipher).setOpenSshFormat(true);
            // the second 32 bytes of the key material encrypt the length header
            this.nonceKey = ByteUtils.copyOf(key, 32, 32);
            // The AEAD cipher itself gets only the first 32 bytes.
            key = ByteUtils.copyOf(key, 0, 32);
            this.chachaEngine = new ChaChaEngine();
         } else {
            this.cipher = (AeadCipher)CipherFactory.create("aes-gcm");
         }

         this.cipher.setKey(key);
         this.cipher.setIv(iv);
         this.cipher.setTagLength(tagLength);
      } catch (CodecException ignored) {
      }

      this.encrypting = encrypt;
   }

   /**
    * Runs the 4 header bytes through a ChaCha stream restarted at counter 0 with nonceKey and the
    * packet nonce. With an output array the result is written there and 0 is returned; otherwise
    * the result is returned as the body length.
    */
   public int processLengthHeader(byte[] packet, int offset, byte[] nonce, byte[] output, int outOffset) throws CodecException {
      this.chachaEngine.reset();
      this.chachaEngine.init(this.nonceKey, nonce, 0L);
      byte[] header = ByteUtils.copyOf(packet, offset, 4);
      this.chachaEngine.process(header);
      if (output != null) {
         System.arraycopy(header, 0, output, outOffset, 4);
         return 0;
      } else {
         return ByteUtils.readInt(header, 0, 4);
      }
   }

   public int processPacket(byte[] nonce, byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
      if (this.packetBuffer == null) {
         // Too short to hold the header, so 0 asks for more input.
         if (length < 4) {
            return 0;
         }

         int bodyLength;
         // Only incoming ChaCha headers are decrypted here; outgoing ones are encrypted just
         // before cryptPacket.
         if (this.chachaEngine != null && !this.encrypting) {
            bodyLength = this.processLengthHeader(input, offset, nonce, (byte[])null, 0);
         } else {
            bodyLength = ByteUtils.readInt(input, offset, 4);
         }

         int tagBytes = this.cipher.getTagLength() / 8;
         // Keeps 4 + bodyLength + tagBytes within int range; a 128-bit tag and a body of 32 give a
         // 52-byte buffer.
         if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - 4 - tagBytes) {
            throw new CodecException(1014, "Invalid packet.");
         }

         this.packetBuffer = new byte[4 + bodyLength + tagBytes];
      }

      // The whole packet must arrive in one call. Until then 0 is returned and the buffer is kept,
      // so the next input must again start at the packet's first byte.
      if (length < this.packetBuffer.length) {
         return 0;
      } else {
         try {
            // AES-GCM bodies must be whole 16-byte blocks: with a 16-byte tag, 52 bytes pass (32 %
            // 16 = 0) and 53 fail.
            if (this.chachaEngine == null && (this.getPendingLength() - 4 - this.cipher.getTagLength() / 8) % 16 != 0) {
               throw new CodecException(1014, "Invalid packet.");
            }

            if (this.chachaEngine != null && this.encrypting) {
               // Encrypts the header inside the caller's input array, so that encrypted form is
               // what gets copied out and authenticated.
               this.processLengthHeader(input, offset, nonce, input, offset);
            }

            System.arraycopy(input, offset, this.packetBuffer, 0, this.packetBuffer.length);
            this.cryptPacket(nonce, this.packetBuffer, output, outOffset);
         } catch (Exception e) {
            String message = "Packet " + (this.encrypting ? "encryption" : "decryption") + " failed: " + PlatformUtils.getMessage(e);
            throw new CodecException(1015, message);
         }

         length = this.packetBuffer.length;
         this.packetBuffer = null;
         return length;
      }
   }

   private void cryptPacket(byte[] nonce, byte[] packet, byte[] output, int outOffset) throws Exception {
      int packetLength = packet.length;
      byte[] header = new byte[4];
      System.arraycopy(packet, 0, header, 0, header.length);
      // The header goes to the output as it stands in the packet and is also set as AAD, so both
      // sides authenticate the same bytes.
      System.arraycopy(packet, 0, output, outOffset, 4);
      outOffset += 4;
      int tagSize = this.cipher.getTagLength() / 8;
      Object pending = null;
      AeadTransform transform;
      if (this.encrypting) {
         this.cipher.setAad(header);
         this.cipher.setIv(nonce);
         transform = (AeadTransform)this.cipher.createEncryptor();
      } else {
         this.cipher.setAad(header);
         this.cipher.setIv(nonce);
         byte[] tag = new byte[tagSize];
         // The received tag is the last tagSize bytes of the packet.
         System.arraycopy(packet, packetLength - tagSize, tag, 0, tag.length);
         this.cipher.setTag(tag);
         transform = (AeadTransform)this.cipher.createDecryptor();
      }

      byte[] body = transform.process(packet, 4, packetLength - 4 - tagSize);
      System.arraycopy(body, 0, output, outOffset, body.length);
      if (this.encrypting) {
         byte[] tag = transform.getTag();
         System.arraycopy(tag, 0, output, outOffset + body.length, tag.length);
      }

      // The caller's nonce array is passed to Counters.increment after each packet, so that array
      // carries the next packet's nonce.
      Counters.increment(nonce);
   }

   public int getPendingLength() {
      return this.packetBuffer == null ? 0 : this.packetBuffer.length;
   }

   @Override
   public int update(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
      return 0;
   }

   @Override
   public byte[] process(byte[] input, int offset, int length) throws Exception {
      return null;
   }

   @Override
   public boolean isAead() {
      return true;
   }

   @Override
   public int getBlockSize() {
      return 16;
   }

   @Override
   public int getMacSize() {
      return 16;
   }
}
