/*
 * Parses one scanned datamatrix string, in the layout written by CifUtils.produceDatamatrixParts,
 * during construction. It exposes the header fields and data only through getters. Parsing
 * failures set valid to false instead of throwing; fields not reached keep -1 or null.
 */
package rs.cynelin.expedit.common.utils;

public class DatamatrixScanInputPart
{
	private boolean m_hasSignature = false;
	private boolean m_valid = false;
	private int m_cargoID = -1;
	private int m_millis = -1;
	private int m_totalCount = -1;
	private int m_partOrdinal = -1;
	private int m_dataLength = -1;
	private String m_data = null;

	public DatamatrixScanInputPart(String part)
	{
		parse(part);
	}
	
	private void parse(String part)
	{
		if (part == null || part.trim().length() == 0)
		{
			setValid(false);
			return;
		}
		// Without the "acp" signature, the count field starts at position 0 and the cargo id and
		// clock digits stay -1.
		if (part.startsWith(CifUtils.PART_PREAMBULA))
		{
			setHasSignature(true);
		}
		else 
		{
			setHasSignature(false);
		}
		try
		{
			if (hasSignature())
			{
				// Positions 3–9 hold the six cargo digits and 9–13 the four clock digits, matching
				// "%06d%04d". These are stored even if a later step fails.
				String cargo = part.substring(3,9);
				String millis = part.substring(9,13);
				setCargoID(Integer.parseInt(cargo));
				setMillis(Integer.parseInt(millis));
			}
			int signatureEndPos = hasSignature() ? 13 :0;
			String totalCount = part.substring(signatureEndPos,signatureEndPos+2);
			String partOrdinal = part.substring(signatureEndPos+2,signatureEndPos+4);
			String dataLenth = part.substring(signatureEndPos+4,signatureEndPos+8);
			int dataLenthValue = Integer.parseInt(dataLenth);
			// Text beyond the declared length, such as padding, is ignored. A string too short for
			// it throws IndexOutOfBoundsException, which is caught below as invalid.
			String data = part.substring(signatureEndPos+8,signatureEndPos+8+dataLenthValue);
			if (data.length() != dataLenthValue)
			{
				setValid(false);
			}
			else 
			{
				// Count, ordinal and data are stored only when every field parsed.
				setTotalCount(Integer.parseInt(totalCount));
				setPartOrdinal(Integer.parseInt(partOrdinal));
				setDataLength(dataLenthValue);
				setData(data);
				setValid(true);
			}
		}
		catch (NumberFormatException ex)
		{
			setValid(false);
		}
		catch (IndexOutOfBoundsException ex)
		{
			setValid(false);
		}
	}
	
	private void setHasSignature(boolean hasSignature)
	{
		m_hasSignature = hasSignature;
	}
	
	public boolean hasSignature()
	{
		return m_hasSignature;
	}
	
	private void setValid(boolean valid)
	{
		m_valid = valid;
	}
	
	public boolean isValid()
	{
		return m_valid;
	}
	
	private void setCargoID(int cargoID)
	{
		m_cargoID = cargoID;
	}
	
	public int getCargoID()
	{
		return m_cargoID;
	}
	
	private void setMillis(int millis)
	{
		m_millis = millis;
	}
	
	public int getMillis()
	{
		return m_millis;
	}
	
	private void setTotalCount(int totalCount)
	{
		m_totalCount = totalCount;
	}
	
	public int getTotalCount()
	{
		return m_totalCount;
	}
	
	private void setPartOrdinal(int partOrdinal)
	{
		m_partOrdinal = partOrdinal;
	}
	
	public int getPartOrdinal()
	{
		return m_partOrdinal;
	}
	
	private void setDataLength(int dataLength)
	{
		m_dataLength = dataLength;
	}
	
	public int getDataLength()
	{
		return m_dataLength;
	}
	
	private void setData(String data)
	{
		m_data = data;
	}
	
	public String getData()
	{
		return m_data;
	}
}
