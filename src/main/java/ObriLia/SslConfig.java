/*
 * Holds the SSL settings for one connection, pushes them into an SslPortFilter when connecting,
 * and relays the filter's events to an optional SslEventHandler. The typed setters and the named
 * options in getConfigValue only change fields. applyConfig creates the filter on the first
 * connect and copies the settings into it on every connect, so a change made later reaches the
 * filter only at the next connect. The send methods require connect to have run. The listener
 * callbacks go through the notify and mark methods, which keep the closed flag and forward to the
 * handler when one exists.
 */
package ObriLia;

/**
 * Configures and drives an SSL port filter for a connection
 */

public class SslConfig extends ConnectionBase implements PortFilterListener, ErrorListener {

   /**
    * Null until the first connect, then kept and reused across later connects and closes.
    */
   private SslPortFilter portFilter;
   private boolean clientMode;
   private boolean verifyCerts;
   private String cipherFilter;
   private String signatureAlgorithms;
   private String ecdheCurves;
   private String namedGroups;
   private String signatureSchemes;
   private String keyExchangeGroups;
   private int bufferSize;
   private KeyStoreHolder keyStore;
   /**
    * Set by markConnected and markDisconnected, and cleared by resetDefaults.
    */
   private boolean closed;
   /**
    * Null when the constructor's first argument is not an SslEventHandler, and every forwarding
    * method checks for that.
    */
   private SslEventHandler listener = null;
   /**
    * These option fields are set only through getConfigValue and are not touched by resetDefaults,
    * so they keep their initial or last-set values.
    */
   private boolean allowPlatformAes = true;
   private boolean allowWeakDhKeys = false;
   private boolean reuseSslSession = false;
   private boolean sslIncludeCertChain = false;
   private boolean logSslPackets = false;
   private boolean debugEnabled = false;
   private boolean enableRenegotiation = true;
   private int preferredDhGroupBits = 1024;
   private int sslSecurityFlags = 0;
   private String alpnExtension = "";
   private String caCertFilePaths = "";
   private String sslServerCaCerts = "";
   private String sslCaCerts = "";
   private String hostName = "";
   
   /**
    * o may be any object, but only an SslEventHandler is kept as the listener; anything else
    * leaves events unforwarded. owner is passed to ConnectionBase.
    */
   public SslConfig( Object o, Object owner ) {
      super(owner);
      
      if (o instanceof SslEventHandler) {
         listener = (SslEventHandler)o;
      }
      
      // Fills the core settings, while the option fields keep their declared initial values.
      resetDefaults();
   }
   
   public boolean isClientMode() { return clientMode; }
   public void setClientMode(boolean set) { clientMode = set; }
   
   public boolean isVerifyCerts() { return verifyCerts; }
   public void setVerifyCerts(boolean set) { verifyCerts = set; }

   public String getCipherFilter() { return cipherFilter; }
   public void setCipherFilter(String filter) { cipherFilter = filter; }
   public String getSignatureAlgorithms() { return signatureAlgorithms; }
   public void setSignatureAlgorithms(String algorithms) { signatureAlgorithms = algorithms; }
   public String getEcdheCurves() { return ecdheCurves; }
   public void setEcdheCurves(String curves) { ecdheCurves = curves; }
   public String getNamedGroups() { return namedGroups; }
   public void setNamedGroups(String groups) { namedGroups = groups; }
   public String getSignatureSchemes() { return signatureSchemes; }
   public void setSignatureSchemes(String schemes) { signatureSchemes = schemes; }
   public String getKeyExchangeGroups() { return keyExchangeGroups; }
   public void setKeyExchangeGroups(String groups) { keyExchangeGroups = groups; }
   
   public int getBufferSize() { return bufferSize; }
   public void setBufferSize(int size) { bufferSize = size; }
   
   public KeyStoreHolder getKeyStore() { return keyStore; }
   public void setKeyStore(KeyStoreHolder ks) { keyStore = ks; }
   
   public boolean isClosed() { return closed; }
   
   /**
    * Restores the core settings and clears closed and keyStore. It leaves the option fields and
    * any existing portFilter as they are.
    */
   public void resetDefaults() {
      clientMode         = true;
      verifyCerts        = true;
      cipherFilter       = "*";
      signatureAlgorithms = "sha512-ecdsa,sha512-rsa,sha512-dsa,sha384-ecdsa,sha384-rsa,sha384-dsa,sha256-ecdsa,sha256-rsa,sha256-dsa,sha224-ecdsa,sha224-rsa,sha224-dsa,sha1-ecdsa,sha1-rsa,sha1-dsa";
      ecdheCurves        = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1";
      namedGroups        = "ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072";
      signatureSchemes   = "rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512,ed25519,ed448";
      keyExchangeGroups  = "ecdhe_x25519,ecdhe_x448,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192";
      // 0xffff is 65535 bytes.
      bufferSize         = 0xffff;
      closed             = false;
      keyStore           = null;
   }

   /**
    * Must run before either send. Each call applies the current settings again and then starts the
    * filter, passing this object.
    */
   public void connect() {
      applyConfig();
      
      portFilter.start(this);
   }

   /**
    * Before connect this does nothing, because portFilter is still null, and it does not change
    * the closed flag itself.
    */
   public void close() {
      if (portFilter != null) {
         portFilter.close();
      }
   }

   /**
    * Throws CodecException when connect has not yet created the filter.
    */
   public void send(byte buffer[], int offset, int length, int flags) {
      ensureStarted();
      portFilter.send(buffer, offset, length, flags);
   }
   
   public void send(byte buffer[], int offset, int length) {
      ensureStarted();
      portFilter.send(buffer, offset, length);
   }
   
   /**
    * A single method both reads and writes named options. A query returns the current value as
    * text, and any other item stores its boolean, int or string value and returns an empty string.
    * Names not listed here go to the base class.
    */
   @Override
   protected String getConfigValue( ConfigProperty item ) throws CodecException {
      if (item.isNamed("AllowPlatformAES")) {
         if (item.isQuery()) return("" + allowPlatformAes);
         else allowPlatformAes = item.getBooleanValue();
      }
      else if (item.isNamed("AllowWeakDHKeys")) {
         if (item.isQuery()) return("" + allowWeakDhKeys);
         else allowWeakDhKeys = item.getBooleanValue();
      }
      else if (item.isNamed("ReuseSSLSession")) {
         if (item.isQuery()) return("" + reuseSslSession);
         else reuseSslSession = item.getBooleanValue();
      }
      else if (item.isNamed("SSLIncludeCertChain")) {
         if (item.isQuery()) return("" + sslIncludeCertChain);
         else sslIncludeCertChain = item.getBooleanValue();
      }
      else if (item.isNamed("LogSSLPackets")) {
         if (item.isQuery()) return("" + logSslPackets);
         else logSslPackets = item.getBooleanValue();
      }
      else if (item.isNamed("DebugEnabled")) {
         if (item.isQuery()) return("" + debugEnabled);
         else debugEnabled = item.getBooleanValue();
      }
      else if (item.isNamed("EnableRenegotiation")) {
         if (item.isQuery()) return("" + enableRenegotiation);
         else enableRenegotiation = item.getBooleanValue();
      }
      else if (item.isNamed("PreferredDHGroupBits")) {
         if (item.isQuery()) return("" + preferredDhGroupBits);
         else preferredDhGroupBits = item.getIntValue();
      }
      else if (item.isNamed("SSLSecurityFlags")) {
         if (item.isQuery()) return("" + sslSecurityFlags);
         else sslSecurityFlags = item.getIntValue();
      }
      else if (item.isNamed("ALPNExtension")) {
         if (item.isQuery()) return(alpnExtension);
         else alpnExtension = item.getStringValue();
      }
      else if (item.isNamed("RecvALPNExtension") && item.isQuery()) {
         return(portFilter != null ? portFilter.getAlpnExtension() : "");
      }
      else if (item.isNamed("CACertFilePaths")) {
         if (item.isQuery()) return(caCertFilePaths);
         else caCertFilePaths = item.getStringValue();
      }
      else if (item.isNamed("SSLServerCACerts")) {
         if (item.isQuery()) return(sslServerCaCerts);
         else sslServerCaCerts = item.getStringValue();
      }
      else if (item.isNamed("SSLCACerts")) {
         if (item.isQuery()) return(sslCaCerts);
         else sslCaCerts = item.getStringValue();
      }
      else if (item.isNamed("HostName")) {
         if (item.isQuery()) return(hostName);
         else hostName = item.getStringValue();
      }
      else {
         return super.getConfigValue(item);
      }
      
      return "";
   }
   
   /**
    * Throws instead of letting send dereference a filter that was never created.
    */
   private void ensureStarted() {
      if (portFilter == null) {
         throw new CodecException(-1, "SSLPortFilter is not Initialized. Please call StartSSL first.");
      }
   }
   
   private void applyConfig() {
      // clientMode and sslSecurityFlags are used only when the filter is created, so changing them
      // after the first connect does not affect it.
      if (portFilter == null) {
         portFilter = new SslPortFilter(clientMode, sslSecurityFlags);
         portFilter.setOwner(this);
      }
      // Every setting below is copied on each call, so a second connect pushes updated values into
      // the existing filter.
      portFilter.setVerifyCerts(verifyCerts);
      portFilter.setCipherFilter(cipherFilter);
      portFilter.setSignatureAlgorithms(signatureAlgorithms);
      portFilter.setEcdheCurves(ecdheCurves);
      portFilter.setNamedGroups(namedGroups);
      portFilter.setSignatureSchemes(signatureSchemes);
      portFilter.setKeyExchangeGroups(keyExchangeGroups);
      portFilter.setBufferSize(bufferSize);
      portFilter.setKeyStore(keyStore);
      portFilter.setAllowPlatformAes(allowPlatformAes);
      portFilter.setAllowWeakDhKeys(allowWeakDhKeys);
      portFilter.setReuseSslSession(reuseSslSession);
      portFilter.setSslIncludeCertChain(sslIncludeCertChain);
      portFilter.setLogSslPackets(logSslPackets);
      portFilter.setDebugEnabled(debugEnabled);
      portFilter.setEnableRenegotiation(enableRenegotiation);
      portFilter.setPreferredDhGroupBits(preferredDhGroupBits);
      portFilter.setAlpnExtension(alpnExtension);
      portFilter.setCaCertFilePaths(caCertFilePaths);
      portFilter.setSslServerCaCerts(sslServerCaCerts);
      portFilter.setSslCaCerts(sslCaCerts);
      portFilter.setHostName(hostName);
   }

   /**
    * Handle an error encountered by the channel.
    */
   @Override
   public void onError(int code, String message) {
      // With no listener the error is dropped.
      if (listener != null) listener.onError(code, message);
   }

   /**
    * Handle data received by the channel.
    */
   public void notifyReceived(byte buffer[], int offset, int length) {
      if (listener != null) listener.onReceived(buffer, offset, length);
   }

   /**
    * Handle data sent by the channel.
    */
   public void notifySent(byte buffer[], int offset, int length) {
      if (listener != null) listener.onSent(buffer, offset, length);
   }

   /**
    * Handle connection.
    */
   public void markConnected() {
      // Clears closed before notifying, so a connection that was closed earlier reads as open
      // inside onConnected.
      closed = false;
      if (listener != null) listener.onConnected();
   }
   
   /**
    * Handle disconnect.
    */
   public void markDisconnected() {
      // closed is set before the listener runs, so isClosed already returns true inside
      // onDisconnected.
      closed = true;
      if (listener != null) listener.onDisconnected();
   }

   /**
    * Handle certificate received.
    */
   @Override
   public void onCertificate(byte[] bytes, String fingerPrint, String signingAlgorithm, String publicKeyAlgorithm, boolean[] keyUsage) {
      if (listener != null) {
         // In client mode a received certificate is the server's, and otherwise a client's.
         if (clientMode) {
            listener.onServerCertificate(bytes, fingerPrint, signingAlgorithm, publicKeyAlgorithm, keyUsage);
         } else {
            listener.onClientCertificate(bytes, fingerPrint, signingAlgorithm, publicKeyAlgorithm, keyUsage);
         }
      }
   }

   /**
    * Handle message received.
    */
   @Override
   public void onMessage(String severity) {
      if (listener != null) {
         listener.onMessage(severity);
      }
   }

   @Override
   public int onReceive(byte[] data, int offset, int length) throws CodecException {
      notifyReceived(data, offset, length);
      // Reports all length bytes as consumed once they have been handed to the listener.
      return length;
   }

   @Override
   public void onSend(byte[] buf, int offset, int len, int flags, int extra) throws CodecException {
      // Only the buffer range is reported to the listener; flags and extra are not passed on.
      notifySent(buf, offset, len);
   }

   @Override
   public void onPacket(byte[] data) {
   }

   @Override
   public void onException(CodecException exception) {
      // Turns the exception's code and message into an onError call, so the listener sees it
      // through the same path as other errors.
      this.onError(exception.getCode(), exception.getMessage());
   }

   @Override
   public void onConnected() {
      this.markConnected();
   }

   @Override
   public void onDisconnected(boolean connectionPool) {
      // Any disconnect, whatever the value of connectionPool, sets closed through
      // markDisconnected.
      this.markDisconnected();
   }

   @Override
   public void onReset() {
      // Hands the reset to clearState, which comes from a base class.
      this.clearState();
   }

}
