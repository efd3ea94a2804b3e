/*
 * Base state for a connection: a required lock object, a charset option store, one pending error
 * and one pending warning, plus flags for the platform security API that apply to the whole
 * process. The constructor sets the sync object first and then picks the charset mode from the
 * default locale. Errors are recorded with setErrorException and rethrown later by
 * throwPendingErrors, both while holding the sync object, and clearState drops them. Text
 * properties go through getProperty, which wraps the key in a ConfigProperty and dispatches by
 * name in getConfigValue. The static block fills the line-ending byte arrays and decides from the
 * VM name whether the platform security API may be enabled.
 */
package ObriLia;

import java.io.File;
import java.util.Locale;

public class ConnectionBase
{
    /**
     * Set only by the static block, when java.vm.name equals Dalvik ignoring case.
     */
    private static boolean isDalvik = false;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_CODE_508 = 508;
    public static final int ERROR_CODE_201 = 201;
    public static final int ERROR_INVALID_ARGUMENT = 202;
    public static final int ERROR_CODE_285 = 285;
    public static final int ERROR_CODE_301 = 301;
    public static final int ERROR_CODE_303 = 303;
    public static final int ERROR_CODE_304 = 304;
    public static final int ERROR_CODE_305 = 305;
    public static final int ERROR_CODE_306 = 306;
    public static final int ERROR_CODE_699 = 699;
    public static final int ERROR_CODE_700 = 700;
    public static final int ERROR_PLATFORM_UNAVAILABLE = 702;
    public static final int ERROR_UNKNOWN = -1;
    protected static final int FLAG_A = 65536;
    protected static final int FLAG_B = 1048576;
    protected static final int FLAG_C = 262144;
    protected static final int FLAG_D = 65536;
    protected static final int FLAG_E = 16384;
    /**
     * These are shared zero-length arrays; ERROR_NONE is 0, so it serves as the length.
     */
    public static final byte[] EMPTY_BYTES = new byte[ERROR_NONE];
    public static final char[] EMPTY_CHARS = new char[ERROR_NONE];
    public static final String EMPTY_STRING = "";
    public static final int CHAR_CR = 13;
    public static final int CHAR_LF = 10;
    public static final String STR_CR = "\r";
    public static final String STR_LF = "\n";
    public static final String STR_CRLF = "\r\n";
    public static final String STR_COLON = ":";
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int DEFAULT_MODE = 0;
    public static final byte[] CR_BYTES;
    public static final byte[] LF_BYTES;
    public static final byte[] CRLF_BYTES;
    public static final byte[] DOUBLE_CRLF_BYTES;
    /**
     * Taken from the line.separator system property, falling back to \r\n when the property is
     * absent.
     */
    public static final String LINE_SEPARATOR;
    public static final byte[] LINE_SEPARATOR_BYTES;
    public static final String FILE_SEPARATOR;
    /**
     * Static, so a change made through setUsePlatformSecurityApi or a config property applies to
     * every instance at once; it starts true except on Dalvik.
     */
    public static boolean usePlatformSecurityApi;
    public static boolean useFipsCompliantApi;
    public boolean useLegacyMode = false;
    /**
     * Holds the charset and the charset mode; the charset getters and setters below delegate to
     * it.
     */
    protected OptionStore options = new OptionStore(false);
    /**
     * Holds at most one pending error; the first one set is kept until it is thrown or cleared.
     */
    protected CodecException error = null;
    protected CodecException warning = null;
    protected boolean closed = false;
    /**
     * This is the lock for the error state; after construction it is never null, because
     * setSyncObject rejects null.
     */
    protected Object syncObject = null;
    protected boolean forceEnabled = false;
    
    public static boolean isDalvik() {
        return ConnectionBase.isDalvik;
    }
    
    public static void setUsePlatformSecurityApi(final boolean value) {
        // Only enabling is checked: on Dalvik a true value throws 702 and leaves the flag
        // unchanged, while false is always stored.
        if (value) {
            final String msg = "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.";
            if (isDalvik()) {
                throw new CodecException(702, msg);
            }
        }
        ConnectionBase.usePlatformSecurityApi = value;
    }
    
    public void setForceEnabled(final boolean value) {
        this.forceEnabled = value;
    }
    
    public boolean isSecurityApiEnabled() {
        // forceEnabled wins on any platform; otherwise the static flag must be on and the VM must
        // not be Dalvik.
        return this.forceEnabled || (ConnectionBase.usePlatformSecurityApi && !isDalvik());
    }
    
    protected ConnectionBase(final Object sync) {
        // This must run before anything that synchronizes on syncObject, and a null argument
        // throws 202 here, so no instance exists without a lock.
        this.setSyncObject(sync);
        // A Japanese default locale gives mode 1; any other locale gives 0.
        this.setCharsetMode(this.getLocaleMode());
    }
    
    public void toggleClosed() {
        try {
            this.onClosedChanged(!this.closed);
        }
        finally {
            this.closed = true;
        }
    }
    
    public void onClosedChanged(final boolean isClosed) {
    }
    
    public Object getSyncObject() {
        return this.syncObject;
    }
    
    public void setSyncObject(final Object sync) {
        if (null == sync) {
            throw new CodecException(202, "Synchronization object cannot be null.");
        }
        this.syncObject = sync;
    }
    
    protected int getLocaleMode() {
        final Locale loc = Locale.getDefault();
        // Locale.equals compares every field, so only exactly ja_JP or plain ja map to 1; other ja
        // variants map to 0.
        return (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) ? 1 : 0;
    }
    
    public void onFlagChanged(final boolean enabled) throws CodecException {
    }
    
    public boolean isOpen() {
        return false;
    }
    
    public void setCharsetMode(final int value) {
        this.options.setCharsetMode(value);
    }
    
    public int getCharsetMode() {
        return this.options.getCharsetMode();
    }
    
    public void setCharset(final String value) {
        this.options.setCharset(value);
    }
    
    public String getCharset() {
        return this.options.getCharset();
    }
    
    public void setErrorException(final Exception e) {
        synchronized (this.syncObject) {
            // Passing null clears the pending error.
            if (null == e) {
                this.error = null;
            }
            else if (null == this.error) {
                // Other exception types are wrapped, so the stored value is always a
                // CodecException.
                this.error = ((e instanceof CodecException) ? ((CodecException)e) : new CodecException(e));
            }
        }
    }
    
    protected CodecException getError() {
        return this.error;
    }
    
    protected void throwPendingErrors() throws CodecException {
        synchronized (this.syncObject) {
            // The error is thrown first and cleared by the finally block; any pending warning
            // stays stored and is thrown on the next call.
            if (null != this.error) {
                try {
                    throw this.error;
                }
                finally {
                    this.error = null;
                }
            }
            if (null != this.warning) {
                try {
                    throw this.warning;
                }
                finally {
                    this.warning = null;
                }
            }
        }
    }
    
    public void setWarning(final CodecException value) {
        this.warning = value;
    }
    
    /** Drops the pending error and warning, as a reset of the connection does. */
    protected void clearState() {
        synchronized (this.syncObject) {
            this.error = null;
            this.warning = null;
        }
    }
    
    /**
     * Property names are matched through parser.isNamed. A query returns the current value as text; a
     * set returns "". Unknown names throw 202.
     */
    protected String getConfigValue(final ConfigProperty parser) throws CodecException {
        if (parser.isNamed("UsePlatformSecurityAPI")) {
            if (parser.isQuery()) {
                return "" + ConnectionBase.usePlatformSecurityApi;
            }
            // The setter applies the Dalvik rule, so setting true there throws 702.
            setUsePlatformSecurityApi(parser.getBooleanValue());
        }
        else if (parser.isNamed("UseInternalSecurityAPI") || parser.isNamed("UseManagedSecurityAPI")) {
            if (parser.isQuery()) {
                return "" + !ConnectionBase.usePlatformSecurityApi;
            }
            setUsePlatformSecurityApi(!parser.getBooleanValue());
        }
        else if (parser.isNamed("UseFIPSCompliantAPI")) {
            if (parser.isQuery()) {
                return "" + ConnectionBase.useFipsCompliantApi;
            }
            ConnectionBase.useFipsCompliantApi = parser.getBooleanValue();
        }
        else if (parser.isNamed("CryptoProvider")) {
            // This name is accepted but has no state behind it: a query returns empty text and a
            // set is ignored.
            if (parser.isQuery()) {
                return "";
            }
        }
        else if (parser.isNamed("charset") || parser.isNamed("encoding")) {
            if (parser.isQuery()) {
                return this.getCharset();
            }
            this.setCharset(parser.getStringValue());
        }
        else {
            // charsetmode is the last recognized name; any other name reaches the throw, so a
            // misspelled property fails with 202 instead of being ignored.
            if (!parser.isNamed("charsetmode")) {
                throw new CodecException(202, "Unknown config property name \"" + parser.getName() + "\".");
            }
            if (parser.isQuery()) {
                return "" + this.getCharsetMode();
            }
            this.setCharsetMode(parser.getIntValue());
        }
        return "";
    }
    
    public String getProperty(final String key) throws CodecException {
        // Each call builds a fresh ConfigProperty from the key, and that parser decides whether
        // the call is a query or a set.
        return this.getConfigValue(new ConfigProperty(key));
    }
    
    public void setErrorResult(final CodecException e) {
        // A null exception reports code ERROR_NONE with message OK; otherwise the exception's own
        // code and message go to onResult.
        if (null != e) {
            this.onResult(e.getCode(), e.getMessage());
        }
        else {
            this.onResult(ConnectionBase.ERROR_NONE, "OK");
        }
    }
    
    public void onResult(final int code, final String message) {
    }
    
    public int getLength(final String value) {
        return value.length();
    }
    
    public int compareStrings(final String x, final String y) {
        return x.compareTo(y);
    }
    
    public int compareStringsIgnoreCase(final String x, final String y) {
        // The strings are lowercased with the default locale before comparing, so the result can
        // depend on the locale.
        return this.compareStrings(x.toLowerCase(), y.toLowerCase());
    }
    
    public int comparePrefixIgnoreCase(final String x, final String y, final int prefixLength) {
        // Both strings are lowercased and then cut to at most prefixLength characters, so ("ABc",
        // "abd", 2) compares "ab" with "ab" and returns 0.
        final int xLength = Math.min(x.length(), prefixLength);
        final int yLength = Math.min(y.length(), prefixLength);
        return this.compareStrings(PlatformUtils.substring(x.toLowerCase(), ConnectionBase.ERROR_NONE, xLength), PlatformUtils.substring(y.toLowerCase(), ConnectionBase.ERROR_NONE, yLength));
    }
    
    public int comparePrefix(final String x, final String y, final int prefixLength) {
        // A string shorter than prefixLength is kept whole; ("abcd", "abxy", 2) compares "ab" with
        // "ab" and returns 0.
        final int xLength = Math.min(x.length(), prefixLength);
        final int yLength = Math.min(y.length(), prefixLength);
        return this.compareStrings(PlatformUtils.substring(x, ConnectionBase.ERROR_NONE, xLength), PlatformUtils.substring(y, ConnectionBase.ERROR_NONE, yLength));
    }
    
    // Parses the leading signed digits of the text; yields 0 when nothing can be parsed.
    public int parseInt(final String text) {
        if (null == text || 0 == text.length()) {
            return ConnectionBase.ERROR_NONE;
        }
        int readIdx = ConnectionBase.ERROR_NONE;
        int writeIdx = ConnectionBase.ERROR_NONE;
        // A leading minus moves both indexes past the sign; it is put back below so that
        // Integer.parseInt sees it.
        if ('-' == text.charAt(ConnectionBase.ERROR_NONE)) {
            ++readIdx;
            ++writeIdx;
        }
        else if ('+' == text.charAt(ConnectionBase.ERROR_NONE)) {
            ++readIdx;
            ++writeIdx;
        }
        // writeIdx stops at the first non-digit, so any trailing text is ignored.
        while (writeIdx < text.length() && text.charAt(writeIdx) >= '0' && text.charAt(writeIdx) <= '9') {
            ++writeIdx;
        }
        try {
            // For example, "-42px" gives the span 0 to 3, which is "-42" and returns -42; "+7x"
            // gives 1 to 2, which is "7"; "abc" gives an empty span, which fails to parse and
            // returns 0.
            if ('-' == text.charAt(ConnectionBase.ERROR_NONE)) {
                --readIdx;
            }
            return Integer.parseInt(PlatformUtils.substring(text, readIdx, writeIdx));
        }
        catch (Exception ex) {
            return ConnectionBase.ERROR_NONE;
        }
    }
    
    public int parseIntValue(final String text) {
        return this.parseInt(text);
    }
    
    public static String booleanToString(final boolean value) {
        // Booleans are rendered as 1 and 0 here, while getConfigValue's queries produce true or
        // false.
        return value ? "1" : "0";
    }
    
    public static String intToString(final int value) {
        return "" + value;
    }
    
    public static String asString(final String value) {
        return value;
    }
    
    static {
        CR_BYTES = new byte[1];
        LF_BYTES = new byte[1];
        CRLF_BYTES = new byte[2];
        DOUBLE_CRLF_BYTES = new byte[4];
        // The default is on; the Dalvik check below turns it off.
        ConnectionBase.usePlatformSecurityApi = true;
        ConnectionBase.CR_BYTES[ConnectionBase.ERROR_NONE] = 13;
        ConnectionBase.LF_BYTES[ConnectionBase.ERROR_NONE] = 10;
        ConnectionBase.CRLF_BYTES[ConnectionBase.ERROR_NONE] = 13;
        ConnectionBase.CRLF_BYTES[1] = 10;
        ConnectionBase.DOUBLE_CRLF_BYTES[ConnectionBase.ERROR_NONE] = 13;
        ConnectionBase.DOUBLE_CRLF_BYTES[1] = 10;
        ConnectionBase.DOUBLE_CRLF_BYTES[2] = 13;
        ConnectionBase.DOUBLE_CRLF_BYTES[3] = 10;
        LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
        LINE_SEPARATOR_BYTES = PlatformUtils.toBytes(ConnectionBase.LINE_SEPARATOR);
        FILE_SEPARATOR = File.separator;
        final String vmName = System.getProperty("java.vm.name");
        // The name is compared ignoring case; a missing java.vm.name leaves the Dalvik flag false.
        if (null != vmName && vmName.equalsIgnoreCase("Dalvik")) {
            isDalvik = true;
            ConnectionBase.usePlatformSecurityApi = false;
        }
        useFipsCompliantApi = false;
    }
}
