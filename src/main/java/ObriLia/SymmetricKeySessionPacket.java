/*
 * Models a tag-3 packet that holds a version, a symmetric algorithm id, an S2K specifier and
 * encrypted session-key bytes. Getters call ensureParsed, so decodeBody fills the fields on
 * demand, and the algorithm setter marks the packet dirty only when the value changes. encodeBody
 * writes the fields in the same order decodeBody reads them. encryptSessionKey writes the S2K
 * output into a buffer and then appends the cipher output of the stored key bytes.
 */
package ObriLia;

/**
 * Symmetric-key encrypted session key packet (tag 3).
 */
public class SymmetricKeySessionPacket extends BasePacket {
	private int version;
	private byte algorithm;
	private S2k s2kSpec = new S2k();
	private PacketBuffer sessionKeyBuffer = new PacketBuffer();
	
	public SymmetricKeySessionPacket() {
		setPacketTag(3);
		// A new packet starts at version 4 and algorithm 3, and parsing overwrites both.
		this.version  = 4;
		this.algorithm = 3;
	}
	
	public int getVersion() { ensureParsed(); return version; }
	/**
	 * Like the other getters this one calls ensureParsed, so it returns the loaded packet's value
	 * rather than the constructor's.
	 */
	public byte getAlgorithm() { ensureParsed(); return algorithm; }
	public void setAlgorithm(byte algorithm) {
		ensureParsed();
		// Setting the same value again does not mark the packet dirty.
		if (this.algorithm != algorithm) {
			this.algorithm = algorithm;
			markDirty();
		}
	}
	
	public S2k getS2kSpec() { ensureParsed(); return s2kSpec; }
	
	/**
	 * Get the encrypted session key bytes.
	 * @return Data
	 */
	public byte[] getEncryptedSessionKey() { ensureParsed(); return sessionKeyBuffer.getBytes(); }
	public int    getEncryptedSessionKeyLength() { ensureParsed(); return sessionKeyBuffer.getLength(); }

	public void encryptSessionKey(String password,PacketBuffer output) throws CodecException {
		try {
			// getS2kSpec runs ensureParsed first, so the algorithm field read here is already the
			// parsed one. The cipher below is keyed from all of output's bytes, so output should
			// hold only the S2K result when this is called.
			getS2kSpec().writeTo(output,password,CryptoUtils.keyTypeOf(algorithm));
			// Without stored key bytes, only the S2K output is written.
			if (getEncryptedSessionKey() != null && getEncryptedSessionKeyLength() > 0) {
				BlockCipher cipher = CryptoUtils.cipherFor(algorithm);
				// The second init argument below is a new array of keySize/8 bytes, for example 16
				// bytes for a 128-bit key.
				CryptoUtils.setMode(cipher,4);
				CryptoUtils.setPadding(cipher,1);
				// encrypt the session key with the S2K-derived key
				output.write(cipher.init(output.getBytes(),new byte[CryptoUtils.keySize(cipher) / 8]).process(getEncryptedSessionKey(),0,getEncryptedSessionKeyLength()));
			}
		}
		catch (Exception e) {
			// Any failure, including one from the S2K step, is wrapped as CodecException 130 with
			// the original exception as the cause.
			throw new CodecException(130,CryptoUtils.errorMessage(130),e);
		}
	}

	@Override
	protected void encodeBody(PacketBuffer packet) throws CodecException {
		writeNumber(packet,this.version,1);
		// The mask writes the signed algorithm byte as a value from 0 to 255.
		writeNumber(packet,this.algorithm & 0xFF,1);
		writeS2k(packet,s2kSpec);
		if (sessionKeyBuffer.getLength() >= 0) {
			// The key bytes follow the S2K spec directly, with no length field written before
			// them.
			packet.writeBytes(sessionKeyBuffer.getBytes(),sessionKeyBuffer.getLength());
		}
	}

	@Override
	protected void decodeBody() throws CodecException {
		version   = readNumber(1);
		algorithm = (byte)readNumber(1);
		readS2k(s2kSpec);
		sessionKeyBuffer.reset();
		readBytes(sessionKeyBuffer,-1);
		// The version is checked only after the whole body is read, and any value other than 4
		// throws CodecException 108.
		if (version != 4) {
			PacketBuffer buf = new PacketBuffer();
			buf.append("Do not support version ");
			buf.append(version);
			buf.append(" symmetric key encrypted session key packet.");
			throw new CodecException(108,buf.getText());
		}
	}

	@Override
	public String toString() {
		// super.toString fills the inherited buf with the base header, and this method appends its
		// own fields to it.
		super.toString();
		buf.append("\r\n\tVersion: "                  );
		buf.append(getVersion());
		buf.append("\r\n\tSymmetric Algorithm: "      );
		buf.append(CryptoUtils.algorithmName(getAlgorithm()));
		buf.append("\r\n\tS2K: "                      );
		buf.append(s2kSpec.toString());
		buf.append("\r\n\tEncrypted Session Key: "    );
		CryptoUtils.appendHex(getEncryptedSessionKey(),getEncryptedSessionKeyLength(),buf);
		return buf.getText();
	}
}
