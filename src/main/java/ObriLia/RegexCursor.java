package ObriLia;

import java.util.regex.Matcher;

/**
 * A wrapper for the Matcher class, to deal properly with returning the non-matching part of the string
 */
class RegexCursor {
	/**
	 * Tracks where the current and previous matches lie so the text between them can be returned.
	 */
	private Matcher matcher = null;

	private int matchStart = 0;
	private int matchEnd = 0;
	/**
	 * End of the match before the current one; textBeforeMatch starts there.
	 */
	private int prevEnd = 0;
	private boolean found = false;

	private String input = "";

	/**
	 * Construct the cursor around the match results.
	 * 
	 * @param arg
	 *            the string being searched
	 * @param matcher
	 *            the matcher over that string
	 */

	public RegexCursor(String arg, Matcher matcher) {
		input = arg;
		this.matcher = matcher;
		reset();
	}

	/**
	 * get the current match result.
	 */
	public boolean isFound() {
		return found;
	}

	/*
	 * get the next match. @return whether another match was found.
	 * wrap the call to find() to keep track of how the matched data is 
	 * positioned within the string.
	 */
	public boolean find()   {
		boolean ret = false;
		if (matcher != null) {
			ret = matcher.find();
			if (ret)	{
				// Positions change only on a successful find, so after the last match they still
				// describe it.
				prevEnd = matchEnd;
				matchStart = matcher.start();
				matchEnd = matcher.end();
			}
		}
		return ret;
	}

	/**
	 * do we have a match
	 */
	public boolean hasMatch() {
		return found;
	}

	public boolean isGroupEmpty(int indx) {
		String val = group(indx);
		return val == null || val.length() == 0;
	}

	/**
	 * get the value of a group
	 */
	public String group(int indx) {
		// Throws if no matcher was supplied.
		return matcher.group(indx);
	}

	public void reset() {
		if (matcher != null) {
			matcher.reset();
		}
		matchStart = matchEnd = prevEnd = 0;
		// Primes the first match; found reflects only this first search, not later find calls.
		found = find();
	}

	/**
	 * get the input string from the end of the previous match up to (not including) the text that matched the last search
	 */
	public String textBeforeMatch() {
		// For example, with input "a1b2" and pattern digits, the second match gives "b".
		return input.substring(prevEnd, matchStart);
	}

	/**
	 * @see java.util.regex.Matcher#appendReplacement(StringBuffer, String)
	 */
	public void appendReplacement(StringBuffer result, String substitution) {
		matcher.appendReplacement(result, substitution);
	}

	/**
	 * replace the next instance of the current match
	 */
	public String replaceNext(String substitution) {
		StringBuffer sb = new StringBuffer();
		appendReplacement(sb, substitution);
		return sb.toString();
	}

	public String remainingText() {
		return input.substring(matchEnd);
	}

	/**
	 * replace all matches
	 */
	public void appendAllReplacements(StringBuffer acc, String substitution) {
		// Starts from the beginning, so any earlier finds are discarded.
		reset();
		if (found) {
			do {
				appendReplacement(acc, substitution);
			} while (find());
		}
		acc.append(remainingText());
		// Leaves the cursor back on its first match for later callers.
		reset();
	}

	public String replaceAll(String substitution) {
		StringBuffer sb = new StringBuffer();
		appendAllReplacements(sb, substitution);
		return sb.toString();
	}
}
