/*
 * Storage client that adds an overwrite-on-rename option, rejects several config property names
 * and issues copy requests carrying a destination header. Progress and event callbacks reach the
 * listener only when it implements TransferListener. The constructor and reset both call
 * resetState, which sets the overwrite flag to true and clears the option stores.
 */
package ObriLia;

import java.util.Vector;

public class WasabiStorageTransfer extends BaseStorageClient
{
	/**
	 * The three lists are handed to the base class through the getters below, which recreate any
	 * list found null.
	 */
	private Vector firstList = new Vector();
	private Vector itsList = new Vector();
	private Vector thirdList = new Vector();
	private OptionStore configStore = new OptionStore(false);
	private CacheGroup options = new CacheGroup();
	private boolean overwriteOnRename;

	private TransferListener listener = null;

	public WasabiStorageTransfer(Object listener, Object parent) {
		super(listener, parent, 3);

		// Any other listener type leaves this field null, so reportProgress and reportEvent then
		// drop their notifications.
		if (listener instanceof TransferListener)
			this.listener = (TransferListener) listener;

		resetState();
	}

	private void resetState() {
		overwriteOnRename = true;
		configStore.reset();
		options.clearAll();
	}

	protected WasabiDataHandler newDataHandler() {
		return new WasabiDataHandler();
	}
	protected WasabiResponseHandler newResponseHandler() {
		return new WasabiResponseHandler();
	}
	protected WasabiHeaderHandler newHeaderHandler() {
		return new WasabiHeaderHandler();
	}

	@Override
	protected Vector getFirstList() {
		if (firstList == null)
			firstList = new Vector();
		return firstList;
	}
	@Override
	protected Vector getSecondList() {
		if (itsList == null)
			itsList = new Vector();
		return itsList;
	}
	@Override
	protected Vector getThirdList() {
		if (thirdList == null)
			thirdList = new Vector();
		return thirdList;
	}

	@Override
	public void reset() throws  CodecException {
		super.reset();
		// Base state is reset first, then the local options.
		resetState();
	}

	@Override
	protected String getConfigValue(ConfigProperty p_property)
			throws  CodecException {
		if (p_property.isNamed("OverwriteOnRename")) {
			// A query returns "true" or "false" as text; a set stores the boolean and returns an
			// empty string.
			if (p_property.isQuery())
				return "" + overwriteOnRename;
			else {
				overwriteOnRename = p_property.getBooleanValue();
				return "";
			}
		}

		// These names fail with code 202 here instead of reaching the base class lookup.
		if (p_property.isNamed("EnableTransferAcceleration")
				|| p_property.isNamed("UseTransferAcceleration")
				|| p_property.isNamed("StorageClass")
				|| p_property.isNamed("ProductToken")
				|| p_property.isNamed("UserToken")
				|| p_property.isNamed("UseServerSideEncryption"))
			throw new  CodecException(202,
					"Unknown config property name \""
					+ p_property.getName()
					+ "\".");

		return super.getConfigValue(p_property);
	}

	public void copyObject(final String p_sFrom, final String p_sTo)
			throws  CodecException {
		// Passing false means the prefix header is never added on this path.
		sendCopyRequest(p_sFrom, p_sTo, false);
	}

	private void sendCopyRequest(final String p_sFrom, final String p_sTo, boolean p_isCopy)  {
		resetHeaders();

		StringHolder _sFromBucket = new StringHolder();
		getBucketAndKey(connection.getUrl(), p_sFrom, _sFromBucket);

		addHeader("Destination", p_sTo);

		// Overwrite is sent only while overwriteOnRename is true, which is its value after every
		// reset.
		if (overwriteOnRename)
			addHeader("Overwrite", "true");

		if (p_isCopy)
			addHeader("X-Wasabi-Prefix", "true");

		sendRequest(_sFromBucket.getValue(), 8, "");
	}

	@Override
	public void reportProgress(final int i, final int i1, final boolean[] bool) {
		if (listener != null)
			listener.reportProgress(i, i1, bool);
	}

	@Override
	public void reportEvent(final int i, final String s, final String s1, final long l, final String s2, final String s3, final String s4) {
		if (listener != null)
			listener.reportEvent(i, s, s1, l, s2, s3, s4);
	}


	/**
	 * The create methods delegate to the protected new methods, so a subclass can supply its own
	 * handlers by overriding those.
	 */
	@Override
	protected HeaderHandler createHeaderHandler() {
		return newHeaderHandler();
	}

	@Override
	protected ResponseHandler createResponseHandler() {
		return newResponseHandler();
	}

	@Override
	protected DataHandler createDataHandler() {
		return newDataHandler();
	}

}
