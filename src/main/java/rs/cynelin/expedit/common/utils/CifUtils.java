/*
 * Packs a file name with CIF text, and splits an encoded string into fixed-size datamatrix part
 * strings and joins them back. Each part is "acp", a 6-digit cargo id and 4 digits of the clock,
 * then a 2-digit total count, 2-digit ordinal, 4-digit data length and 580 data characters.
 * DatamatrixScanInputPart parses that layout, and restoreFromDatamatrixParts checks the parsed
 * parts before concatenating their data in ordinal order.
 */
package rs.cynelin.expedit.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;

public class CifUtils
{
	private CifUtils() {}
	
	/**
	 * Data characters carried by each part; the last part is padded up to this size.
	 */
	public static final int DATAMATRIX_CAPACITY = 580;
	
	public static final String PART_PREAMBULA = "acp";
	
	/**
	 * Pakovanje imena fajla sa CIF-om
	 * @param fileName
	 * @param cif
	 * @return
	 */
	public static String packNamedCIF(String fileName, String cif) 
	{
		// The name length is written as four digits so that unpacking knows where the name ends.
		// For example, "a.txt" with "X" gives "NAMEDCIF0005a.txtX".
		return String.format("NAMEDCIF%04d%s%s", fileName.length(), fileName, cif);
	}
	
	/**
	 * Odpakovanje CIF-a sa imenom fajla
	 * @param namedCIF
	 * @return
	 */
	public static String[] unpackNamedCIF(String namedCIF) 
	{
		// Returns {name, cif}. The result is null when the prefix is absent, or when the length
		// field cannot be read or overruns the string; the exception is logged.
		if (namedCIF.startsWith("NAMEDCIF")) 
		{
			try 
			{
				String lenthStr = namedCIF.substring(8, 12);
				int nameLength = Integer.parseInt(lenthStr);
				return new String[]{namedCIF.substring(12, 12 + nameLength), namedCIF.substring(12 + nameLength)};
			}
			catch (Exception ex) 
			{
				AppUtils.getLogger().logException(ex);
			}
		}
		return null;
	}
	
	/**
	 * Generisanje niza strinkgova (parova vrednosti i ordinala) koje je potrebno upisati u datamatrix
	 * @param userCargoID
	 * @param encodedCIF
	 * @return
	 */
	public static final List<String> produceDatamatrixParts(int userCargoID, String encodedCIF)
	{
		List<String> parts = new ArrayList<String>();
		
		if (encodedCIF == null || encodedCIF.length() <= 0)
		{
			return parts;
		}
		
		// The last four clock digits are shared by all parts of one call, so they tell this run's
		// parts apart from another encoding of the same cargo id.
		long millisPart = System.currentTimeMillis() % 10000; 
		String partSignature = String.format("%s%06d%04d", PART_PREAMBULA, userCargoID, millisPart);
		
		// Counts the full parts. The declared total is cnt+1 because a final part is always added,
		// even for an exact multiple: 1200 characters give parts of 580, 580 and 40, total 3.
		int cnt = encodedCIF.length() / DATAMATRIX_CAPACITY;
		for (int i = 0; i < cnt; i++)
		{
			String part = encodedCIF.substring(i * DATAMATRIX_CAPACITY, (i + 1) * DATAMATRIX_CAPACITY);
			parts.add(String.format("%s%02d%02d%04d%s", partSignature, cnt + 1, i + 1, DATAMATRIX_CAPACITY, part));
		}
		
		// last part
		String part = encodedCIF.substring(cnt * DATAMATRIX_CAPACITY);
		StringBuffer rest = new StringBuffer(DATAMATRIX_CAPACITY - part.length());
		// The padding is random letters 'a' to 'f'. The length field counts only the real data, so
		// the parser drops the padding.
		Random random = new Random(System.currentTimeMillis()); 
		for (int i = 0; i < DATAMATRIX_CAPACITY - part.length(); i++)
		{
			int rnd = random.nextInt(6);
			rest.append((char)('a' + rnd));
		}
		parts.add(String.format("%s%02d%02d%04d%s%s", partSignature, cnt + 1, cnt + 1, part.length(), part, rest.toString()));
		
		return parts;
	}
	
	/**
	 * Ponovo sklapanje objekta iz vise delova
	 * @param datamatrixParts
	 * @return
	 */
	public static final String restoreFromDatamatrixParts(List<DatamatrixScanInputPart> datamatrixParts) throws ExpeditException
	{
		// Null or empty input returns null rather than throwing.
		if (datamatrixParts == null || datamatrixParts.size() == 0)
		{
			return null;
		}
		
		// step 1.0: check validity
		for (DatamatrixScanInputPart part : datamatrixParts)
		{
			if (!part.isValid())
			{
				throw new ExpeditException("At least one part is invalid.");
			}
		}

		// step 1.1: check consistency
		if (datamatrixParts.size() > 0)
		{
			// The number of parts must equal the total declared by the first part.
			if (datamatrixParts.size() < datamatrixParts.get(0).getTotalCount())
			{
				throw new ExpeditException(String.format("Some parts are missing. Expected %d parts, got %d.", datamatrixParts.get(0).getTotalCount(), datamatrixParts.size()));
			}
			else if (datamatrixParts.size() > datamatrixParts.get(0).getTotalCount())
			{
				throw new ExpeditException("Ambiguous parts are provided (parts from different objects, or same parts are repeated).");
			}
		}
		else
		{
			throw new ExpeditException("Unknown error.");
		}
		// Every part must carry the same cargo id and clock digits as the first, or the parts came
		// from different encodings.
		int cargoID = datamatrixParts.get(0).getCargoID();
		int millis = datamatrixParts.get(0).getMillis();
		for (DatamatrixScanInputPart part : datamatrixParts)
		{
			if (part.getCargoID() != cargoID)
			{
				throw new ExpeditException("Parts do not belong to the same object.");
			}
			if (part.getMillis() != millis)
			{
				throw new ExpeditException("Parts do not belong to the same object.");
			}
		}
		
		// step 1.2: provereno da nema gresaka
		
		// step 2: sort
		// step 2.1: no dublettes check
		List<Integer> ordinals = new ArrayList<Integer>();
		// A repeated ordinal is rejected, so the sort below cannot place the same data twice.
		for (DatamatrixScanInputPart part : datamatrixParts)
		{
			int ordinal = part.getPartOrdinal();
			if (ordinals.contains(ordinal))
			{
				throw new ExpeditException(String.format("Part %d is provided more than once.", ordinal));
			}
			ordinals.add(ordinal);
		}
		
		// step 2.2: sort
		Collections.sort(datamatrixParts, new Comparator<DatamatrixScanInputPart>()
		{
			@Override
			public int compare(DatamatrixScanInputPart arg0, DatamatrixScanInputPart arg1)
			{
				return new Integer(arg0.getPartOrdinal()).compareTo(arg1.getPartOrdinal());
			}
		});
		
		// step 3: merge
		StringBuffer buffer = new StringBuffer();
		for (DatamatrixScanInputPart part : datamatrixParts)
		{
			buffer.append(part.getData());
		}

		return buffer.toString();
	}
}
