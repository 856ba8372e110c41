/*
 * Describes where a box service location list comes from: its destination country, service code,
 * source format, URL and code page.
 */
package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public interface IBoxServiceSourceDescriptor {

	public ECountryCode getDestinationCountryCode();
	public EServiceCode getServiceCode();
	public EBoxServicesSourceFormat getBoxServicesSourceFormat();
	public String getUrl();
	public ECodePage getCodePage();
	
}
