/*
 * LZMA compression parameters with fixed defaults; create changes only the dictionary size and its
 * method name.
 */
package ObriLia;

class LzmaSettings {
	String compressionMethod = "LZMA";
	int literalBits = 1;
	int literalPosBits = 1;
	long dictionarySize = 196865L;
	byte[] properties = LzmaDefaults.DEFAULT_PROPERTIES;

	/**
	 * Looks only at the two literal bit fields.
	 */
	boolean isDefault() {
		return (literalBits == 1 && literalPosBits == 1);
	}

	public static LzmaSettings create(long dictionarySize) {
		LzmaSettings result = new LzmaSettings();
		result.dictionarySize = dictionarySize;
		result.compressionMethod = LzmaUtils.getMethodName(dictionarySize);
		return result;
	}
}
