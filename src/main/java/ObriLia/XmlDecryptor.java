/*
 * Decrypts XML-encrypted content. decryptXml reads the input and finds the EncryptedData and key
 * elements. It loads them into dataRefs and keyRefs and hands them, with the key store and
 * resolver, to an XmlDecryptionProcessor. The helpers get this object as their event sink, and the
 * listener callbacks forward to the owner when it is a ProgressListener. reset restores the
 * algorithm defaults and clears everything collected, including the resolver, so setKeyResolver is
 * needed again after it.
 */
package ObriLia;

import java.util.Vector;

public class XmlDecryptor extends NoOpListener implements ProgressListener {
   /**
    * Filled by EncryptedNodeFinder, with EncryptedData elements here and key elements in keyNodes.
    */
   private XmlNodeList encryptedDataNodes  = new XmlNodeList();
   private XmlNodeList keyNodes            = new XmlNodeList();
   private KeyCollection keyStore          = new KeyCollection();
   /**
    * Set through onEnd or the KeyName config and read back by getLabel.
    */
   private StringHolder keyName               = new StringHolder();
   private StringHolder encryptedKeyXPath     = new StringHolder();
   private XmlNodeList transformNodes      = new XmlNodeList();
   private XmlNodeList referenceNodes      = new XmlNodeList();
   private StringHolder keyInfoPath           = new StringHolder();
   /**
    * Set through onBegin; reset makes it 3DES.
    */
   private StringHolder symmetricAlgorithm    = new StringHolder();
   private StringHolder rsaHashAlgorithm      = new StringHolder();
   private StringHolder mgf1HashAlgorithm     = new StringHolder();
   private StringHolder oaepParams            = new StringHolder();
   private boolean decrypting;
   private boolean initialized;
   private KeyResolver keyResolver;
   private Vector keyInfos         = new Vector();
   private Vector keyValues        = new Vector();
   private Vector dataRefs         = new Vector();
   private Vector keyRefs          = new Vector();
   /**
    * The owner as a ProgressListener, or null; each forwarding callback does nothing while it is
    * null.
    */
   private ProgressListener listener = null;

   public XmlDecryptor(Object owner, Object context) {
      super(owner, context);
      if (owner instanceof ProgressListener) {
         this.listener = (ProgressListener)owner;
      }

      // initialized is cleared and reset runs at once, so a new object starts with the defaults; a
      // CodecException from reset is ignored.
      try {
         this.initialized = false;
         this.reset();
      } catch (CodecException ignored) {
      }

   }

   @Override
   public void onProgress(int percent, String message) {
      if (this.listener != null) {
         this.listener.onProgress(percent, message);
      }

   }

   @Override
   public void onMessage(String source, int code, String message) {
      if (this.listener != null) {
         this.listener.onMessage(source, code, message);
      }

   }

   @Override
   public void onStage(String stage) {
      if (this.listener != null) {
         this.listener.onStage(stage);
      }

   }

   @Override
   public void onData(long position, int offset, int length, boolean[] flags) {
      if (this.listener != null) {
         this.listener.onData(position, offset, length, flags);
      }

   }

   public void setKeyResolver(KeyResolver resolver) {
      this.keyResolver = resolver;
   }

   @Override
   public void onBegin(String value) {
      this.symmetricAlgorithm.setValue(value);
   }

   @Override
   public void onEnd(String value) {
      this.keyName.setValue(value);
   }

   @Override
   public String getLabel() {
      return this.keyName.getValue();
   }

   public void setRsaHashAlgorithm(String value) {
      this.rsaHashAlgorithm.setValue(value);
   }

   public String getRsaHashAlgorithm() {
      return this.rsaHashAlgorithm.getValue();
   }

   public String getMgf1HashAlgorithm() {
      return this.mgf1HashAlgorithm.getValue();
   }

   public void setMgf1HashAlgorithm(String value) {
      this.mgf1HashAlgorithm.setValue(value);
   }

   public String getOaepParams() {
      return this.oaepParams.getValue();
   }

   public void setOaepParams(String value) {
      this.oaepParams.setValue(value);
   }

   public void decryptXml() throws CodecException {
      this.logInfo("Starting to decrypt XML.");
      this.prepare();

      try {
         // Input is read here only when a stream or a file is the source.
         if (this.inputStream != null || this.readFromFile) {
            StringHolder input = new StringHolder();
            this.readInput(input);
            this.setInputText(input.getValue());
         }

         this.fireProgress(0, 100, 0, 0);
         this.collectEncryptedNodes();
         this.decryptReferences();
         this.fireProgress(0, 100, 100, 0);
      } finally {
         this.logInfo("Finished decrypting XML.");
         this.publishOutput(this.getOutputText());
         this.setInputText("");
      }

   }

   @Override
   public void reset() throws CodecException {
      super.reset();
      // Any holder still null is recreated before the clears below, each of which dereferences it.
      if (this.keyNodes == null) {
         this.keyNodes = new XmlNodeList();
      }

      if (this.encryptedDataNodes == null) {
         this.encryptedDataNodes = new XmlNodeList();
      }

      if (this.keyInfos == null) {
         this.keyInfos = new Vector();
      }

      if (this.keyValues == null) {
         this.keyValues = new Vector();
      }

      if (this.dataRefs == null) {
         this.dataRefs = new Vector();
      }

      if (this.keyRefs == null) {
         this.keyRefs = new Vector();
      }

      if (this.keyStore == null) {
         this.keyStore = new KeyCollection();
      }

      if (this.keyName == null) {
         this.keyName = new StringHolder();
      }

      if (this.transformNodes == null) {
         this.transformNodes = new XmlNodeList();
      }

      if (this.referenceNodes == null) {
         this.referenceNodes = new XmlNodeList();
      }

      if (this.encryptedKeyXPath == null) {
         this.encryptedKeyXPath = new StringHolder();
      }

      if (this.keyInfoPath == null) {
         this.keyInfoPath = new StringHolder();
      }

      if (this.symmetricAlgorithm == null) {
         this.symmetricAlgorithm = new StringHolder();
      }

      if (this.rsaHashAlgorithm == null) {
         this.rsaHashAlgorithm = new StringHolder();
      }

      if (this.mgf1HashAlgorithm == null) {
         this.mgf1HashAlgorithm = new StringHolder();
      }

      if (this.oaepParams == null) {
         this.oaepParams = new StringHolder();
      }

      // Defaults are no resolver, not decrypting, 3DES for data and SHA1 for the RSA and MGF1
      // hashes; all other holders and lists are emptied.
      this.keyResolver = null;
      this.decrypting = false;
      this.symmetricAlgorithm.setValue("3DES");
      this.keyNodes.clear();
      this.encryptedDataNodes.clear();
      this.transformNodes.clear();
      this.referenceNodes.clear();
      this.rsaHashAlgorithm.setValue("SHA1");
      this.mgf1HashAlgorithm.setValue("SHA1");
      this.oaepParams.clear();
      this.keyInfos.clear();
      this.keyValues.clear();
      this.dataRefs.clear();
      this.keyRefs.clear();
      this.keyStore.clear();
      this.keyName.clear();
      this.encryptedKeyXPath.clear();
      this.keyInfoPath.clear();
      this.setState(2);
   }

   private void collectEncryptedNodes() {
      EncryptedNodeFinder finder = new EncryptedNodeFinder();
      // Finding reports progress in the 5 to 20 window; loading data and key elements uses 25 to
      // 40 and 45 to 55.
      this.setProgressStart(5);
      this.setProgressEnd(20);
      finder.setDocument(this.getDocument());
      finder.setEventSink((EventSink)this);
      finder.find(this.encryptedDataNodes, this.keyNodes);
      // At least one EncryptedData element is required, else error 609; this also keeps the
      // divisions below from hitting zero.
      if (this.encryptedDataNodes.count() == 0) {
         throw new CodecException(609, "Required element \"<EncryptedData>\" is missing.");
      } else {
         this.dataRefs.clear();
         this.keyRefs.clear();
         this.setProgressStart(25);
         this.setProgressEnd(40);

         for(int i = 0; i < this.encryptedDataNodes.count(); ++i) {
            EncryptedElement element = new EncryptedElement();
            this.dataRefs.add(element);
            // The element just added is fetched back and filled in place.
            EncryptedElement current = (EncryptedElement)this.dataRefs.get(this.dataRefs.size() - 1);
            // Splits 15 steps, the width of the 25 to 40 window, evenly: with 3 elements the marks
            // are 0–5, 5–10 and 10–15.
            int start = 15 * i / this.encryptedDataNodes.count();
            int end = 15 * (i + 1) / this.encryptedDataNodes.count();
            this.updateProgress(start, 0);
            current.load(this.encryptedDataNodes.item(i), false);
            this.updateProgress(end, 0);
         }

         this.setProgressStart(45);
         this.setProgressEnd(55);

         // Key elements are optional; with none the loop is skipped, so its division by count
         // never sees zero.
         for(int i = 0; i < this.keyNodes.count(); ++i) {
            EncryptedElement element = new EncryptedElement();
            this.keyRefs.add(element);
            EncryptedElement current = (EncryptedElement)this.keyRefs.get(this.keyRefs.size() - 1);
            // Same scheme over 10 steps, the width of the 45 to 55 window; the load flag is true
            // for keys and false for data.
            int start = 10 * i / this.keyNodes.count();
            int end = 10 * (i + 1) / this.keyNodes.count();
            this.updateProgress(start, 0);
            current.load(this.keyNodes.item(i), true);
            this.updateProgress(end, 0);
         }

      }
   }

   private void decryptReferences() {
      XmlDecryptionProcessor processor = new XmlDecryptionProcessor();
      this.setProgressStart(60);
      this.setProgressEnd(95);
      // Marks the output as modified before the processor runs in the 60 to 95 window.
      this.setOutputModified(true);
      processor.setDocument(this.getDocument());
      processor.setEventSink((EventSink)this);
      // The processor gets this decryptor with both element lists, the key store and the resolver,
      // which may be null.
      processor.process(this, this.dataRefs, this.keyRefs, this.keyStore, this.keyResolver);
   }

   /**
    * KeyName and EncryptedKeyXPath are stored untrimmed, while the hash and OAEP settings are
    * trimmed. A query returns the current value, and a set returns an empty string.
    */
   @Override
   protected String config(ConfigRequest request) throws CodecException {
      if (request.is("KeyName")) {
         if (request.isQuery()) {
            return this.getLabel();
         }

         this.onEnd(request.getValue());
      } else if (request.is("EncryptedKeyXPath")) {
         if (request.isQuery()) {
            return this.encryptedKeyXPath.getValue();
         }

         this.encryptedKeyXPath.setValue(request.getValue());
      } else if (!request.is("RSAHashAlgorithm") && !request.is("OAEPRSAHashAlgorithm")) {
         if (!request.is("MGF1HashAlgorithm") && !request.is("OAEPMGF1HashAlgorithm")) {
            if (!request.is("OAEPParams")) {
               return super.config(request);
            }

            if (request.isQuery()) {
               return "" + this.getOaepParams();
            }

            this.setOaepParams(request.getTrimmedValue());
         } else {
            if (request.isQuery()) {
               return "" + this.getMgf1HashAlgorithm();
            }

            this.setMgf1HashAlgorithm(request.getTrimmedValue());
         }
      } else {
         if (request.isQuery()) {
            return "" + this.getRsaHashAlgorithm();
         }

         this.setRsaHashAlgorithm(request.getTrimmedValue());
      }

      return "";
   }
}
