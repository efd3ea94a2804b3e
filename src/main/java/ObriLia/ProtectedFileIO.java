/*
 * Reads and writes files and byte arrays that may start with an eight-byte marker followed by
 * content passed through a keyed stream. Every opening path first drops to PROTECTION_NONE when
 * the settings are disabled. wrapInputStream and wrapOutputStream then skip or write the marker
 * and pick the primary key, the secondary key or a plain buffered stream. On reading, input
 * without the marker is always treated as unprotected, and input with it is refused at
 * PROTECTION_NONE. Most overloads come in pairs: one takes a ScriptCaller and looks up its
 * settings and file system, the other takes ProtectionSettings and uses plain file streams.
 */
package ObriLia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ProtectedFileIO
{
	/**
	 * Levels passed as a_security; any other value reaching wrapInputStream or wrapOutputStream
	 * makes them throw.
	 */
	public static final int PROTECTION_PRIMARY = 0;
	public static final int PROTECTION_SECONDARY = 1;
	public static final int PROTECTION_NONE = 2;

	/**
	 * Written ahead of protected content and compared byte for byte when reading; its length is
	 * also the count skipped before decoding starts.
	 */
	public static final byte[] PROTECTED_HEADER = {0, 'R', 'S', 'B', 'E', 'N', 'C', 0};

	/**
	 * Loops because read may return fewer bytes than asked, and returns false as soon as the file
	 * ends early; a 5-byte file, for example, gives false when read returns -1. A missing file
	 * raises WrappedException rather than returning false.
	 */
	public static boolean isProtectedFile (String a_fileName)
	throws WrappedException
	{
		InputStream v_str = null;
		try {
			v_str = new FileInputStream(a_fileName);
			int v_count = 0;
			byte[] v_readed = new byte[PROTECTED_HEADER.length];
			while(v_count < PROTECTED_HEADER.length)
			{
				int v_size;
				try {
					v_size = v_str.read(v_readed, v_count, PROTECTED_HEADER.length - v_count);
				} catch (Exception v_e) {
					throw new WrappedException(v_e);
				}
				if(v_size > 0)
					v_count += v_size;
				else
					return false;
			}
			// One differing byte anywhere in the marker means the file is unprotected.
			for(int v_i = 0; v_i < v_readed.length; v_i++)
			{
				if(PROTECTED_HEADER[v_i] != v_readed[v_i])
					return false;
			}
			return true;
		} catch (Exception v_e) {
			throw new WrappedException(v_e);			
		} finally {
			// Close failures are ignored so the result or the original exception still reaches the
			// caller.
			if(v_str != null) try { v_str.close(); } catch(Exception v_e) {}
		}
	}

	/**
	 * Callers only reach this with a keyed level after confirming the marker is present, so
	 * skipping it leaves the stream at the encrypted content. PROTECTION_NONE skips nothing and
	 * only adds buffering.
	 */
	private static InputStream wrapInputStream (InputStream a_str, ProtectionSettings a_protection, int a_level)
	throws ScriptException
	{
		if(a_level != PROTECTION_NONE)
		{
			try {
				a_str.skip(PROTECTED_HEADER.length);
			} catch (Exception v_e) {
				throw new WrappedException(v_e);
			}
		}
		switch(a_level)
		{
		case PROTECTION_PRIMARY: return new KeyedInputStream (a_str, a_protection.primaryKey);
		case PROTECTION_SECONDARY: return new KeyedInputStream (a_str, a_protection.secondaryKey);
		case PROTECTION_NONE: return new BufferedInputStream(a_str);
		default: throw new WrappedException("Invalid file protection level");
		}					
	}

	/**
	 * For keyed levels the marker goes straight to a_str before wrapping, so it stays unencrypted
	 * and readers can detect it; the keyed stream then writes over the same underlying stream.
	 */
	private static OutputStream wrapOutputStream (OutputStream a_str, ProtectionSettings a_protection, int a_level)
	throws ScriptException
	{
		if(a_level != PROTECTION_NONE)
		{
			try {
				a_str.write(PROTECTED_HEADER, 0, PROTECTED_HEADER.length);
			} catch (Exception v_e) {
				throw new WrappedException(v_e);
			}
		}
		switch(a_level)
		{
		case PROTECTION_PRIMARY: return new KeyedOutputStream (a_str, a_protection.primaryKey);
		case PROTECTION_SECONDARY: return new KeyedOutputStream (a_str, a_protection.secondaryKey);
		case PROTECTION_NONE: return new BufferedOutputStream(a_str);
		default: throw new WrappedException("Invalid file protection level");
		}					
	}

	/**
	 * Reads to the end in 8192-char chunks; a null encoding uses InputStreamReader's default
	 * charset, and closing the reader also closes a_str, on failure too.
	 */
	public static String readText (InputStream a_str, String a_encoding)
	throws ScriptException
	{
		StringBuilder v_sb = new StringBuilder();
		char v_buf[] = new char[8192];
		InputStreamReader v_reader = null;
		try {
			if(a_encoding == null)
				v_reader = new InputStreamReader(a_str);
			else
				v_reader = new InputStreamReader(a_str, a_encoding);
			int v_length;
			while((v_length = v_reader.read(v_buf, 0, v_buf.length)) != -1)
				v_sb.append(v_buf, 0, v_length);
		} catch (Exception v_e) {
			throw new WrappedException(v_e);
		} finally {
			try { if(v_reader != null) v_reader.close(); }
			catch (IOException v_e) {}
		}
		return v_sb.toString();
	}

	/**
	 * The stream is closed even when the write fails. A failure to close after the write, such as
	 * flushing the last bytes, reaches the caller; one after a failed write is swallowed.
	 */
	public static void writeBytesAndClose (OutputStream a_str, byte[] a_data, int a_offset, int a_length)
	throws ScriptException
	{
		try {
			a_str.write(a_data, a_offset, a_length);
			a_str.close();
		} catch (Exception v_e) {
			throw new WrappedException(v_e);
		} finally {
			try { a_str.close(); } catch (Exception v_e) {}
		}
	}

	/**
	 * A null encoding uses the OutputStreamWriter default charset; closing the writer also closes
	 * a_stream.
	 */
	public static void writeTextToStream (OutputStream a_stream, String a_text, String a_encoding)
	throws ScriptException
	{
		OutputStreamWriter v_outWriter = null;
		try {
			if(a_encoding == null)
				v_outWriter = new OutputStreamWriter(a_stream);
			else
				v_outWriter = new OutputStreamWriter(a_stream, a_encoding);
			// closing here flushes, so a failure to write the last bytes reaches the caller; the
			// close on finally only covers a failed write
			v_outWriter.write(a_text);						
			v_outWriter.close();
		} catch (Exception v_e) {
			throw new WrappedException(v_e);						
		} finally {
			try { if(v_outWriter != null) v_outWriter.close(); }
			catch (IOException v_e) {}
		}
	}

	/**
	 * Arrays shorter than the marker, or not starting with it, are returned as the same array
	 * object, not a copy. Marked data is decoded after the marker with the key for a_security; at
	 * PROTECTION_NONE, including when protection is disabled, marked data is refused.
	 */
	public static byte[] unprotectBytes (ProtectionSettings a_protection, byte[] a_from , int a_security)
	throws ScriptException
	{
		if(!a_protection.enabled)
			a_security = PROTECTION_NONE;
		boolean v_isProtected = (a_from.length >= PROTECTED_HEADER.length);
		if(v_isProtected)			
			for(int v_i = 0; v_i < PROTECTED_HEADER.length; v_i++)
			{
				if(PROTECTED_HEADER[v_i] != a_from[v_i])
				{
					v_isProtected = false;
					break;
				}
			}
		if(v_isProtected)
		{
			if(a_security == PROTECTION_NONE)
			{
				throw new WrappedException("Cannot read protected data in public mode");
			}
			else
			{
				InputStream v_str = wrapInputStream(new ByteArrayInputStream(a_from), a_protection, a_security);
				return PlatformUtils.readAllBytes(v_str);
			}
		}
		else
			return a_from;
	}

	/**
	 * writeBytesAndClose closes the wrapper before toByteArray, so bytes still held in its buffer
	 * reach v_os. At PROTECTION_NONE the result is the input bytes with no marker.
	 */
	public static byte[] protectBytes(ProtectionSettings a_protection, byte[] a_from, int a_security)
	throws ScriptException
	{
		if(!a_protection.enabled)
			a_security = PROTECTION_NONE;
		ByteArrayOutputStream v_os = new ByteArrayOutputStream();
		OutputStream v_mos = wrapOutputStream(v_os, a_protection, a_security);
        writeBytesAndClose(v_mos, a_from, 0, a_from.length);
        return v_os.toByteArray();
	}

	/**
	 * The marker check reads the resolved path, while the open goes through the request's file
	 * system with the raw name. An unmarked file is always read plain, whatever level was asked
	 * for. ScriptExceptions pass through unchanged; anything else is wrapped.
	 */
	public static InputStream openInput (ScriptCaller a_request, String a_filename, int a_security)
	throws ScriptException
	{
		try
		{
			ProtectionSettings v_protection = SettingsReader.fromRequest(a_request);
			if(!v_protection.enabled)
				a_security = PROTECTION_NONE;
			if(isProtectedFile(PlatformUtils.resolvePath(a_filename)))
			{
				if(a_security == PROTECTION_NONE)
				{
					throw new WrappedException("Cannot read protected file in public mode");
				}
			}
			else
				a_security = PROTECTION_NONE;
			
			InputStream v_input = PlatformUtils.getFileSystem(a_request).openRead(a_filename, "r", false);
			return wrapInputStream(v_input, v_protection, a_security);
		}
		catch (ScriptException v_se)
		{
			throw v_se;
		}
		catch (Exception v_e)
		{
			 throw new WrappedException(v_e);
		}
	}

	/**
	 * Same level rules as the request overload, but it opens the resolved path with a
	 * FileInputStream, reporting an open failure with the platform message.
	 */
	public static InputStream openInput (ProtectionSettings a_protection, String a_filename, int a_security)
	throws ScriptException
	{
		try
		{
			if(!a_protection.enabled)
				a_security = PROTECTION_NONE;
			if(isProtectedFile(PlatformUtils.resolvePath(a_filename)))
			{
				if(a_security == PROTECTION_NONE)
				{
					throw new WrappedException("Cannot read protected file in public mode");
				}
			}
			else
				a_security = PROTECTION_NONE;
			
			// isProtectedFile has already opened and closed this same path once.
			String realFilename = PlatformUtils.resolvePath(a_filename);

			FileInputStream fileInput;
			try {
				fileInput = new FileInputStream(realFilename);
			} catch (Exception v_e) {
				throw new WrappedException("Unable to open file for read: " + PlatformUtils.getMessage(v_e));
			}
			InputStream input = fileInput;
			return wrapInputStream(input, a_protection, a_security);
		}
		catch (ScriptException v_se)
		{
			throw v_se;
		}
		catch (Exception v_e)
		{
			 throw new WrappedException(v_e);
		}
	}

	/**
	 * Appending at any level but PROTECTION_NONE is refused before the settings are read, so it
	 * fails even when protection is disabled; for example, a_append true with PROTECTION_PRIMARY
	 * always throws. openWrite's last argument is true only when not appending.
	 */
	public static OutputStream openOutput (ScriptCaller a_request, String a_filename, int a_security, boolean a_append)
	throws ScriptException
	{
		try
		{
			if(a_append && (a_security != PROTECTION_NONE))
				throw new WrappedException("Cannot append to protected files");
			ProtectionSettings v_protection = SettingsReader.fromRequest(a_request);
			if(!v_protection.enabled)
				a_security = PROTECTION_NONE;
			String v_mode = a_append ? "fw+" : "fw";
			OutputStream v_output = PlatformUtils.getFileSystem(a_request).openWrite(a_filename, v_mode, !a_append);
			return wrapOutputStream(v_output, v_protection, a_security);
		}
		catch (ScriptException v_se)
		{
			throw v_se;
		}
		catch (Exception v_e)
		{
			 throw new WrappedException(v_e);
		}
	}

	/**
	 * Same rules as the request overload, writing a FileOutputStream on the resolved path that
	 * appends only when a_append is set.
	 */
	public static OutputStream openOutput (ProtectionSettings a_protection, String a_filename, int a_security, boolean a_append)
	throws ScriptException
	{
		try
		{
			if(a_append && (a_security != PROTECTION_NONE))
				throw new WrappedException("Cannot append to protected files");
			if(!a_protection.enabled)
				a_security = PROTECTION_NONE;

			String realFilename = PlatformUtils.resolvePath(a_filename);

			FileOutputStream fileOutput = new FileOutputStream(
					realFilename,
					a_append);
			OutputStream output = fileOutput;
			return wrapOutputStream(output, a_protection, a_security);
		}
		catch (ScriptException v_se)
		{
			throw v_se;
		}
		catch (Exception v_e)
		{
			 throw new WrappedException(v_e);
		}
	}

	/**
	 * Returns everything after the marker, decoded, or the whole file when unmarked, as openInput
	 * decides.
	 */
	public static byte[] readBytes (ScriptCaller a_request, String a_filename, int a_security)
	throws ScriptException
	{
		InputStream v_input = openInput(a_request, a_filename, a_security);
		return PlatformUtils.readAllBytes(v_input);
	}
	public static byte[] readBytes (ProtectionSettings a_protection, String a_filename, int a_security)
	throws ScriptException
	{
		InputStream v_input = openInput(a_protection, a_filename, a_security);
		return PlatformUtils.readAllBytes(v_input);		
	}

	public static String readText (ScriptCaller a_request, String a_filename, int a_security, String a_encoding)
	throws ScriptException
	{
		InputStream v_input = openInput(a_request, a_filename, a_security);
		return readText(v_input, a_encoding);
	}
	/**
	 * Default and Utf8 variants differ only in the encoding passed on: null for the reader's
	 * default, or utf-8.
	 */
	public static String readTextDefault (ScriptCaller a_request, String a_filename, int a_security)
	throws ScriptException
	{
		return readText(a_request, a_filename, a_security, null);
	}
	public static String readTextUtf8 (ScriptCaller a_request, String a_filename, int a_security)
	throws ScriptException
	{
		return readText(a_request, a_filename, a_security, "utf-8");
	}
	public static String readText (ProtectionSettings a_protection, String a_filename, int a_security, String a_encoding)
	throws ScriptException
	{
		InputStream v_input = openInput(a_protection, a_filename, a_security);
		return readText(v_input, a_encoding);
	}
	public static String readTextDefault (ProtectionSettings a_protection, String a_filename, int a_security)
	throws ScriptException
	{
		return readText(a_protection, a_filename, a_security, null);
	}
	public static String readTextUtf8 (ProtectionSettings a_protection, String a_filename, int a_security)
	throws ScriptException
	{
		return readText(a_protection, a_filename, a_security, "utf-8");
	}

	/**
	 * Writes a_length bytes from a_offset and closes the stream; the shorter overloads pass the
	 * whole array and replace the file unless append is given.
	 */
	public static void writeBytes(ScriptCaller a_request, byte [] a_data, String a_filename, int a_security, boolean a_append, int a_offset, int a_length)
	throws ScriptException {
        OutputStream v_output = openOutput(a_request, a_filename, a_security, a_append);
        writeBytesAndClose(v_output, a_data, a_offset, a_length);
	}
	public static void writeBytes (ScriptCaller a_request, byte[] a_data, String a_filename, int a_security)
	throws ScriptException
	{
		writeBytes(a_request, a_data, a_filename, a_security, false, 0, a_data.length);
	}
	public static void writeBytes (ScriptCaller a_request, byte[] a_data, String a_filename, int a_security, boolean append)
	throws ScriptException
	{
		writeBytes(a_request, a_data, a_filename, a_security, append, 0, a_data.length);
	}

	public static void writeBytes(ProtectionSettings a_protection, byte [] a_data, String a_filename, int a_security, boolean a_append, int a_offset, int a_length)
	throws ScriptException {
        OutputStream v_output = openOutput(a_protection, a_filename, a_security, a_append);
        writeBytesAndClose(v_output, a_data, a_offset, a_length);
	}
	public static void writeBytes (ProtectionSettings a_protection, byte[] a_data, String a_filename, int a_security)
	throws ScriptException
	{
		writeBytes(a_protection, a_data, a_filename, a_security, false, 0, a_data.length);
	}
	public static void writeBytes (ProtectionSettings a_protection, byte[] a_data, String a_filename, int a_security, boolean append)
	throws ScriptException
	{
		writeBytes(a_protection, a_data, a_filename, a_security, append, 0, a_data.length);
	}

	/**
	 * The separator comes from PlatformUtils.getProperty for line.separator with \r\n as the
	 * fallback. It is added only when a_newLine and a_append are both true, so a replacing write
	 * gets none.
	 */
	public static void writeText (ScriptCaller a_request, String a_text, String a_filename, int a_security, boolean a_append, String a_encoding, boolean a_newLine)
	throws ScriptException {
		if(a_newLine && a_append)
			a_text = a_text + PlatformUtils.getProperty("line.separator", "\r\n");
        OutputStream v_output = openOutput(a_request, a_filename, a_security, a_append);
     	writeTextToStream(v_output, a_text, a_encoding);
	}
	/**
	 * This form appends in UTF-8 with a separator; the longer forms keep the separator and UTF-8
	 * unless they pass another encoding.
	 */
	public static void writeText (ScriptCaller a_request, String a_text, String a_filename, int a_security)
	throws ScriptException {
		writeText(a_request, a_text, a_filename, a_security, true, "utf-8", true);	
	}
	public static void writeText (ScriptCaller a_request, String a_text, String a_filename, int a_security, boolean a_append)
	throws ScriptException {
		writeText(a_request, a_text, a_filename, a_security, a_append, "utf-8", true);	
	}
	public static void writeText (ScriptCaller a_request, String a_text, String a_filename, int a_security, boolean a_append, String a_encoding)
	throws ScriptException {
		writeText(a_request, a_text, a_filename, a_security, a_append, a_encoding, true);	
	}	

	/**
	 * Same as the request overload, but opens through openOutput with explicit settings.
	 */
	public static void writeText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security, boolean a_append, String a_encoding, boolean a_newLine)
	throws ScriptException {
		if(a_newLine && a_append)
			a_text = a_text + PlatformUtils.getProperty("line.separator", "\r\n");
        OutputStream v_output = openOutput(a_protection, a_filename, a_security, a_append);
     	writeTextToStream(v_output, a_text, a_encoding);
	}
	public static void writeText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security)
	throws ScriptException {
		writeText(a_protection, a_text, a_filename, a_security, true, "utf-8", true);	
	}
	public static void writeText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security, boolean a_append)
	throws ScriptException {
		writeText(a_protection, a_text, a_filename, a_security, a_append, "utf-8", true);	
	}
	public static void writeText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security, boolean a_append, String a_encoding)
	throws ScriptException {
		writeText(a_protection, a_text, a_filename, a_security, a_append, a_encoding, true);	
	}
	
	/**
	 * The five-argument forms let a_append be false, which replaces the file and, through
	 * writeText, adds no separator.
	 */
	public static void appendText (ScriptCaller a_request, String a_text, String a_filename, int a_security)
	throws ScriptException {
		writeText(a_request, a_text, a_filename, a_security, true, "utf-8");	
	}
	public static void appendText (ScriptCaller a_request, String a_text, String a_filename, int a_security, boolean a_append)
	throws ScriptException {
		writeText(a_request, a_text, a_filename, a_security, a_append, "utf-8");	
	}
	public static void appendText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security)
	throws ScriptException {
		writeText(a_protection, a_text, a_filename, a_security, true, "utf-8");	
	}
	public static void appendText (ProtectionSettings a_protection, String a_text, String a_filename, int a_security, boolean a_append)
	throws ScriptException {
		writeText(a_protection, a_text, a_filename, a_security, a_append, "utf-8");	
	}
	
	/**
	 * Never appends, so the marker and keyed stream apply at the chosen level; the caller must
	 * close the returned stream to flush it.
	 */
	public static OutputStream createOutput (ScriptCaller a_request, String a_filename, int a_security)
	throws ScriptException
	{
		return openOutput(a_request, a_filename, a_security, false);
	}
	public static OutputStream createOutput (ProtectionSettings a_protection, String a_filename, int a_security)
	throws ScriptException
	{
		return openOutput(a_protection, a_filename, a_security, false);
	}
}
