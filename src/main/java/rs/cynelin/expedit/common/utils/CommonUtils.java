/*
 * Stateless static helpers: string and email checks, lenient int and double parsing, keyword
 * matching over string arrays, an 18-digit account number check with a mod 97 control pair,
 * comparisons and a byte-size formatter. The double parsers share one path, normalizing text
 * through cleanupNumberFormatting, which turns every run of dots and commas into one decimal point
 * before the last group. Checking several email addresses splits the input and reuses the
 * single-address check.
 */
package rs.cynelin.expedit.common.utils;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.math.NumberUtils;

public final class CommonUtils {

	private CommonUtils() {
	}

	public static final void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * The port counts as in use when a TCP connection to the address from
	 * InetAddress.getLocalHost() succeeds; any failure, including an unresolvable host, gives
	 * false. The finally block closes the socket before true is returned.
	 */
	public static boolean portInUse(int port) {
		Socket s = null;
		try {
			s = new Socket(InetAddress.getLocalHost(), port);
		} catch (Exception e) {
			return false;
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	public static final boolean isNullOrEmpty(String string) {
		if (null == string) {
			return true;
		}
		if (string.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Validate email address
	 * 
	 * @param emailAddress
	 * @return
	 */
	public static final boolean isEmailAddressValid(String emailAddress) {
		if ((emailAddress != null) && (emailAddress.length() > 0)) {
			try {
				InternetAddress emailAddr = new InternetAddress(emailAddress);
				emailAddr.validate();
				return true;
			} catch (AddressException ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Every piece from splitting on the separator must pass the single-address check, so one bad
	 * address makes the result false, and a split with no pieces gives true. The cleanup flag is
	 * passed for both cleanup arguments of splitAsList.
	 */
	public static final boolean isEmailAddressValid(String emailAddresses, String multipleMailsSeparator, boolean performInputCleanup) {
		List<String> rcvEmails = StringUtils.splitAsList(emailAddresses, multipleMailsSeparator, performInputCleanup, performInputCleanup);
		for (String string : rcvEmails) {
			if (!isEmailAddressValid(string))
				return false;
		}
		return true;
	}

	/**
	 * Null or blank input gives the first fallback; trimmed text that Integer.parseInt rejects,
	 * including values beyond the int range such as "3000000000", gives the second.
	 */
	public static int parseIntSafely(String value, int returnValueOnNullOrEmpty, int returnValueOnNonParsableString) {
		try {
			if (value == null || value.trim().length() == 0)
				return returnValueOnNullOrEmpty;
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return returnValueOnNonParsableString;
		}
	}

	/**
	 * Strict variant: null input yields NaN because cleanupNumberFormatting returns null, and
	 * unparsable text throws NumberFormatException to the caller.
	 */
	public static double parseDouble(String value) throws NumberFormatException {
		return parseDouble(value, false, Double.NaN);
	}

	public static double parseDoubleSafely(String value, double returnValueOnNullOrEmpty, double returnValueOnNonParsableString) {
		try {
			return parseDouble(value, true, returnValueOnNullOrEmpty);
		} catch (NumberFormatException e) {
			return returnValueOnNonParsableString;
		}
	}

	/**
	 * Both branches normalize the text and return the fallback when normalization yields null; the
	 * flag only adds an up-front check that also treats blank text as empty. Double.parseDouble
	 * then reads the normalized form, so "1.234,56" parses as 1234.56.
	 */
	public static double parseDouble(String value, boolean checkNullOrEmpty, double returnValueOnNullOrEmpty) throws NumberFormatException {
		if (checkNullOrEmpty) {
			if (value == null || value.trim().length() == 0)
				return returnValueOnNullOrEmpty;
			String number = cleanupNumberFormatting(value, '.');
			if (number == null)
				return returnValueOnNullOrEmpty;
			return Double.parseDouble(number);
		} else {
			String number = cleanupNumberFormatting(value, '.');
			if (number == null)
				return returnValueOnNullOrEmpty;
			return Double.parseDouble(number);
		}
	}

	/**
	 * Removes whitespace, collapses each run of dots and commas into one break, joins all groups
	 * but the last without separators and puts the given separator before the last group.
	 * "1.234,56" becomes groups 1, 234 and 56, giving "1234.56"; "1,234" likewise becomes "1.234",
	 * since the last group is always read as decimals.
	 */
	public static String cleanupNumberFormatting(String value, char decimalSeparatorToUse) {
		if (value == null)
			return null;
		String stringValue = StringUtils.excludeWhitespaces(value);
		if (stringValue.length() == 0)
			return null;
		String[] strings = StringUtils.split(stringValue.replaceAll("[\\.,]+", "#"), "#", true, true);
		if (strings.length == 0) {
			return null;
		} else if (strings.length == 1) {
			return strings[0];
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < strings.length - 1; i++) {
				sb.append(strings[i]);
			}
			sb.append(decimalSeparatorToUse);
			sb.append(strings[strings.length - 1]);
			return sb.toString();
		}
	}

	/**
	 * Unboxes each element in order; a null element throws NullPointerException.
	 */
	public static final int[] toIntArray(List<Integer> list) {
		int[] values = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			values[i] = list.get(i);
		}
		return values;
	}

	/**
	 * Keeps, in original order, each item whose chunks cover every keyword of the prefix, both
	 * being split on whitespace and the punctuation in the pattern. A keyword matches a chunk it
	 * starts, ignoring case; a keyword of two or more digits may also appear anywhere in a chunk.
	 * Prefix "jo sm" keeps "John Smith", and empty keywords from a leading separator match any
	 * chunk.
	 */
	public static String[] getMatches(String[] items, String prefix) {
		String[] starts = prefix.split("[\\s-_\\.,()\\<\\>]");
		List<String> matches = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			boolean[] match = new boolean[starts.length];
			for (int k = 0; k < starts.length; k++) {
				match[k] = false;
			}
			String[] chunks = item.split("[\\s-_\\.,()\\<\\>]");
			for (int k = 0; k < starts.length; k++) {
				String keyword = starts[k];
				boolean digitsOnly = keyword.length() > 1 && NumberUtils.isDigits(keyword);
				for (int j = 0; j < chunks.length; j++) {
					if (match[k] == false && (digitsOnly && chunks[j].contains(keyword) || startsWithIgnoreCase(chunks[j], keyword))) {
						match[k] = true;
						break;
					}
				}
			}
			boolean fullMatch = true;
			for (int k = 0; k < starts.length; k++) {
				fullMatch &= match[k];
			}
			if (fullMatch) {
				matches.add(item);
			}
		}
		return matches.toArray(new String[matches.size()]);
	}

	/**
	 * Same all-keywords rule as getMatches, but it splits only on spaces and hyphens, has no digit
	 * rule, and returns the first matching index or -1.
	 */
	public static int getFirstMatchIndex(String[] items, String prefix) {
		String[] starts = prefix.split("[ -]");
		for (int i = 0; i < items.length; i++) {
			boolean[] match = new boolean[starts.length];
			for (int k = 0; k < starts.length; k++) {
				match[k] = false;
			}
			String[] chunks = items[i].split("[ -]");
			for (int k = 0; k < starts.length; k++) {
				for (int j = 0; j < chunks.length; j++) {
					if (match[k] == false && startsWithIgnoreCase(chunks[j], starts[k])) {
						match[k] = true;
						break;
					}
				}
			}
			boolean fullMatch = true;
			for (int k = 0; k < starts.length; k++) {
				fullMatch &= match[k];
			}
			if (fullMatch) {
				return i;
			}
		}
		return -1;
	}

	public static boolean startsWithIgnoreCase(String string, String prefix) {
		return string.toLowerCase().startsWith(prefix.toLowerCase());
	}

	public static boolean checkBankAccountNr(String text) {
		// wipe out hyphens
		String rawText = text.replaceAll("-", "");
		// account number must consist of exactly 18 digits
		if (!Pattern.matches("[0-9]{18}", rawText)) {
			return false;
		}
		// last two digits are the mod 97 control number of the first 16
		int ctl = 98 - ((int) (Long.parseLong(rawText.substring(0, 16) + "00") % 97));
		if (ctl == Integer.parseInt(rawText.substring(16))) {
			return true;
		}
		return false;
	}

	public static int compareBooleans(boolean b1, boolean b2) {
		if ((b1 && b2) || (!b1 && !b2))
			return 0;
		return b1 ? 1 : -1;
	}

	public static int compareIntegers(int b1, int b2) {
		return b1 > b2 ? 1 : b1 < b2 ? -1 : 0;
	}

	/**
	 * Sums 1 through number - 1, so 4 gives 6; zero, one or negative input gives 0.
	 */
	public static int getIntegersSum(int number) {
		int sum = 0;
		for (int i = 1; i < number; i++) {
			sum += i;
		}
		return sum;
	}

	public static String bytesToHuman(long bytesCount, boolean binaryBased) {
		int unit = binaryBased ? 1024 : 1000;

		if (bytesCount < unit)
			return bytesCount + " B";

		// exp is the floor of the logarithm in the chosen unit and picks the prefix letter: 1536
		// gives exp 1 and "1.50 KB" binary or "1.54 kB" decimal. The number follows the default
		// locale's format.
		int exp = (int) (Math.log(bytesCount) / Math.log(unit));
		return String.format("%.2f %sB", bytesCount / Math.pow(unit, exp), (binaryBased ? "KMGTPE" : "kMGTPE").charAt(exp - 1));
	}
}
