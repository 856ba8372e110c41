/*
 * Collects scanned part strings one at a time, keyed by ordinal, and records problems as a message
 * instead of throwing. Callers reset, add each scan, poll isPartsLoadingCompleted, then call
 * process and read getCodeContent or getErrorMessage. Total, cargo id and clock digits come from
 * the latest valid part, and every stored part is checked against them.
 */
package rs.cynelin.expedit.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.i18n.Messages;

public class DatamatrixScanProcessor
{
	private int m_partsTotalCount = 0;
	private int m_cargoID = 0;
	private int m_millis = 0;
	private String m_errorMessage = null;
	private String m_codeContent = null;
	/**
	 * A TreeMap, so iteration and the list built in process follow ordinal order.
	 */
	private final Map<Integer, DatamatrixScanInputPart> m_inputPartsMap = new TreeMap<Integer, DatamatrixScanInputPart>();
	
	/**
	 * m_millis is not cleared here; the next valid part overwrites it.
	 */
	public void reset()
	{
		setCountPartsTotal(0);
		setCargoID(0);
		getInputPartsMap().clear();
		setErrorMessage(null);
		setCodeContent(null);
	}
	
	public void addPart(String encodedDataPart)
	{
		DatamatrixScanInputPart part = new DatamatrixScanInputPart(encodedDataPart);
		if (part.isValid())
		{
			// A re-scanned ordinal replaces the stored part, so duplicates do not raise the loaded
			// count.
			getInputPartsMap().put(part.getPartOrdinal(), part);
			setCountPartsTotal(part.getTotalCount());
			setCargoID(part.getCargoID());
			setMillis(part.getMillis());
			checkConsistency();
		}
		else
		{
			// An invalid scan leaves stored parts untouched. Once set, the error message stays
			// until reset, since later valid parts never clear it.
			setErrorMessage(Messages.DatamatrixScanProcessor_0);
		}
	}
	
	private void checkConsistency()
	{
		for (Integer key : getInputPartsMap().keySet())
		{
			DatamatrixScanInputPart part = getInputPartsMap().get(key);
			// Flags the case where the latest part declares more parts than a stored one, or
			// differs in cargo id or clock digits.
			if (getCountPartsTotal() > part.getTotalCount())
			{
				setErrorMessage(Messages.DatamatrixScanProcessor_1);
				return;
			}
			else if (part.getCargoID() != getCargoID())
			{
				setErrorMessage(Messages.DatamatrixScanProcessor_1);
				return;
			}
			else if (part.getMillis() != getMillis())
			{
				setErrorMessage(Messages.DatamatrixScanProcessor_1);
				return;
			}
		}
	}
	
	public boolean isPartsLoadingCompleted()
	{
		// Right after reset, both counts are 0, so this reports completion before any part is
		// added.
		if (getCountPartsLoaded() == getCountPartsTotal())
		{
			return true;
		}
		return false;
	}
	
	public boolean isPartLoaded(int partOrdinal)
	{
		if (getInputPartsMap().get(partOrdinal) != null)
		{
			return true;
		}
		return false;
	}
	
	private void setErrorMessage(String errorMessage)
	{
		m_errorMessage = errorMessage;
	}
	
	public String getErrorMessage()
	{
		return m_errorMessage;
	}
	
	public boolean isErrorOccured()
	{
		if (getErrorMessage() != null)
		{
			return true;
		}
		return false;
	}
	
	private void setCountPartsTotal(int partsTotalCount)
	{
		m_partsTotalCount = partsTotalCount;
	}
	
	public int getCountPartsTotal()
	{
		return m_partsTotalCount;
	}
	
	public int getCountPartsLoaded()
	{
		return getInputPartsMap().size();
	}

	private Map<Integer, DatamatrixScanInputPart> getInputPartsMap()
	{
		return m_inputPartsMap;
	}

	/**
	 * On success the joined data becomes the code content. On failure the exception message is
	 * recorded and the content keeps its previous value.
	 */
	public void process()
	{
		List<DatamatrixScanInputPart> parts = new ArrayList<DatamatrixScanInputPart>();
		for (Integer key : getInputPartsMap().keySet())
		{
			parts.add(getInputPartsMap().get(key));
		}
		try
		{
			setCodeContent(CifUtils.restoreFromDatamatrixParts(parts));
		}
		catch (ExpeditException e)
		{
			setErrorMessage(e.getMessage());
		}
	}

	public int getCargoID()
	{
		return m_cargoID;
	}

	private void setCargoID(int cargoID)
	{
		this.m_cargoID = cargoID;
	}

	private void setCodeContent(String codeContent)
	{
		m_codeContent = codeContent;
	}

	public String getCodeContent()
	{
		return m_codeContent;
	}

	private void setMillis(int millis)
	{
		m_millis = millis;
	}

	public int getMillis()
	{
		return m_millis;
	}
}
