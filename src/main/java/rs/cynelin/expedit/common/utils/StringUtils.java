/*
 * Static helpers for splitting, joining, case changing, cleaning and transliterating strings, plus
 * small conversions from streams and booleans. splitAsList is the core tokenizer: split,
 * rejoinWithCleanup and the word and sentence casing methods build on it, and rejoinWithCleanup
 * passes its tokens to join. The transliteration methods look characters up one at a time in
 * parallel tables, either local arrays or letter lists loaded from Messages when the class
 * initializes. Null input is handled per method: several return an empty string or array,
 * trimToMaxLength and excludeWhitespaces return null, and hashCodeIgnoreCase returns 0.
 */
package rs.cynelin.expedit.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import rs.cynelin.expedit.common.i18n.Messages;
import rs.cynelin.expedit.common.types.ECodePage;

public class StringUtils {

	private static final String EMPTY_STRING = "";

	/**
	 * Drops empty and blank tokens and trims the rest before joining them again; for example " a ,
	 * ,b" with "," gives "a,b".
	 */
	public static final String rejoinWithCleanup(String joinedString, String separator) {
		return join(splitAsList(joinedString, separator, true, true), separator, false, false);
	}

	/**
	 * A maxLength of zero or less means no limit; for example ("abcdef", 3) gives "abc" and
	 * ("abc", 0) gives "abc".
	 */
	public static final String trimToMaxLength(String string, int maxLength) {
		if (string == null)
			return null;
		if (maxLength > 0 && maxLength < string.length())
			return string.substring(0, maxLength);
		return string;
	}

	/**
	 * The separator is appended after every kept entry and the last one is cut off, so ["a", null,
	 * " ", "b"] with "," and both flags set gives "a,b"; null entries are always skipped and a
	 * null separator joins with nothing.
	 */
	public static final String join(List<String> strings, String separator, boolean excludeEmpty, boolean trim) {
		if (strings == null || strings.size() == 0)
			return EMPTY_STRING;
		String sep = separator == null ? EMPTY_STRING : separator;
		StringBuffer buffer = new StringBuffer();
		for (String string : strings) {
			if (string == null)
				continue;
			String entry = trim ? string.trim() : string;
			if (excludeEmpty && entry.length() == 0)
				continue;
			buffer.append(entry);
			buffer.append(sep);
		}
		if (buffer.length() > 0)
			buffer.setLength(buffer.length() - sep.length());
		return buffer.toString();
	}

	/**
	 * Same rules as the List overload, applied to an array.
	 */
	public static final String join(String[] strings, String separator, boolean excludeEmpty, boolean trim) {
		if (strings == null || strings.length == 0)
			return EMPTY_STRING;
		String sep = separator == null ? EMPTY_STRING : separator;
		StringBuffer buffer = new StringBuffer();
		for (String string : strings) {
			if (string == null)
				continue;
			String entry = trim ? string.trim() : string;
			if (excludeEmpty && entry.length() == 0)
				continue;
			buffer.append(entry);
			buffer.append(sep);
		}
		if (buffer.length() > 0)
			buffer.setLength(buffer.length() - sep.length());
		return buffer.toString();
	}

	public static final String[] split(String string, String separator,
			boolean excludeEmpty, boolean trim) {
		List<String> list = splitAsList(string, separator, excludeEmpty, trim);
		if (list == null || list.size() == 0)
			return new String[0];
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Tokens are trimmed when asked, and an empty token is kept as "" unless excludeEmpty is set;
	 * for example "a,,b," with "," and no flags gives ["a", "", "b", ""].
	 */
	public static final List<String> splitAsList(String string, String separator,
			boolean excludeEmpty, boolean trim) {
		List<String> list = new ArrayList<String>();
		// Null or empty input yields an empty list even with excludeEmpty false, whereas a lone
		// separator yields two empty tokens.
		if (string == null || string.length() == 0)
			return list;
		String rest = string;
		int i;
		while ((i = rest.indexOf(separator)) > -1) {
			if (i == 0) { // empty token before the separator
				if (!excludeEmpty)
					list.add(EMPTY_STRING);
				rest = rest.substring(separator.length());
			} else {
				String token = rest.substring(0, i);
				rest = rest.substring(i + separator.length());
				if (trim)
					token = token.trim();
				// Checked after trimming, so a blank token such as " " is dropped when both flags
				// are set.
				if (excludeEmpty && token.length() == 0)
					continue;
				list.add(token);
			}
		}
		String token = rest;
		if (trim)
			token = token.trim();
		if (excludeEmpty) {
			if (token.length() > 0)
				list.add(token);
		} else {
			list.add(token);
		}
		return list;
	}

	/**
	 * Keeps every entry of array1, including its own duplicates, then appends each entry of array2
	 * not yet in the list, also comparing against array2 entries added before; for example
	 * {"A","b"} and {"a","C","c"} ignoring case give {"A","b","C"}.
	 */
	public static final String[] combine(String[] array1, String[] array2, boolean caseSentitive) {
		List<String> list = new ArrayList<String>();
		for (String string : array1)
			list.add(string);
		for (String string : array2) {
			boolean contains = false;
			for (String entry : list) {
				if (caseSentitive) {
					if (entry.equals(string)) {
						contains = true;
						break;
					}
				} else {
					if (entry.equalsIgnoreCase(string)) {
						contains = true;
						break;
					}
				}
			}
			if (!contains)
				list.add(string);
		}
		return list.toArray(new String[list.size()]);
	}

	public static final String unicodeToUTF8(String unicodeString) {
		// Encodes with the charset of ECodePage.UTF8 and decodes with the same charset, so the
		// text makes a round trip through that encoding.
		Charset charset = ECodePage.UTF8.getCharset();
		byte[] utf8 = unicodeString.getBytes(charset);
		return new String(utf8, charset);
	}

	/**
	 * Packs entries greedily, in order, into strings of at most packedStringWidth characters
	 * joined by separator, starting a new string when the next entry plus separator would
	 * overflow; for example ["ab","cd","efg"] with ", " and width 6 gives ["ab, cd", "efg"].
	 */
	public static List<String> joinNicePackedStrings(List<String> entries,
			String separator, int packedStringWidth) {
		StringBuffer sb = new StringBuffer();
		List<String> list = new ArrayList<String>();
		for (String string : entries) {
			if (string.length() > packedStringWidth) {
				return null; // entry doesn't fit into a single packed string
			}
			// A buffer already at full width is flushed first, since even the separator would no
			// longer fit.
			if (sb.length() == packedStringWidth) {
				list.add(sb.toString());
				sb.setLength(0);
				sb.append(string);
			} else if (sb.length() > 0 && sb.length() + separator.length() + string.length() > packedStringWidth) {
				list.add(sb.toString());
				sb.setLength(0);
				sb.append(string);
			} else {
				if (sb.length() > 0)
					sb.append(separator);
				sb.append(string);
			}
		}
		if (sb.length() > 0)
			list.add(sb.toString());
		return list;
	}

	/**
	 * Returns flat [start, length] pairs in which back-to-back matches merge into one range;
	 * searching resumes after each match, so matches never overlap. For example "ab" in "ababxab"
	 * matches at 0, 2 and 5, giving [0, 4, 5, 2].
	 */
	public static final int[] getSearchTermOccurrences(String searchTerm, String content, boolean ignoreCase) {
		if (searchTerm == null || searchTerm.length() == 0 || content == null)
			return new int[0];
		List<Integer> list = new ArrayList<Integer>();
		int searchTermLength = searchTerm.length();
		int fromIndex = 0;
		int lastIndex = -1;
		int lastLength = 0;
		String mContent = ignoreCase ? content.toLowerCase() : content;
		String mSearchTerm = ignoreCase ? searchTerm.toLowerCase() : searchTerm;
		while (true) {
			int index = mContent.indexOf(mSearchTerm, fromIndex);
			if (index == -1)
				break;
			if (lastIndex == -1) {
				lastIndex = index;
				lastLength = searchTermLength;
			} else if (lastIndex + lastLength == index) {
				lastLength += searchTermLength;
			} else {
				list.add(lastIndex);
				list.add(lastLength);
				lastIndex = index;
				lastLength = searchTermLength;
			}
			fromIndex = index + searchTermLength;
		}
		// The last open range is emitted after the loop; with no match the result is an empty
		// array.
		if (lastIndex != -1) {
			list.add(lastIndex);
			list.add(lastLength);
		}
		int n = list.size();
		int[] result = new int[n];
		for (int i = 0; i != n; i++)
			result[i] = list.get(i);
		return result;
	}

	/**
	 * The first character is uppercased only when asked and otherwise kept as is, while the rest
	 * is lowercased; for example "HELLO" gives "Hello" either way, and "hELLO" gives "hello"
	 * without capitalization.
	 */
	public static final String toLowerCaseAll(String string, boolean firstLetterCapitalized) {
		if (string.length() == 0)
			return EMPTY_STRING;
		String firstLetter = firstLetterCapitalized ? string.substring(0, 1).toUpperCase() : string.substring(0, 1);
		if (string.length() == 1)
			return firstLetter;
		return firstLetter + string.substring(1).toLowerCase();
	}

	/**
	 * Splitting on single spaces with empty tokens dropped collapses runs of spaces; for example "
	 * aB   cD " with capitalization gives "Ab Cd".
	 */
	public static final String toLowerCaseWords(String string, boolean firstLetterCapitalized) {
		if (string.length() == 0)
			return EMPTY_STRING;
		String[] split = split(string, " ", true, true);
		StringBuffer sb = new StringBuffer();
		for (String word : split)
			sb.append(toLowerCaseAll(word, firstLetterCapitalized)).append(" ");
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Sentences are split on ".", trimmed and capitalized, then rejoined with ". " and the
	 * trailing separator cut off, so "hello WORLD. bye." gives "Hello world. Bye" without a final
	 * period.
	 */
	public static final String toLowerCaseSentences(String string) {
		if (string.length() == 0)
			return EMPTY_STRING;
		String[] split = split(string, ".", true, true);
		StringBuffer sb = new StringBuffer();
		for (String word : split)
			sb.append(toLowerCaseAll(word, true)).append(". ");
		if (sb.length() > 1)
			sb.setLength(sb.length() - 2);
		return sb.toString();
	}

	public static final String cleanUpString(String string) {
		if (string == null)
			return EMPTY_STRING;
		String clean = string.trim();
		// Trimming runs first, so leading and trailing line breaks vanish; a CR LF or LF CR pair
		// then becomes one space before lone CR or LF are replaced, so a, CR, LF, b gives "a b"
		// rather than "a  b".
		clean = clean.replaceAll("\r\n", " ");
		clean = clean.replaceAll("\n\r", " ");
		clean = clean.replace('\n', ' ');
		clean = clean.replace('\r', ' ');
		clean = clean.replace('"', '\'');
		return clean;
	}

	public static String cleanUpString(String string, int maxLength) {
		String result = cleanUpString(string);
		// Unlike trimToMaxLength, a maxLength of 0 cuts the result to the empty string.
		if (result.length() > maxLength)
			return result.substring(0, maxLength);
		return result;
	}

	/**
	 * A hash code that strings equal by String.equalsIgnoreCase share: each character is folded as
	 * equalsIgnoreCase folds it. 0 for null.
	 */
	public static final int hashCodeIgnoreCase(String string) {
		if (string == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < string.length(); i++) {
			// Folding through upper and then lower case maps both letters of a case pair to one
			// value; for example "Ab" and "aB" both hash as 31 * 97 + 98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(string.charAt(i)));
		}
		return h;
	}

	public static final String excludeWhitespaces(String string) {
		if (string == null)
			return null;
		// Without the UNICODE_CHARACTER_CLASS flag \s matches only ASCII whitespace, so characters
		// such as a no-break space stay.
		return string.replaceAll("\\s", EMPTY_STRING);
	}

	// Transliterates Serbian Cyrillic letters to Latin ones
	public static final String convertCyrillicToLatin_RS(String string) {
		if (string == null)
			return EMPTY_STRING;
		// The two arrays are parallel: the character at index j of the Cyrillic array is replaced
		// by entry j of the Latin array, and some entries are two letters long, so the result can
		// be longer than the input.
		String[] cyrillicSrbLowercase = { "\u0430", "\u0431", "\u0432", "\u0433", "\u0434", "\u0452", "\u0435",
				"\u0436", "\u0437", "\u0438", "\u0458", "\u043a", "\u043b", "\u0459", "\u043c", "\u043d",
				"\u045a", "\u043e", "\u043f", "\u0440", "\u0441", "\u0442", "\u045b", "\u0443", "\u0444",
				"\u0445", "\u0446", "\u0447", "\u045f", "\u0448", "\u00f0", "\u0256" };

		String[] latinSrbLowercase = { "a", "b", "v", "g", "d", "\u0111", "e", "\u017e",
				"z", "i", "j", "k", "l", "lj", "m", "n",
				"nj", "o", "p", "r", "s", "t", "\u0107", "u", "f",
				"h", "c", "\u010d", "d\u017e", "\u0161", "\u0111", "\u0111"};

		StringBuffer sb = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++) {
			String ch = string.substring(i, i+1);
			boolean cyrLetterFound = false;
			for (int j = 0; j < cyrillicSrbLowercase.length; j++) {
				if (cyrillicSrbLowercase[j].equals(ch)) {
					sb.append(latinSrbLowercase[j]);
					cyrLetterFound = true;
					break;
				} else if (cyrillicSrbLowercase[j].toUpperCase().equals(ch)) {
					sb.append(latinSrbLowercase[j].toUpperCase());
					cyrLetterFound = true;
					break;
				}
			}
			if (!cyrLetterFound) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static final String removeNonPrintableChars(String string) {
		String[] nonPrintables = { "\u00ad" }; // SOFT HYPHEN
		
		// Each character listed in nonPrintables is dropped and every other character is copied
		// unchanged.
		StringBuffer sb = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++) {
			String ch = string.substring(i, i+1);
			boolean characterFound = false;
			for (int j = 0; j < nonPrintables.length; j++) {
				if (nonPrintables[j].equals(ch)) {
					characterFound = true;
					break;
				} else if (nonPrintables[j].toUpperCase().equals(ch)) {
					characterFound = true;
					break;
				}
			}
			if (!characterFound) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static final Pattern U2A_PATTERN_DIGIT = Pattern.compile("[\\d]");

	private static final Pattern U2A_PATTERN_SPACE = Pattern.compile("[ _-]");

	/**
	 * utf8ToAsciiString and unicodeToAscii expect entry k of the replacement list, split on ";",
	 * to belong to the character at index k of this letter list.
	 */
	private static final String U2A_UNICODE_LETTERS = Messages.Common_LettersLowercase;

	private static final String U2A_ASCII_LETTERS= Messages.Common_AsciiLowercase;

	private static final String[] U2A_UNICODE_REPLACEMENT = Messages.Common_LettersLowercaseToASCII.split(";");

	/**
	 * Each character is looked up in lower case; a found letter is replaced, with the replacement
	 * uppercased unless the source character is lowercase, and characters not in the list are
	 * copied unchanged.
	 */
	public static String utf8ToAsciiString(String string) {
		if (string == null)
			return EMPTY_STRING;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			String ch = string.substring(i, i+1);
			int index = U2A_UNICODE_LETTERS.indexOf(ch.toLowerCase());
			if (index >= 0) {
				if (Character.isLowerCase(ch.charAt(0)))
					buffer.append(U2A_UNICODE_REPLACEMENT[index]);
				else
					buffer.append(U2A_UNICODE_REPLACEMENT[index].toUpperCase());
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	/**
	 * Letters found in the chosen list are replaced, or with keepAsciiCharsOnly kept as they are;
	 * digits are kept; space, underscore and hyphen become "_" or stay as given; every other
	 * character is dropped, and the whole result is uppercased at the end.
	 */
	public static String unicodeToAscii(String string, boolean replaceSpaces, boolean keepAsciiCharsOnly) {
		if (string == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			String ch = string.substring(i, i+1);
			int index = keepAsciiCharsOnly ? U2A_ASCII_LETTERS.indexOf(ch.toLowerCase()) : U2A_UNICODE_LETTERS.indexOf(ch.toLowerCase());			
			if (index >= 0) {
				buffer.append(keepAsciiCharsOnly ? ch : U2A_UNICODE_REPLACEMENT[index]);
			} else if (U2A_PATTERN_DIGIT.matcher(ch).matches()) {
				buffer.append(ch);
			} else if (U2A_PATTERN_SPACE.matcher(ch).matches()) {
				if (replaceSpaces)
					buffer.append("_");
				else
					buffer.append(ch);
			} else {
				// other characters are dropped
			}
		}
		return buffer.toString().toUpperCase();
	}

	/**
	 * Defaults: spaces become "_" and letters are transliterated rather than filtered.
	 */
	public static String unicodeToAscii(String string) {
		return unicodeToAscii(string, true, false);
	}

	public static String unicodeToAscii(String string, boolean keepAsciiCharsOnly) {
		return unicodeToAscii(string, true, keepAsciiCharsOnly);
	}

	/**
	 * Reads the stream to its end and closes it. A null charset means the platform default.
	 */
	public static final String inputStreamToString(InputStream inputStream, Charset charset) throws IOException {
		// Binding the stream as a resource closes the caller's stream even when reading fails.
		try (InputStream in = inputStream) {
			return IOUtils.toString(in, charset);
		}
	}

	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	public static String booleanToString(Boolean value) {
		// A null Boolean is reported as "false".
		if (value == null)
			return booleanToString(false);
		return booleanToString(value.booleanValue());
	}
}
