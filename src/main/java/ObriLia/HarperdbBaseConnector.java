/*
 * Shared base for operations that call a REST service over HTTP. Static helpers build the base URL
 * from server, port and usessl, collect HTTP options from an op's inputs or from the connection's
 * properties, and return a keep-alive connection id. applyAuth sets bearer-token or basic
 * credentials from the op's options. As a ConnectionListener it takes transfer callbacks, passes
 * received bytes through buffer to streamWriter or responseSink, and stores any failure in
 * lastError instead of throwing. The request field must be set before applyAuth or
 * handleTokenError runs.
 */
package ObriLia;

import java.util.Enumeration;
import java.util.Hashtable;

public class HarperdbBaseConnector implements ConnectionListener {
	/**
	 * XML fragment declaring the ops' namespace.
	 */
	protected static String namespaceXml = "<ns name='http://www.vendor.example/ns?HarperdbOps/v1/' />";
	
	/**
	 * Input descriptors for the timeout, proxy, firewall and log file options. All but
	 * proxy_authtoken also appear in httpOptions, and the timeout default of 60 matches
	 * getTimeout.
	 */
	protected static String connectionOptionsXml =
		"<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"+
		"<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
		"<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"  +
		"<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />"  +
		"<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
		"<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />"+
		"<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' />"+
		"<input name='proxy_authtoken'   desc='The proxy authentication token.' />"+
		"<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"+
		"<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />"+
		"<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />"+
		"<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />"+
		"<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />"+
		"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"+
		"<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>";

	/**
	 * Descriptor fragments for the server, port and paging inputs, for ops that take them.
	 */
	protected static String serverOptionsXml = 
			"<input name='server'     desc='The server where HarperDB REST service is located.' />\r\n" +
    		"<input name='port'       desc='The port used to connect to the HarperDB REST service.' />";

	protected static String pageSizeXml =
			"<input name='pagesize'       desc='The size of the page.' />";
	
	protected static String pageTokenXml =
			"<input name='pagetoken'        desc='Page token, returned by a previous call, to request the next page of results.' />";
	
	protected static String startIndexXml =
			"<input name='startindex'       desc='The start index, used when paging through results' />";
	
	/**
	 * Read by handleTokenError to check for a 401 status.
	 */
	protected HttpResponse response;
	/**
	 * When set, takes precedence over responseSink in onTransfer and is finished after every
	 * chunk.
	 */
	protected StreamReader streamWriter;
	/**
	 * Fed each chunk in onTransfer and finished once in onEndTransfer.
	 */
	protected JsonParser responseSink;
	/**
	 * Staging buffer: each chunk is appended, then drained straight into the reader or the sink.
	 */
	protected GrowableByteBuffer buffer = new GrowableByteBuffer();
	/**
	 * Set by the listener callbacks instead of throwing; also read by handleTokenError.
	 */
	protected ScriptException lastError = null;
	protected ScriptCaller request;
	protected String token;
	protected boolean closed;
	protected Item settings;
	protected boolean keepAlive = false;
	/**
	 * Filled in onTransfer only while captureHeaders is true.
	 */
	protected GrowableByteBuffer headerBuffer = new GrowableByteBuffer();
	protected boolean captureHeaders = false;

	public HarperdbBaseConnector() {
	}
	
	/**
	 * Null unless the usehttpkeepalive input is true; in that case the connectionid input is
	 * returned.
	 */
	public static String getRequestConnectionId(ScriptCaller request) throws ScriptException {
		String connectionId = null;
		if (PlatformUtils.toBoolean(request.getInput("usehttpkeepalive"), false)) {
			connectionId = request.getInput("connectionid");
		}
		
		return connectionId;
	}
	
	/**
	 * Same rule as getRequestConnectionId, read from a settings item.
	 */
	public static String getConnectionId(Item settings) throws ScriptException {
		String connectionId = null;
		if (PlatformUtils.toBoolean(settings.getValue("usehttpkeepalive"), false)) {
			connectionId = settings.getValue("connectionid");
		}
		
		return connectionId;
	}
	
	/**
	 * Under the Token scheme, tokenAuthBearer wins over operationtoken as the bearer value, and
	 * user and password are cleared. With neither token, a first attempt throws, while a retry
	 * goes on with no Authorization header set here. Any other scheme, including none, uses basic
	 * with user and password.
	 */
	public void applyAuth(HttpRequest httpRequest, boolean isRetry) throws ScriptException {
		Item localSettings = this.request.getOptions();
		
		if (PlatformUtils.equalsIgnoreCase(localSettings.getValue("authscheme"), "Token")) {
			if (!PlatformUtils.isEmpty(localSettings.getValue("tokenAuthBearer"))) {
				httpRequest.setAuthorization("Bearer " + localSettings.getValue("tokenAuthBearer"));
			}
			else if (!PlatformUtils.isEmpty(localSettings.getValue("operationtoken"))) {
				httpRequest.setAuthorization("Bearer " + localSettings.getValue("operationtoken"));
			}
			else {
				if (!isRetry) {
					throw new ScriptException("HarperDBTokenAuth", "Error constructing token authorization header.");
				}
			}
			httpRequest.setUser(null);
			httpRequest.setPassword(null);
		}
		else {
			httpRequest.setAuthScheme("basic");
			httpRequest.setUser(localSettings.getValue("user"));
			httpRequest.setPassword(localSettings.getValue("password"));
		}
	}
	
	public static String buildBaseUrl(Item settings) throws ScriptException {
		String server = PlatformUtils.valueOrDefault(settings.getValue("server"), "");
		if (!server.startsWith("http:") && !server.startsWith("https:")) {
			if (PlatformUtils.toBoolean(settings.getValue("usessl"), false)) {
				server = "https://"+server;
			}
			else {
				server = "http://"+server;
			}
		}
		
		String port = PlatformUtils.valueOrDefault(settings.getValue("port"), "");
		// A server ending in "/" gives "host:port/".
		server = PlatformUtils.endsWith(server, "/", true) ? server.substring(0, server.length() - 1) : server;
		return server+(PlatformUtils.isEmpty(port) ? "" : ":"+port) + "/";
	}
	
	/**
	 * Acts only under the token scheme. A 401 response, or "invalid token" or "token expired" in
	 * the message of the given error or of lastError, throws TokenAuthException wrapping the given
	 * error; otherwise the method returns quietly.
	 */
	public void handleTokenError(Exception lastError) throws ScriptException {
		if (PlatformUtils.equalsIgnoreCase(request.getOptions().getValue("AuthScheme"), "token")
			&& (((response != null) && (response.getStatusCode() == 401))
			|| PlatformUtils.getMessage(lastError).contains("invalid token")
			|| PlatformUtils.getMessage(lastError).contains("token expired")
			|| PlatformUtils.getMessage(this.lastError).contains("invalid token")
			|| PlatformUtils.getMessage(this.lastError).contains("token expired")))
		{
			throw new TokenAuthException("HarperDBTokenAuth", "Error with token authentication. Attempting to refresh or reauthenticate.", lastError); 
		}
	}

	/**
	 * Writes a schema row for each column of the table.
	 * @param request the request element used to return columns.
	 * @param table The table metadata object.
	 * @throws ScriptException thrown if there is a failure.
	 */
	protected void writeColumns(ScriptCaller request, TableMetadata table, Hashtable<String,Hashtable<String,String>> tableColumnEnums) throws ScriptException {
		// Column names are sorted, so rows come out in the order PlatformUtils.sort gives rather
		// than in hash order.
		if (table == null) return;
		String[] columnNames = new String[table.getColumns().size()];
		Enumeration keys = table.getColumns().keys();

		int i = 0;
		while(keys.hasMoreElements()) {
			columnNames[i] = (String)keys.nextElement();
			i++;
		}

		columnNames = PlatformUtils.sort(columnNames);
		for (int j = 0; j < columnNames.length; j++) {
			// Clears the previous row's outputs so that one column's enum options do not leak into
			// the next row.
			request.clearProperty("*");
			request.setOutput("ColumnName", columnNames[j]);
			request.setOutput("TableName", request.getInput("TableName"));
			// Only _id is marked as a key.
			request.setOutput("IsKey", columnNames[j].equals("_id") ? "true" : "false");
			request.setOutput("DataTypeName", table.getTypeName(columnNames[j]));
			request.setOutput("Required", "false");
			request.setOutput("IsReadOnly", "false");
			request.setOutput("Description", "This is a generated column, no description is available.");
			request.setOutput("@isschema", "true");

			// Each enum option of the column is written as an output named "other:" followed by
			// its key.
			if (tableColumnEnums != null && tableColumnEnums.containsKey(columnNames[j])) {
				Hashtable options = tableColumnEnums.get(columnNames[j]);
				Enumeration optionKeys = options.keys();
				while(optionKeys.hasMoreElements()) {
					String key = (String)optionKeys.nextElement();
					request.setOutput("other:"+key, (String)options.get(key));
				}
			}
			request.pushRecord();
		}
	}
	
	@Override
	public void onConnected(int statusCode, String description) {
	}

	@Override
	public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
	}

	/**
	 * Finishes the sink only for direction 1, as onTransfer feeds it; a finish failure is kept in
	 * lastError.
	 */
	@Override
	public void onEndTransfer(int direction) {
		if (direction == 1) {
			if (responseSink != null) {
				try {this.responseSink.finish();}
				catch (ScriptException ex) {lastError = ex;}
			}
		}
	}

	@Override
	public void onError(int errorCode, String description) {
	}

	@Override
	public void onHeader(String field, String value) {
	}

	@Override
	public void onRedirect(String location, boolean[] accept) {
	}

	@Override
	public void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
	}

	@Override
	public void onSslStatus(String message) {
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, 
			String path, boolean secure) {		
	}

	@Override
	public void onStartTransfer(int direction) {
	}

	@Override
	public void onStatus(String httpVersion, int statusCode, String description) {
	}

	@Override
	public void onLog(int logLevel, String message, String logType) {
		// The exchange is logged to the log of the connection that the op runs for.
		if (request != null && request.getObject("connection") instanceof DriverConnection)
			((DriverConnection) request.getObject("connection")).log(message, logLevel, "HTTP", logType);
	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
		// Chunks with any other direction are ignored, headers included.
		if (direction == 1) {
			try {
				if (captureHeaders) {headerBuffer.append(text);}
				if (streamWriter != null) {
					buffer.append(text);
					// The stream reader is finished after every chunk, not only at the end of the
					// transfer.
					streamWriter.feed(buffer.drain());
					streamWriter.finish();
				}
				else if (responseSink != null) {
					buffer.append(text);
					responseSink.feed(buffer.drain());
				}
			}
			catch (Exception ex) {lastError = new WrappedException(ex);}
		}
	}

	/** The HTTP options of connectionOptionsXml and the connection properties that set them. */
	private static String[][] httpOptions() {
		// Each row pairs an op input name with a connection property name; getRequestOptions reads
		// the first, and getConnectionOptions reads the second and stores the value under the
		// first.
		return new String[][] {
			{"proxy_server", "ProxyServer"}, {"proxy_auto", "ProxyAutoDetect"}, {"proxy_port", "ProxyPort"},
			{"proxy_user", "ProxyUser"}, {"proxy_password", "ProxyPassword"}, {"proxy_authscheme", "ProxyAuthScheme"},
			{"proxy_ssltype", "ProxySSLType"}, {"firewall_server", "FirewallServer"}, {"firewall_port", "FirewallPort"},
			{"firewall_user", "FirewallUser"}, {"firewall_password", "FirewallPassword"}, {"firewall_type", "FirewallType"},
			{"logfile", "Logfile"}, {"timeout", "Timeout"}};
	}

	/** The HTTP options (timeout, proxy_*, firewall_*, logfile) that the op's own inputs set. */
	public static Item getRequestOptions(ScriptCaller request) throws ScriptException {
		Item options = ItemFactory.create();
		for (String[] option : httpOptions()) {
			if (!PlatformUtils.isEmpty(request.getInput(option[0]))) options.setValue(option[0], request.getInput(option[0]));
		}
		return options;
	}

	/** The op's options with the HTTP options that the connection's properties set, timeout always. */
	public static Item getConnectionOptions(ScriptCaller request) {
		// The op's options are copied first, so connection properties that are set override them.
		// Timeout is always overwritten from getTimeout.
		Item options = ItemFactory.create();
		options.copyFrom(request.getOptions());
		Object connection = request.getObject("connection");
		for (String[] option : httpOptions()) {
			String value = connection instanceof DriverConnection ? ((DriverConnection) connection).getProperty(option[1]) : null;
			if (!PlatformUtils.isEmpty(value)) options.setValue(option[0], value);
		}
		options.setValue("timeout", String.valueOf(getTimeout(connection)));
		return options;
	}

	/** The connection's Timeout property in seconds; 60 when it is not set. */
	public static int getTimeout(Object connection) {
		// Any object other than a DriverConnection, null included, also gives 60.
		return connection instanceof DriverConnection ? PlatformUtils.toInt(((DriverConnection) connection).getProperty("Timeout"), 60) : 60;
	}

	/** The URL that the operations are posted to, from the op's options. */
	public static String buildUrl(ScriptCaller request) throws ScriptException {
		return buildBaseUrl(request.getOptions());
	}
}
