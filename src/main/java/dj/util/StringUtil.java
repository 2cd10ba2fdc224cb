/*
 * Static string helpers that often build on one another. They cover comma-tolerant number parsing,
 * token and quote-aware splitting (splitCSV is built on splitByQuote and isQuoteString), and
 * $-variable and date-variable substitution built on replaceString. They also provide a
 * space-separated line format whose fields pass through encode and decode, and conversion of
 * full-width digits, letters and punctuation to ASCII. No state is shared, since every method
 * works only on its arguments. Many methods chain literal replaceString calls, so the order of
 * those calls decides the result whenever one key is a prefix of another.
 */
package dj.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Linear scan with equals, so matching is case-sensitive. A null element in the list is simply
	 * not matched, and an empty list gives false.
	 */
	public static boolean existsIn(String theType, String[] theAdminList) {
		for (int i = 0; i < theAdminList.length; i++) {
			if (theType.equals(theAdminList[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Trims, then removes every comma before parsing, so " 1,234 " gives 1234. Commas are dropped
	 * wherever they sit, so "1,2,3" gives 123, and any other non-digit text throws
	 * NumberFormatException.
	 */
	public static int parseInt(String theString) {
		return Integer.parseInt(StringUtil.replaceString(theString.trim(), ",",
				""));
	}

	/**
	 * Parses the text as given with no trimming or comma removal, so " 1" or "1,000" throws; use
	 * parseInt for formatted input.
	 */
	public static int fastParseInt(String theString) {
		return Integer.parseInt(theString);
	}

	/**
	 * Same as fastParseInt but for long values: no trimming and no comma handling.
	 */
	public static long fastParseLong(String theString) {
		return Long.parseLong(theString);
	}

	/**
	 * Same as fastParseInt but for double values, passed straight to Double.parseDouble.
	 */
	public static double fastParseDouble(String theString) {
		return Double.parseDouble(theString);
	}

	/**
	 * Same trim-and-strip-commas rule as parseInt, but with a long range.
	 */
	public static long parseLong(String theString) {
		return Long.parseLong(StringUtil.replaceString(theString.trim(), ",",
				""));
	}

	/**
	 * Same trim-and-strip-commas rule as parseInt, so "1,234.5" parses as 1234.5.
	 */
	public static double parseDouble(String theString) {
		return Double.parseDouble(StringUtil.replaceString(theString.trim(),
				",", ""));
	}

	/**
	 * Returns the string between the start and end tokens
	 * @param     source   the source
	 * @param     startToken    the start tokens needle
	 * @param     endToken     the end tokens needle
	 * @return    the value between start and end
	 */
	public static String midString(String source, String startToken,
			String endToken) {
		// Only the first start token is used, so "a[b]c[d]" with "[" and "]" gives "b". A null
		// result means either token is missing.
		int start = source.indexOf(startToken);
		if (start < 0) {
			return null;
		}
		// Searching after the start token keeps an end token equal to the start token from
		// matching itself, so "x|y|z" with "|" twice gives "y".
		int end = source.indexOf(endToken, start + startToken.length());
		if (end < 0) {
			return null;
		}
		return source.substring(start + startToken.length(), end);
	}

	/**
	 * regular expression
	 * @param     source   the source
	 * @param     needle   the needle
	 * @return    regexp result
	 */
	public static String[] regExp(String source, String needle) {
		// The pattern must match the whole source, because matches() is used rather than find().
		// If it does not match, reading a group throws IllegalStateException.
		Pattern p = Pattern.compile(needle);
		Matcher m = p.matcher(source);
		m.matches();
		int mcount = m.groupCount();
		ArrayList result = new ArrayList();
		// Groups are numbered from 1 and group 0, the whole match, is not returned. So "12-34"
		// with "(\\d+)-(\\d+)" gives ["12", "34"], and an optional group that did not take part
		// gives null.
		for (int i = 1; i <= mcount; i++) {
			result.add(m.group(i));
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 *reverse the string
	 * @param source the source string
	 * @return the reversing string
	 */
	public static String reverse(String source) {
		// Appends characters from last to first, so "abc" gives "cba" and an empty source gives an
		// empty string.
		MyString result = new MyString();
		for (int i = source.length() - 1; i >= 0; i--) {
			result.print(source.charAt(i) + "");
		}
		return result.toString();
	}

	/**
	 *reverse an array of strings
	 * @param theArray the source string array
	 * @return the reversing string array
	 */
	public static String[] reverse(String[] theArray) {
		// Fills a new array, leaving the input unchanged: slot i takes element size - i - 1, so
		// [a, b, c] becomes [c, b, a].
		int size = theArray.length;
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			result[i] = theArray[size - i - 1];
		}
		return result;
	}

	/**
	 * Cuts at the first '@', so "ab@cd" gives "ab"; input without '@' is returned whole.
	 */
	public static String getEmailPrefix(String theEmail) {
		int apos = theEmail.indexOf("@");
		if (apos >= 0) {
			return theEmail.substring(0, apos);
		}
		return theEmail;
	}

	/**
	 * Packs consecutive lines into blocks joined by CRLF. The fit test compares len plus the next
	 * line's length to theWidth, but an appended line adds its length plus 2 for the CRLF. For
	 * example, width 5 with ["ab","cd","efghijk"] gives "ab\r\ncd" (len 6). Then "efghijk" does
	 * not fit, so that block is emitted and the line is retried on an empty block. It is cut into
	 * "efghi" and "jk", and the result is ["ab\r\ncd","efghi","jk"].
	 */
	public static String[] groupLines(String[] theLines, int theWidth) {
		ArrayList result = new ArrayList();
		MyString buffer = new MyString();
		int size = theLines.length;
		int len = 0;
		for (int i = 0; i < size; i++) {
			String s = theLines[i];
			// A line that does not fit closes the current block; only on an empty block is an
			// overlong line cut into width-sized pieces.
			if (s.length() + len > theWidth) {
				if (len == 0) {
					String[] safeTokens = splitString(s, theWidth);
					for (int j = 0; j < safeTokens.length - 1; j++) {
						result.add(safeTokens[j]);
					}
					// The last piece of a cut line stays open so that following short lines can
					// still join it.
					String lastToken = safeTokens[safeTokens.length - 1];
					buffer.print(lastToken);
					len = lastToken.length();
				} else {
					result.add(buffer.toString());
					buffer = new MyString();
					len = 0;
					// Decrementing i makes the loop retry the same line against the newly emptied
					// buffer.
					i--;
				}
			} else {
				if (len == 0) {
					len += s.length();
					buffer.print(s);
				} else {
					len += s.length() + 2;
					buffer.print("\r\n" + s);
				}
			}
		}
		// A final block is emitted only if it holds text; no lines give an empty array.
		if (len > 0) {
			result.add(buffer.toString());
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Trims first, then strips one pair of double quotes only when both ends have one, so '  "abc"
	 * ' gives abc. A string quoted at one end only comes back trimmed but otherwise unchanged.
	 */
	public static String trimQuote(String theString0) {
		String theString = theString0.trim();
		if (theString.equals("")) {
			return theString;
		}
		if (theString.charAt(0) == '\"'
				&& theString.charAt(theString.length() - 1) == '\"') {
			return theString.substring(1, theString.length() - 1);
		}
		return theString;
	}

	/**
	 * Like trimQuote with a chosen character that must appear at both ends. So " |x| " with '|'
	 * gives "x", while "[x]" with '[' stays "[x]".
	 */
	public static String trimSurround(String theString0, char theChar) {
		String theString = theString0.trim();
		if (theString.equals("")) {
			return theString;
		}
		if (theString.charAt(0) == theChar
				&& theString.charAt(theString.length() - 1) == theChar) {
			return theString.substring(1, theString.length() - 1);
		}
		return theString;
	}

	/**
	 * Puts a backslash before each double quote, so a"b becomes a\"b; null is returned as null.
	 */
	public static String escapeQuote(String theString) {
		if (theString == null) {
			return theString;
		}
		int pos = 0;
		while (true) {
			pos = theString.indexOf("\"", pos);
			if (pos < 0) {
				return theString;
			}
			theString = theString.substring(0, pos) + "\\"
					+ theString.substring(pos);
			// Advancing by two skips the inserted backslash and the quote just found, so the same
			// quote is not escaped again.
			pos = pos + 2;
		}

	}

	/**
	 * Splits the string into unquoted and quoted parts; each quoted part
	 * keeps its surrounding quotes.
	 */
	public static String[] splitByQuote(String theString) {
		// Each quoted part must close with the same quote character that opened it. For example,
		// "a'b'c" gives ["a", "'b'", "c"] and "'x'" gives ["", "'x'", ""].
		ArrayList result = new ArrayList();
		while (true) {
			int pos1 = theString.indexOf("'");
			int pos2 = theString.indexOf("\"");
			int startQuotePos = 0;
			if (pos1 < 0 && pos2 < 0) {
				result.add(theString);
				break;
			} else {
				// The earlier of the first single and first double quote opens the next quoted
				// part.
				if (pos1 >= 0 && (pos2 < 0 || pos1 < pos2)) {
					startQuotePos = pos1;
				} else {
					startQuotePos = pos2;
				}

				int startQuotePos2 = theString.indexOf(theString
						.charAt(startQuotePos), startQuotePos + 1);

				// Text before the quote is added even when empty, then the quoted part, and
				// scanning resumes after the closing quote. An unclosed quote sends the rest of
				// the string, quote included, into one last part.
				if (startQuotePos2 > 0) {
					result.add(theString.substring(0, startQuotePos));
					result.add(theString.substring(startQuotePos,
							startQuotePos2 + 1));
					theString = theString.substring(startQuotePos2 + 1);
				} else {
					result.add(theString);
					break;
				}
			}
		}
		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * Needs at least two characters with the same quote kind at both ends, so "''" is true while
	 * "'" and "'x\"" are false.
	 */
	public static boolean isQuoteString(String theString) {
		int size = theString.length();
		if (size == 0 || size == 1) {
			return false;
		}
		return (theString.charAt(0) == '\''
				&& theString.charAt(size - 1) == '\'')
				|| (theString.charAt(0) == '\"'
						&& theString.charAt(size - 1) == '\"');
	}

	/**
	 * Quoted parts are kept whole with their quotes, and unquoted parts are split on commas. For
	 * example, x,"y,z",w gives splitByQuote parts "x,", "\"y,z\"" and ",w", which become ["x",
	 * "\"y,z\"", "w"].
	 */
	public static String[] splitCSV(String theString) {
		String[] tokenList0 = splitByQuote(theString);
		ArrayList tokenList = new ArrayList();
		String lastToken = "";
		for (int i = 0; i < tokenList0.length; i++) {
			if (isQuoteString(tokenList0[i])) {
				// Unquoted text left over right before a quote is glued in front of the quoted
				// part, so b"c" yields one token b"c".
				tokenList.add(lastToken + tokenList0[i]);
				lastToken = "";
			} else {
				String s = lastToken + tokenList0[i];
				// A lone comma between two quoted parts only separates them and produces no token.
				if (s.equals(",")) {
					lastToken = "";
				} else {
					if (s.startsWith(",")) {
						s = s.substring(1);
					}
					// String.split drops trailing empty strings, so "x," yields just "x". The last
					// piece of a multi-piece split is held in lastToken in case a quoted part
					// follows directly.
					String[] subToken = s.split(",");
					if (subToken.length == 1) {
						tokenList.add(subToken[0]);
					} else if (subToken.length > 1) {
						for (int j = 0; j < subToken.length - 1; j++) {
							tokenList.add(subToken[j]);
						}
						lastToken = subToken[subToken.length - 1];
					}
				}
			}
		}
		if (!lastToken.equals("")) {
			tokenList.add(lastToken);
		}
		return (String[]) tokenList.toArray(new String[0]);
	}

	/**
	 * Splits on runs of whitespace. Leading whitespace gives an empty first element, since
	 * String.split keeps leading empties and drops trailing ones.
	 */
	public static String[] splitBySpace(String theString) {
		return theString.split("(\\s)+");
	}

	/**
	 * Cuts into fixed-size chunks with the remainder in the last one, so "abcdefg" with 3 gives
	 * ["abc","def","g"] (count 7/3 = 2, plus 1). An empty string gives an empty array.
	 */
	public static String[] splitString(String theString, int theTokenSize) {
		int size = theString.length();
		int count = size / theTokenSize;
		if (size % theTokenSize != 0) {
			count++;
		}
		String[] result = new String[count];
		int i = 0;
		while (i < count) {
			if (i == count - 1) {
				result[i] = theString.substring(i * theTokenSize);
			} else {
				result[i] = theString.substring(i * theTokenSize, (i + 1)
						* theTokenSize);
			}
			i++;
		}
		return result;
	}

	/**
	 * First cuts into pages of wSize*hSize characters, then each page into chunks of hSize. So
	 * "abcdefgh" with 2 and 3 gives pages "abcdef" and "gh", then [["abc","def"],["gh"]].
	 */
	public static String[][] splitString(String theString, int wSize, int hSize) {
		String[] tokens = splitString(theString, wSize * hSize);
		int size = tokens.length;
		String[][] result = new String[size][];

		for (int i = 0; i < size; i++) {
			result[i] = splitString(tokens[i], hSize);
		}

		return result;
	}

	/**
	 * Groups lines into consecutive batches of theCount, rounding the batch count up so the last
	 * batch holds the remainder; 5 lines with theCount 2 give sizes 2, 2, 1.
	 */
	public static String[][] splitGroupLines(String[] theLines0, int theCount) {
		ArrayList result = new ArrayList();
		int lines = theLines0.length;
		int size = lines / theCount;
		if (lines % theCount > 0) {
			size++;
		}
		for (int i = 0; i < size; i++) {
			ArrayList stuff = new ArrayList();
			for (int j = 0; j < theCount; j++) {
				int pos = i * theCount + j;
				if (pos >= lines) {
					break;
				}
				stuff.add(theLines0[pos]);
			}
			result.add(stuff.toArray(new String[stuff.size()]));
		}
		return (String[][]) result.toArray(new String[result.size()][]);
	}

	/**
	 * Splits on LF and drops a CR directly before it, so CRLF and LF endings both work. A trailing
	 * newline yields a final empty element, so "a\r\nb\n" gives ["a","b",""].
	 */
	public static String[] splitLines(String theString) {
		ArrayList result = new ArrayList();
		int start = 0;
		while (true) {
			int ss = theString.indexOf("\n", start);
			if (ss < 0) {
				result.add(theString.substring(start));
				break;
			} else {
				// Checking ss > 0 keeps charAt(ss - 1) in range when the text begins with a
				// newline.
				if (ss > 0) {
					if (theString.charAt(ss - 1) == '\r') {
						result.add(theString.substring(start, ss - 1));
					} else {
						result.add(theString.substring(start, ss));
					}
				} else {
					result.add(theString.substring(start, ss));
				}
				start = ss + 1;
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Scans from index 0 using the positional form below.
	 */
	public static String[] split(String theSrc, String theStart, String theEnd,
			boolean returnSurround) {
		return split(theSrc, 0, theStart, theEnd, returnSurround);
	}

	/**
	 * Collects every non-overlapping start/end pair in order, keeping the tokens when
	 * returnSurround is set and only the inner text otherwise. So "<a><b>" with "<" and ">" gives
	 * ["a","b"] or ["<a>","<b>"], and scanning stops at the first start token that has no later
	 * end token.
	 */
	public static String[] split(String theSrc, int startPos, String theStart,
			String theEnd, boolean returnSurround) {
		ArrayList result = new ArrayList();
		while (true) {
			int pos1 = theSrc.indexOf(theStart, startPos);
			if (pos1 >= 0) {
				int pos2 = theSrc.indexOf(theEnd, pos1 + theStart.length());
				if (pos2 >= 0) {
					if (returnSurround) {
						result.add(theSrc.substring(pos1, pos2
								+ theEnd.length()));
					} else {
						result.add(theSrc.substring(pos1 + theStart.length(),
								pos2));
					}
					// Resuming after the end token stops pairs from overlapping or being found
					// twice.
					startPos = pos2 + theEnd.length();
					continue;
				}
			}
			return (String[]) result.toArray(new String[result.size()]);
		}
	}

	/**
	 * Null-tolerant equality in which two nulls are equal and a single null is not.
	 */
	public static boolean stringEquals(String ss1, String ss2) {
		if (ss1 == null && ss2 == null) {
			return true;
		}
		if (ss1 == null || ss2 == null) {
			return false;
		}
		return ss1.equals(ss2);
	}

	/**
	 * theSearch is given without the dollar sign, so ("Hi $name", "name", "Bo") gives "Hi Bo".
	 * Matching is plain substring, so "$names" would also have its "$name" prefix replaced.
	 */
	public static String replaceVar(String theString, String theSearch,
			String theReplace) {
		return replaceString(theString, "$" + theSearch, theReplace);
	}

	/**
	 * The array must alternate names and values, as [name1, value1, name2, value2, ...], and have
	 * even length. Pairs run in order, so a value containing "$name2" is expanded by the later
	 * pair.
	 */
	public static String replaceVar(String theString, String[] theGroupVar) {
		String oldString = theString;
		for (int i = 0; i < theGroupVar.length; i = i + 2) {
			oldString = replaceVar(oldString, theGroupVar[i], theGroupVar[i + 1]);
		}
		return oldString;
	}

	/**
	 * Parallel arrays: theReplaceString must have at least as many entries as theGroupVar, matched
	 * by index.
	 */
	public static String replaceVar(String theString, String[] theGroupVar,
			String[] theReplaceString) {
		String oldString = theString;
		int size = theGroupVar.length;
		for (int i = 0; i < size; i++) {
			oldString = replaceVar(oldString, theGroupVar[i],
					theReplaceString[i]);
		}
		return oldString;
	}

	/**
	 * Literal replace-all that resumes searching after the inserted text, so a replacement
	 * containing the search string is not rescanned. For example, replacing "a" with "aa" in "aba"
	 * gives "aabaa".
	 */
	public static String replaceString(String srcString, String searchString,
			String replaceString) {
		int pos = 0;
		String searchStringx = searchString;
		while (true) {
			int startPos = srcString.indexOf(searchStringx, pos);
			if (startPos < 0) {
				break;
			} else {
				srcString = srcString.substring(0, startPos) + replaceString
						+ srcString.substring(startPos + searchStringx.length());
				pos = startPos + replaceString.length();
			}
		}

		return srcString;
	}

	/**
	 * Single-variable form; theVarName is given without '$', as in replaceVar.
	 */
	public static String replaceDateVar(Date theDate, String theString,
			String theVarName, String theReplaceString) {
		return replaceDateVar(theDate, theString, new String[] { theVarName },
				new String[] { theReplaceString });
	}

	/**
	 * 
	 * In the string the $yyyy, $MM, ... variables are replaced with the given
	 * date, then the given variables with their replacements
	 * 
	 */
	public static String replaceDateVar(Date theDate, String theString,
			String[] theGroupVar, String[] theReplaceString) {
		// Date variables are expanded before the caller's variables, so a caller's replacement
		// value containing "$yyyy" stays as literal text.
		theString = replaceDateVar(theDate, theString);
		theString = replaceVar(theString, theGroupVar, theReplaceString);
		return theString;
	}

	public static String replaceDateVar(Date theDate, String theString) {
		// Key order matters because matching is by substring. "$MM" is replaced before "$M" and
		// "$dd" before "$d", so the shorter keys never consume part of a longer one. "$M" and
		// "$mm" do not clash because matching is case-sensitive.
		String[] groupVar = new String[] { "$yyyy", "$MM", "$dd", "$M", "$d",
				"$hh", "$mm", "$ss", "$roc_yyyy" };
		for (int i = 0; i < groupVar.length; i++) {
			String key = groupVar[i];
			// The key without its '$' is passed to DateUtil.getDateString as the format.
			String format = key.substring(1);
			if (!format.equals("roc_yyyy")) {

				theString = replaceString(theString, key, DateUtil
						.getDateString(theDate, format));

			} else {
				// This value is the four-digit year from DateUtil minus 1911, written as a plain
				// decimal with no padding.
				theString = replaceString(theString, key, ""
						+ (Integer.parseInt(DateUtil.getDateString(theDate,
								"yyyy")) - 1911));
			}

		}
		return theString;
	}

	/**
	 * Two lowercase hex digits per byte with no separators, so {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String getHexString(byte[] theBytes) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < theBytes.length; i++) {
			result.append(getHexString(theBytes[i]));
		}
		return result.toString();
	}

	public static String getHexString(byte theByte) {
		// Masking with 0xFF turns negative bytes into 0 to 255. Values below 0x10 get a leading
		// zero so every byte takes exactly two characters.
		int tmpInt = theByte & 0xFF;
		if (tmpInt < 0x10) {
			return "0" + Integer.toHexString(tmpInt);
		} else {
			return Integer.toHexString(tmpInt);
		}
	}

	/**
	 * Every JVM must support UTF-8, so the default-charset fallback is not expected to run.
	 */
	public static byte[] getUTF8Bytes(String theString) {
		try {
			return theString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return theString.getBytes();
		}
	}

	/**
	 * Big5 is not among the charsets every JVM must provide, so without it the bytes come from the
	 * platform default charset.
	 */
	public static byte[] getBig5Bytes(String theString) {
		try {
			return theString.getBytes("Big5");
		} catch (UnsupportedEncodingException e) {
			return theString.getBytes();
		}
	}

	/**
	 * Decodes as UTF-8; malformed sequences become replacement characters rather than throwing.
	 */
	public static String getUTF8String(byte[] theBytes) {
		try {
			return new String(theBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(theBytes);
		}


	}

	/**
	 * Each character must be 0-9, A-F or a-f. An empty string returns true, and neither length nor
	 * a prefix such as 0x is checked.
	 */
	public static boolean isHexDigitString(String theString) {
		int size = theString.length();
		for (int i = 0; i < size; i++) {
			if (!_isHexChar(theString.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String xml2String(String theXML) {
		while (theXML.indexOf("&") >= 0) {
		}
		return theXML;
	}

	/**
	 * Lowercases both strings with the default locale before the prefix test.
	 */
	static boolean startsWithIgnoreCase(String theString, String theBeginWith) {
		return theString.toLowerCase().startsWith(theBeginWith.toLowerCase());
	}

	/**
	 * Escapes space, CR, LF and backslash so a field has no spaces or line breaks and can sit in a
	 * space-separated line. Null becomes the marker \NULL, which decode turns back into null. For
	 * example, "a b" becomes "a\sb".
	 */
	public static String encode(String theString) {
		if (theString == null) {
			return "\\NULL";
		}
		int size = theString.length();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			switch (theString.charAt(i)) {
			case ' ':
				buffer.append("\\s");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			// Doubling the backslash lets decode tell a literal backslash from an escape;
			// otherwise a backslash followed by s would come back as a space.
			case '\\':
				buffer.append("\\\\");
				break;
			default:
				buffer.append(theString.charAt(i));
			}
		}
		return buffer.toString();
	}

	/**
	 * Inverts encode: each backslash consumes the next character as an escape code, and an escape
	 * code it does not know is dropped together with its backslash.
	 */
	public static String decode(String theString) {
		StringBuffer buffer = new StringBuffer();
		int size = theString.length();
		for (int i = 0; i < size; i++) {
			if (theString.charAt(i) != '\\') {
				buffer.append(theString.charAt(i));
				continue;
			}
			// Moving i here means the loop's own increment skips the escape code character.
			i++;
			switch (theString.charAt(i)) {
			case 'N':
				// Returning at once is how the \NULL marker round-trips to null, ignoring anything
				// after it.
				return null;
			case 's':
				buffer.append(' ');
				break;
			case 'r':
				buffer.append('\r');
				break;
			case 'n':
				buffer.append('\n');
				break;
			case '\\':
				buffer.append('\\');
				break;

			}
		}
		return buffer.toString();
	}

	/**
	 * [1, 2, 3] ===> 1 2 3
	 */
	public static String toLine(String[] theFields) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (String field : theFields) {
			if (first == false) {
				buffer.append(" ");
			}
			// Encoding each field first keeps its spaces from breaking the split in fromLine; a
			// null field becomes \NULL.
			buffer.append(encode(field));
			first = false;
		}
		return buffer.toString();
	}

	public static String[] fromLine(String theLine) {
		// Splits on runs of spaces and decodes each token, inverting toLine, so "a\sb \NULL" gives
		// ["a b", null].
		String[] tokens = theLine.split("( )+");
		ArrayList list = new ArrayList();
		for (String token : tokens) {
			list.add(decode(token));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Keeps the elements of theArray1 that occur in theArray2, ignoring case. The order of
	 * theArray1 is kept, and so are its duplicates.
	 */
	public static String[] interset(String[] theArray1, String[] theArray2) {
		ArrayList result = new ArrayList();
		for (String s1 : theArray1) {
			if (isStringIn(s1, theArray2)) {
				result.add(s1);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Stops at the first element of theArray1 found in theArray2, ignoring case; an empty array
	 * gives false.
	 */
	public static boolean isStringInterset(String[] theArray1,
			String[] theArray2) {
		for (String s1 : theArray1) {
			if (isStringIn(s1, theArray2)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isStringIn(String theString, String theCSV) {
		return stringIn(theString, theCSV);
	}

	/**
	 * @return true if theString can be found in theCSV, theCSV is a comma
	 * separate string
	 */
	public static boolean stringIn(String theString, String theCSV) {
		// Separators are the ASCII comma and semicolon plus the listed full-width and ideographic
		// variants. Each token is trimmed and compared ignoring case, so "b" is found in "a, B；c",
		// but theString itself is not trimmed.
		String[] tokens = theCSV.split("[,;、，；]");
		for (String token : tokens) {
			if (token.trim().equalsIgnoreCase(theString)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isStringIn(String theString, String[] theArray) {
		return stringIn(theString, theArray);
	}

	/**
	 * Unlike the CSV form, array elements are not trimmed before the case-insensitive comparison.
	 */
	public static boolean stringIn(String theString, String[] theArray) {
		for (String token : theArray) {
			if (token.equalsIgnoreCase(theString)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Convert abc  --》 [a, b, c]
	 */
	public static String[] getAllChar(String theString) {
		// Produces one single-character string per char, in order.
		ArrayList result = new ArrayList();
		int size = theString.length();
		for (int i = 0; i < size; i++) {
			result.add("" + theString.charAt(i));
		}
		String[] finalResult = (String[]) result
				.toArray(new String[result.size()]);
		return finalResult;
	}

	/**
	 * @return return a "set" list of characters in the theString
	 */
	public static String[] getAllChar(String theString, boolean unique,
			boolean ciFlag) {
		// With unique, each character is kept only at its first occurrence, and with ciFlag it is
		// lowercased first so 'A' and 'a' merge. So "AbaB" with both flags gives ["a","b"].
		ArrayList result = new ArrayList();
		int size = theString.length();
		for (int i = 0; i < size; i++) {
			String s = theString.charAt(i) + "";
			if (ciFlag) {
				s = s.toLowerCase();
			}
			if (unique) {
				int pos = result.indexOf(s);
				if (pos < 0) {
					result.add(s);
				}
			} else {
				result.add(s);
			}
		}
		String[] finalResult = (String[]) result
				.toArray(new String[result.size()]);
		return finalResult;
	}

	public static boolean isSymbol(String theString) {
		// True only when theString is exactly one of the symbol characters, so multi-character
		// input is false.
		return isStringIn(theString, getAllSymbol());
	}

	public static String[] getAllSymbol() {
		// The array is rebuilt from this literal on every call, covering ASCII and full-width
		// punctuation and whitespace.
		String fullSymbol = " \t\r\n,.?/';:<>{}[]|\\~`!@#$%^&*()-_=+＜＞，。？／”’：；｛｝〔〕｜＼＋＝﹍－）（＊＆︿％＄＃＠！～‵「」『』　";
		return getAllChar(fullSymbol);
	}

	/**
	 * Removes every symbol character not present in exceptionChars, so "a-b.c" with exceptionChars
	 * "-" becomes "a-bc".
	 */
	public static String trimSymbols(String theString, String exceptionChars) {
		for (String token : getAllSymbol()) {
			if (exceptionChars.indexOf(token) < 0) {
				theString = replaceString(theString, token, "");
			}
		}
		return theString;
	}

	public static String trimSymbols(String theString) {
		for (String token : getAllSymbol()) {
			theString = replaceString(theString, token, "");
		}
		return theString;
	}

	/**
	 * Maps full-width digits to ASCII. With removeSpace it also strips ASCII spaces, CR, LF and
	 * tabs, but not the ideographic space.
	 */
	public static String replaceDigit(String theString, boolean removeSpace) {

		String result = theString;

		result = replaceString(result, "０", "0");
		result = replaceString(result, "１", "1");
		result = replaceString(result, "２", "2");
		result = replaceString(result, "３", "3");
		result = replaceString(result, "４", "4");
		result = replaceString(result, "５", "5");
		result = replaceString(result, "６", "6");
		result = replaceString(result, "７", "7");
		result = replaceString(result, "８", "8");
		result = replaceString(result, "９", "9");

		if (removeSpace) {
			result = replaceString(result, " ", "");
			result = replaceString(result, "\r", "");
			result = replaceString(result, "\n", "");
			result = replaceString(result, "\t", "");
		}

		return result;
	}

	/**
	 * Maps both the common and the formal numeral characters one for one to ASCII digits, with no
	 * place values. So "一二" becomes "12".
	 */
	public static String replaceChineseDigit(String theString) {
		String result = theString;

		result = replaceString(result, "零", "0");
		result = replaceString(result, "一", "1");
		result = replaceString(result, "二", "2");
		result = replaceString(result, "三", "3");
		result = replaceString(result, "四", "4");
		result = replaceString(result, "五", "5");
		result = replaceString(result, "六", "6");
		result = replaceString(result, "七", "7");
		result = replaceString(result, "八", "8");
		result = replaceString(result, "九", "9");

		result = replaceString(result, "壹", "1");
		result = replaceString(result, "貳", "2");
		result = replaceString(result, "參", "3");
		result = replaceString(result, "肆", "4");
		result = replaceString(result, "伍", "5");
		result = replaceString(result, "陸", "6");
		result = replaceString(result, "柒", "7");
		result = replaceString(result, "捌", "8");
		result = replaceString(result, "玖", "9");

		return result;
	}

	/**
	 * Maps full-width Latin letters to ASCII, keeping their case.
	 */
	public static String replaceAlphabet(String theString) {
		String result = theString;

		result = replaceString(result, "Ａ", "A");
		result = replaceString(result, "Ｂ", "B");
		result = replaceString(result, "Ｃ", "C");
		result = replaceString(result, "Ｄ", "D");
		result = replaceString(result, "Ｅ", "E");
		result = replaceString(result, "Ｆ", "F");
		result = replaceString(result, "Ｇ", "G");
		result = replaceString(result, "Ｈ", "H");
		result = replaceString(result, "Ｉ", "I");
		result = replaceString(result, "Ｊ", "J");
		result = replaceString(result, "Ｋ", "K");
		result = replaceString(result, "Ｌ", "L");
		result = replaceString(result, "Ｍ", "M");
		result = replaceString(result, "Ｎ", "N");
		result = replaceString(result, "Ｏ", "O");
		result = replaceString(result, "Ｐ", "P");
		result = replaceString(result, "Ｑ", "Q");
		result = replaceString(result, "Ｒ", "R");
		result = replaceString(result, "Ｓ", "S");
		result = replaceString(result, "Ｔ", "T");
		result = replaceString(result, "Ｕ", "U");
		result = replaceString(result, "Ｖ", "V");
		result = replaceString(result, "Ｗ", "W");
		result = replaceString(result, "Ｘ", "X");
		result = replaceString(result, "Ｙ", "Y");
		result = replaceString(result, "Ｚ", "Z");

		result = replaceString(result, "ａ", "a");
		result = replaceString(result, "ｂ", "b");
		result = replaceString(result, "ｃ", "c");
		result = replaceString(result, "ｄ", "d");
		result = replaceString(result, "ｅ", "e");
		result = replaceString(result, "ｆ", "f");
		result = replaceString(result, "ｇ", "g");
		result = replaceString(result, "ｈ", "h");
		result = replaceString(result, "ｉ", "i");
		result = replaceString(result, "ｊ", "j");
		result = replaceString(result, "ｋ", "k");
		result = replaceString(result, "ｌ", "l");
		result = replaceString(result, "ｍ", "m");
		result = replaceString(result, "ｎ", "n");
		result = replaceString(result, "ｏ", "o");
		result = replaceString(result, "ｐ", "p");
		result = replaceString(result, "ｑ", "q");
		result = replaceString(result, "ｒ", "r");
		result = replaceString(result, "ｓ", "s");
		result = replaceString(result, "ｔ", "t");
		result = replaceString(result, "ｕ", "u");
		result = replaceString(result, "ｖ", "v");
		result = replaceString(result, "ｗ", "w");
		result = replaceString(result, "ｘ", "x");
		result = replaceString(result, "ｙ", "y");
		result = replaceString(result, "ｚ", "z");

		return result;
	}

	/**
	 * Runs replaceDigit without space removal, then maps full-width and CJK punctuation to ASCII.
	 * Letters are left alone, so use replaceAlphabet for them.
	 */
	public static String replaceBig2Small(String theString) {
		String result = theString;

		result = replaceDigit(result, false);

		result = replaceString(result, "＜", "<");
		result = replaceString(result, "＞", ">");
		result = replaceString(result, "｛", "{");
		result = replaceString(result, "｝", "}");
		result = replaceString(result, "〔", "[");
		result = replaceString(result, "〕", "]");
		result = replaceString(result, "（", "(");
		result = replaceString(result, "）", ")");
		result = replaceString(result, "！", "!");
		result = replaceString(result, "？", "?");
		result = replaceString(result, "＊", "*");
		result = replaceString(result, "＆", "&");
		result = replaceString(result, "％", "%");
		result = replaceString(result, "＄", "$");
		result = replaceString(result, "＃", "#");
		result = replaceString(result, "＠", "@");
		result = replaceString(result, "＋", "+");
		result = replaceString(result, "＝", "=")
				;result = replaceString(result, "－", "-");
		result = replaceString(result, "：", ":");
		result = replaceString(result, "；", ";");
		result = replaceString(result, "／", "/");
		result = replaceString(result, "＼", "\\");
		result = replaceString(result, "｜", "|");
		result = replaceString(result, "，", ",");
		result = replaceString(result, "”", "\"");
		result = replaceString(result, "　", " ");
		result = replaceString(result, "‵", "`");
		result = replaceString(result, "。", ".");
		result = replaceString(result, "－", "-");
		result = replaceString(result, "﹍", "_");
		result = replaceString(result, "’", "'");
		result = replaceString(result, "︿", "^");

		result = replaceString(result, "～", "~");

		// Both corner-bracket pairs become square brackets, so afterwards they cannot be told
		// apart from 〔〕.
		result = replaceString(result, "『", "[");
		result = replaceString(result, "』", "]");
		result = replaceString(result, "「", "[");
		result = replaceString(result, "」", "]");


		return result;
	}

	public static String replaceSameGBString(String theString) {
		String result = theString;
		result = replaceString(result, "\u8012", "\u4f86");
		return result;
	}

	public static boolean isSimilarContent(String s1, String s2, int threshold) {
		// Works on sets of distinct lowercased characters, so the order and count of repeats do
		// not matter.
		String[] sList1 = getAllChar(s1, true, true);
		String[] sList2 = getAllChar(s2, true, true);

		int max;
		if (sList1.length < sList2.length) {
			max = sList2.length;
		} else {
			max = sList1.length;
		}

		String[] sList3 = interset(sList1, sList2);

		if (max == 0) {
			return false;
		}

		// The shared count times 100, integer-divided by the larger set size, must reach
		// threshold. For "abcd" against "abce", 3 of 4 gives 75, so a threshold of 75 passes and
		// 76 fails.
		if (sList3.length * 100 / max >= threshold) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts the separator only between items, so ["a","b"] with "," gives "a,b" and a null element
	 * appears as "null".
	 */
	public static String merge(String[] theStringArray, String theSeparator) {
		MyString buffer = new MyString();
		String prefix = "";
		for (String s : theStringArray) {
			buffer.print(prefix + s);
			prefix = theSeparator;
		}
		return buffer.toString();
	}

	static boolean _isHexChar(char theChar) {
		if (theChar >= '0' && theChar <= '9') {
			return true;
		}
		if (theChar >= 'A' && theChar <= 'F') {
			return true;
		}
		if (theChar >= 'a' && theChar <= 'f') {
			return true;
		}
		return false;
	}

	/**
	 * Only ASCII 0-9 count, so full-width digits return false unless replaceDigit runs first.
	 */
	public static boolean isDigit(char c) {
		if ('0' <= c && c <= '9') {
			return true;
		} else {
			return false;
		}
	}
}
