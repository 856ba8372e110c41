/*
 * Static helpers with no shared state: a system beep, a probe of a local TCP port, email address
 * checks built on JavaMail's InternetAddress, lenient int and double parsing that accepts ',' or
 * '.' separators, word-prefix search over string arrays, an 18-digit mod-97 account number check,
 * small compare and sum helpers, and a byte-count formatter. Every double parser ends in
 * parseDouble(String, boolean, double), which cleans the text with cleanupNumberFormatting first.
 * The multi-address email check runs each piece through the single-address overload.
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

public final class CommonUtils
{
	private CommonUtils() {}
	
	public static final void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * Connects to the port on the local host's address: a successful connect means something is
	 * listening, so the result is true. Any exception while resolving or connecting gives false.
	 * The finally block closes the socket on both paths, and it runs before the early return too.
	 */
	public static boolean portInUse(int port)
	{
		Socket s=null;
	   try
	   {
		  s = new Socket(InetAddress.getLocalHost(),port);
	   }
	   catch(Exception e)
	   {
		   return false;
	   }
	   finally 
	   {
		   try
		   {
			   if (s!=null) 
			   {
				   s.close();
			   }
		   }
		   catch(Exception e)
		   {
			   /* do nothing */
		   }
	   }
	   return true;
	}
	
	/**
	 * Null or empty input gives false without parsing. Otherwise an AddressException from either
	 * the InternetAddress constructor or validate() turns into false.
	 */
	public static final boolean isEmailAddressValid(String emailAddress)
	{
		if (emailAddress != null && emailAddress.length() > 0)
		{
			try
			{
				InternetAddress emailAddr = new InternetAddress(emailAddress);  
			    emailAddr.validate();
			    return true;
			}
			catch (AddressException ex) 
			{
				return false;
			}  
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Splits the input on the separator and stops at the first piece that fails the single-address
	 * check. If the split yields no pieces, the loop never runs and the result is true.
	 */
	public static final boolean isEmailAddressValid(String emailAddresses, String multipleMailsSeparator, boolean performInputCleanup)
	{
		List<String> rcvEmails = StringUtils.splitAsList(emailAddresses, multipleMailsSeparator, performInputCleanup, performInputCleanup);
		for (String string : rcvEmails)
		{
			if (!isEmailAddressValid(string))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The value is trimmed before parsing, so " 42 " gives 42. Null or blank input gives the first
	 * fallback. Text such as "4x", or a number outside int range, makes Integer.parseInt throw,
	 * which gives the second fallback.
	 */
	public static int parseIntSafely(String value, int returnValueOnNullOrEmpty, int returnValueOnNonParsableString)
	{
		try
		{
			if (value == null || value.trim().length() == 0)
			{
				return returnValueOnNullOrEmpty;
			}
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return returnValueOnNonParsableString;
		}
	}
	
	/**
	 * Null or blank input returns NaN, because cleanupNumberFormatting returns null for it. Text
	 * that is still unparsable after cleanup propagates the NumberFormatException.
	 */
	public static double parseDouble(String value) throws NumberFormatException
	{
		return parseDouble(value, false, Double.NaN);
	}
	
	/**
	 * Null or blank input gives the first fallback. Anything Double.parseDouble rejects after
	 * separator cleanup gives the second.
	 */
	public static double parseDoubleSafely(String value, double returnValueOnNullOrEmpty, double returnValueOnNonParsableString)
	{
		try
		{
			return parseDouble(value, true, returnValueOnNullOrEmpty);
		}
		catch (NumberFormatException ex)
		{
			return returnValueOnNonParsableString;
		}
	}
	
	/**
	 * Null or blank input yields returnValueOnNullOrEmpty whichever way the flag is set, since
	 * cleanupNumberFormatting also returns null for it.
	 */
	public static double parseDouble(String value, boolean checkNullOrEmpty, double returnValueOnNullOrEmpty) throws NumberFormatException
	{
		String number;
		if (checkNullOrEmpty)
		{
			if (value == null || value.trim().length() == 0)
			{
				return returnValueOnNullOrEmpty;
			}
			else 
			{
				number = cleanupNumberFormatting(value, '.');
				if (number == null)
				{
					return returnValueOnNullOrEmpty;
				}
				return Double.parseDouble(number);
			}
		}
		else 
		{
			number = cleanupNumberFormatting(value, '.');
			if (number == null)
			{
				return returnValueOnNullOrEmpty;
			}
			return Double.parseDouble(number);
		}
	}
	
	public static String cleanupNumberFormatting(String value, char decimalSeparatorToUse)
	{
		if (value == null || value.trim().length() == 0)
		{
			return null;
		}
		// Every run of '.' and ',' becomes '#' before splitting, so both separators are treated
		// alike. The last chunk becomes the fraction and all earlier chunks are joined as the
		// integer part. For example, "1.234,56" becomes chunks 1, 234 and 56, giving "1234.56";
		// "1,5" gives "1.5".
		String[] strings = StringUtils.split(value.replaceAll("[\\.,]+", "#"), "#", true, true);
		if (strings.length == 0)
		{
			return null;
		}
		else if (strings.length == 1)
		{
			return strings[0];
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length - 1; i++)
		{
			sb.append(strings[i]);
		}
		sb.append(decimalSeparatorToUse);
		sb.append(strings[strings.length - 1]);
		return sb.toString();
	}
	
	/**
	 * Unboxing means a null element in the list throws NullPointerException.
	 */
	public static final int[] toIntArray(List<Integer> list)
	{
		int[] values = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			values[i] = list.get(i);
		}
		return values;
	}
	
	/**
	 * Both the search phrase and each item are split on spaces and hyphens. An item matches when
	 * every phrase word is a case-insensitive prefix of some item word, and different phrase words
	 * may hit the same item word. For example, "new yo" matches "New York" and "York-New". Matches
	 * keep their input order.
	 */
	public static String[] getMatches(String[] items, String prefix)
	{
	    String[] starts = prefix.split("[ -]");
	    List<String> matches = new ArrayList<String>();
	    for (int i = 0; i < items.length; i++)
	    {
	        boolean[] match = new boolean[starts.length];
	        for (int k = 0; k < starts.length; k++)
	        {
	            match[k] = false;
	        }
	        String[] chunks = items[i].split("[ -]");
	        for (int k = 0; k < starts.length; k++)
	        {
	            for (int j = 0; j < chunks.length; j++)
	            {
	                if (!match[k] && startsWithIgnoreCase(chunks[j], starts[k]))
	                {
	                    match[k] = true;
	                    break;
	                }
	            }
	        }
	        boolean fullMatch = true;
	        for (int k = 0; k < starts.length; k++)
	        {
	            fullMatch &= match[k];
	        }
	        if (fullMatch)
	        {
	            matches.add(items[i]);
	        }
	    }
	    return matches.toArray(new String[matches.size()]);
	}
	
	/**
	 * Uses the same matching rule as getMatches but returns the index of the first matching item,
	 * or -1 if none matches.
	 */
	public static int getFirstMatchIndex(String[] items, String prefix)
	{
	    String[] starts = prefix.split("[ -]");
	    for (int i = 0; i < items.length; i++)
	    {
	        boolean[] match = new boolean[starts.length];
	        for (int k = 0; k < starts.length; k++)
	        {
	            match[k] = false;
	        }
	        String[] chunks = items[i].split("[ -]");
	        for (int k = 0; k < starts.length; k++)
	        {
	            for (int j = 0; j < chunks.length; j++)
	            {
	                if (!match[k] && startsWithIgnoreCase(chunks[j], starts[k]))
	                {
	                    match[k] = true;
	                    break;
	                }
	            }
	        }
	        boolean fullMatch = true;
	        for (int k = 0; k < starts.length; k++)
	        {
	            fullMatch &= match[k];
	        }
	        if (fullMatch)
	        {
	            return i;
	        }
	    }
	    return -1;
	}
	
	public static boolean startsWithIgnoreCase(String string, String prefix)
	{
	    // Both sides are lower-cased with the default locale before the prefix test.
	    return string.toLowerCase().startsWith(prefix.toLowerCase());
	}

	    /**
	     * Validate bank account number - 18 digits, mod 97 control number
	     * @param text
	     *      Bank account number
	     * @return
	     */
	    public static boolean checkBankAccountNr(String text)
	    {
	    	// Hyphens are stripped first, so grouped forms are accepted, but exactly 18 digits
	    	// must remain. A null text throws NullPointerException.
	    	String rawText = text.replaceAll("-", "");
	    	
	        if (!Pattern.matches("[0-9]{18}", rawText)) 
	        {
	            return false;
	        }

	        // The first 16 digits are followed by "00" and taken mod 97; 98 minus that is the
	        // expected control pair. For example, digits 0000000000000001 give 100 % 97 = 3, so
	        // the last two digits must be 95. Eighteen digits always fit in a long.
	        int ctl = 98 - ((int)(Long.parseLong((rawText).substring(0, 16) + "00") % 97));
	        
	        if (ctl == Integer.parseInt(rawText.substring(16))) 
	        {
	            return true;
	        }
	        
	        return false;
	    }
	    
	    // -1, ako prvi nije uparen sa drugim
	    //  0, ako su isti
	    // +1, ako prvi predhodi drugom
	    public static int compareBooleans(boolean b1, boolean b2)
	    {
	    	// Equal values give 0. Otherwise true compares greater than false.
	    	if (b1 && b2 || (!b1 && !b2))
	    	{
	    		return 0;
	    	}
	    	else
	    	{
	    		return b1 ? 1 : -1;
	    	}
	    }
	    
	    public static int compareIntegers(int b1, int b2)
	    {
	    	return (b1 > b2 ? 1 : (b1 < b2 ? -1 : 0));
	    }
	    
	    /**
	     * Adds 1 through number-1, which is number*(number-1)/2. For example, 5 gives 1+2+3+4 =
	     * 10; 0 or a negative number gives 0.
	     */
	    public static int getIntegersSum(int number)
	    {
	    	int sum = 0;
	    	for (int i = 1; i < number; i++)
	    	{
	    		sum += i;
	    	}
	    	return sum;
	    }
	    
	    public static String bytesToHuman(long bytesCount, boolean binaryBased)
	    {
	    	int unit = binaryBased ? 1024 : 1000;
	    	if (bytesCount < unit) 
	    	{
	    		return bytesCount + " B";
	    	}
	    	
	    	// The exponent is the floor of log base unit and selects the prefix letter at exp-1.
	    	// For example, 1536 binary gives exp 1 and "1.50 KB"; decimal gives "1.54 kB".
	    	// String.format uses the default locale, so the decimal mark may be a comma.
	    	int exp = (int) (Math.log(bytesCount) / Math.log(unit));
	    	String pre = (binaryBased ? "KMGTPE" : "kMGTPE").charAt(exp - 1) + "";
	    	return String.format("%.2f %sB", bytesCount / Math.pow(unit, exp), pre);
	    }
}
