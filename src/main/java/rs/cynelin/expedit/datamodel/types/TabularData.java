/*
 * Collects a table as header names and rows of string cells, and renders it as an HTML table or as
 * separated text. Cells always go into the last row, so a caller adds a row and then its cells. A
 * positive truncatedAt only marks the table as cut, and rendering ignores it.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.List;

public class TabularData {

	private final List<String> m_headers 	= new ArrayList<String>();
	private final List<List<String>> m_rows = new ArrayList<List<String>>();
	private int m_truncatedAt				= 0;
	
	public void addRow() {
		getRows().add(new ArrayList<String>());
	}
	
	public void addHeader(final String header) {
		getHeaders().add(header);
	}
	
	/**
	 * Creates the first row when none exists, so cells can be added without calling addRow first.
	 */
	public void addCell(final String cell) {
		
		if ( getRows().size() == 0 ) {
			addRow();
		}
		
		getRows().get(getRows().size() - 1).add(cell);
	}
	
	/**
	 * Coordinates out of range return null rather than throwing, and rows may have different
	 * lengths.
	 */
	public String getCell(final int row, final int col) {
		
		if ( row < 0 || row >= getRows().size() ) {
			return null;
		}
		
		if ( col < 0 || col >= getRows().get(row).size() ) {
			return null;
		}
		
		return getRows().get(row).get(col);
	}

	public List<String> getHeaders() {
		return m_headers;
	}

	public List<List<String>> getRows() {
		return m_rows;
	}
	
	public void setTruncatedAt(final int truncatedAt) {
		m_truncatedAt = truncatedAt;
	}
	
	public int getTruncatedAt() {
		return m_truncatedAt;
	}
	
	public boolean isTruncated() {
		
		if ( m_truncatedAt > 0 ) {
			return true;
		}
		
		return false;
	}
	
	public String asHTMLTable(final int repeatHeaderAtEveryNNLines, final boolean insertLineBreaks) {
		
		// Values 0 and 1 turn repetition off. With 2 and five rows, the output is header, r1, r2,
		// header, r3, r4, header, r5. When the row count is a multiple of the value, a header also
		// closes the table.
		final boolean repeatHeader 			= repeatHeaderAtEveryNNLines > 1;
		int rowCnt							= 0;
		final StringBuffer hb				= new StringBuffer();
		final StringBuffer cb				= new StringBuffer();
		
		hb.append("<tr>");
		for (final String cell : getHeaders() ) {
			hb.append("<th>").append(cell).append("</th>");
		}
		hb.append("</tr>");
		
		cb.append("<table>");
		if ( insertLineBreaks ) {
			cb.append('\n');
		}
		cb.append(hb.toString());
		if ( insertLineBreaks ) {
			cb.append('\n');
		}
		for(final List<String> cells : getRows() ) {
			
			cb.append("<tr>");
			for(final String cell : cells ) {
				cb.append("<td>").append(cell).append("</td>");
			}
			cb.append("</tr>");
			if ( insertLineBreaks ) {
				cb.append('\n');
			}
			
			if ( repeatHeader ) {
				
				if ( ++rowCnt >= repeatHeaderAtEveryNNLines ) {
					cb.append(hb.toString());
					if ( insertLineBreaks ) {
						cb.append('\n');
					}
					rowCnt = 0;
				}
			}
		}
		cb.append("</table>");
		
		return cb.toString();
	}
	
	public String asCSV(final boolean withHeaders, final char separator) {
		
		final StringBuffer sb	= new StringBuffer();
		
		if ( withHeaders ) {
			
			for(final String cell : getHeaders() ) {
				sb.append(cell).append(separator);
			}
			if ( !getHeaders().isEmpty() ) {
				// Drops the trailing separator, so headers A and B with ';' give "A;B\n". An empty
				// row still yields a blank line.
				sb.setLength(sb.length() - 1);
			}
			sb.append('\n');
		}
		
		for(final List<String> cells : getRows() ) {
			
			for(final String cell : cells ) {
				sb.append(cell).append(separator);
			}
			if ( !cells.isEmpty() ) {
				sb.setLength(sb.length() - 1);
			}
			sb.append('\n');
		}
		
		return sb.toString();
	}

}
