/*
 * Builds the rows of a CIF export for a B2C partner, one row per parcel, and renders them as
 * separator-delimited text. createEntry maps profile, recipient, shipper, shipment and service
 * data into a map keyed by ECIFSpecification_B2CPartner_V1 constants and adds it to the shared
 * entries list from getEntriesList. getCIF walks that list and writes every column in enum
 * declaration order. When running as a service, createEntry also schedules a background job. For
 * the first parcel the job posts the shipment to a local web service; for each later parcel it
 * calls that service to attach the parcel to the first parcel's tracking code.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.exchange.i18n.Messages;

public class CIFManager_B2C_V1 extends AbstractCIFManager {

	/**
	 * Value written into every yes/no column when its condition holds; a column whose condition
	 * does not hold gets an empty string or no value at all.
	 */
	private static final String _YES = "Da";
	/**
	 * Every job these managers schedule carries this same rule instance, so whatever conflict the
	 * rule declares applies between the master post and the child posts. Static, since createEntry
	 * runs from the super constructor, before instance fields are set.
	 */
	private static final ISchedulingRule JOBS_SCHEDULING_RULE = new JobsMutexSchedulingRule();

	public CIFManager_B2C_V1(EndOfTheDayReport report, CIFManagerDescriptor cifManagerDescriptor) {
		super(report, cifManagerDescriptor);
	}	

	@Override
	public int getCIFVersion() {
		return 1;
	}

	@Override
	protected ECodePage getCodePage() {
		return ECodePage.UTF8;
	}

	@Override
	public String getCIF(ECIFFormat extension, boolean withHeader) {
		StringBuffer buffer = new StringBuffer();
		if (isDemoVersion()) {
			buffer.append(Messages.CIFManager_62);
			return buffer.toString();
		}
		//CIF version
		buffer.append(getCIFVersionFormatted()).append("\r\n");
		final char separator = extension.getSeparator();
		//Header
		if (withHeader) {
			// Header columns follow enum declaration order, the same order the row loop uses, so
			// each header lines up with its values.
			for (ECIFSpecification_B2CPartner_V1 value : ECIFSpecification_B2CPartner_V1.values()) {
				buffer.append(value.getHeader()).append(separator);
			}
			// Drops the trailing separator; with ';' as separator and columns A, B, C the text
			// "A;B;C;" becomes "A;B;C".
			buffer.setLength(buffer.length() - 1);
			buffer.append("\r\n");			
		}
		//Entries
		for (Map<ICIFSpecification,String> entry : getEntriesList()) {
			for (ECIFSpecification_B2CPartner_V1 value : ECIFSpecification_B2CPartner_V1.values()) {
				String string = entry.get(value);
				// A key with no value still emits a separator, so every row has the same column
				// count as the header.
				if (string == null) {
					buffer.append(separator);
				}
				else {
					// Separator characters inside a value are replaced with commas so the value
					// cannot split into extra columns; with ';' as separator, "Main St; 5" is
					// written as "Main St, 5".
					buffer.append(string.replace(separator, ',')).append(separator);
				}
			}
			buffer.setLength(buffer.length() - 1);
			buffer.append("\r\n");			
		}
		return buffer.toString();
	}

	/**
	 * Called once per parcel. It fills one row and, in service mode, schedules one job; the two
	 * collis count parameters are not read here.
	 */
	@Override
	protected final void createEntry(
		final Shipment shipment, String masterTrackingCodeBase, final Packet parcel,
		int numberOfCollisHeader, int numberOfCollisReal)
	{
		//Skip the placeholder tracking code
		if ("0".equals(masterTrackingCodeBase)) {
			// No row is added and no job is scheduled for this parcel.
			return;
		}
		ShipmentService[] _shipmentServices = shipment.getShipmentServicesArray();
		Map<ICIFSpecification,String> entry = new HashMap<>();
		// The map is added before it is filled; the list holds the map itself, so the puts below
		// still appear when getCIF runs later.
		getEntriesList().add(entry);
		final UserProfile profile = getReport().getUserProfile();
		EB2CShipmentType _b2cShipmentType = EB2CShipmentType.getValueOfSafely(shipment.getExShipmentType());
		// Dimensions are reported for every resolved type except STANDARD and SPECIAL; for those
		// two the width, height and depth columns are empty strings.
		final boolean _reportShipmentDimension =
			(EB2CShipmentType.STANDARD != _b2cShipmentType && EB2CShipmentType.SPECIAL != _b2cShipmentType);
		final Customer recipient = shipment.getReceiver();
		final Customer shipper = shipment.getShipper();
		//ORDINAL NUMBER OF THE COLLI
		int _parcelIndex = 0;
		if (parcel != null && shipment.getPacketsArray() != null) {
			for (Packet p : shipment.getPacketsArray()) {
				if (p.getInvalidated()) {
					continue;
				}
				if (p.getGlobalOrdinalNr().equals(parcel.getGlobalOrdinalNr())) {
					break;
				}
				_parcelIndex++;
			}
		}
		final int parcelOrdinal = (_parcelIndex + 1);	//collis order is base 1
		// The record date is the moment this row is built, not a date taken from the shipment.
		entry.put(ECIFSpecification_B2CPartner_V1.RECORD_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(new Date()));
		//Expeditor
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_ID, Integer.toString(profile.getCargoNetID()));
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_NAME, _internalCleanupString(profile.getName()));
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_PIB, _internalCleanupString(profile.getPIB()));
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_ADDRESS, _internalCleanupString(profile.getAddress()));
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_ZIP, profile.getPostalCode());
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_CITY, profile.getCity());
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_PHONE_LANDLINE, formatPhoneNr(profile.getPhoneNr()));
		entry.put(ECIFSpecification_B2CPartner_V1.CLIENT_PHONE_MOBILE, formatPhoneNr(profile.getGsmTel()));
		//Shipment IDs
		entry.put(ECIFSpecification_B2CPartner_V1.PARCELS_TOTAL, Integer.toString(shipment.getNumberOfCollis()));
		entry.put(ECIFSpecification_B2CPartner_V1.PARCEL_ORDINAL_NUMBER, Integer.toString(parcelOrdinal));
		// Both barcode columns receive the same tracking code base.
		entry.put(ECIFSpecification_B2CPartner_V1.PARCEL_BARCODE_NUMBER, parcel.getTrackingCodeBase());
		entry.put(ECIFSpecification_B2CPartner_V1.PARCEL_BARCODE_NUMBER_COMPLETE, parcel.getTrackingCodeBase());
		//Recipient
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_NAME, _internalCleanupString(recipient.getName()));
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_ZIP, recipient.getPostalCode());
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_CITY, recipient.getCity());
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_ADDRESS, _internalCleanupString(recipient.getAddress()));
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_PHONE_LANDLINE, formatPhoneNr(recipient.getPhoneNr()));
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_PHONE_MOBILE, formatPhoneNr(recipient.getGsmTel()));
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_EMAIL, _internalCleanupString(recipient.getEmail()));
		entry.put(ECIFSpecification_B2CPartner_V1.REMARK_ON_DELIVERY, _internalCleanupString(shipment.getDeliveryRemark()));
		entry.put(ECIFSpecification_B2CPartner_V1.RECIPIENT_CONTACT_PERSON, _internalCleanupString(recipient.getContactPerson()));
		//Shipment
		entry.put(ECIFSpecification_B2CPartner_V1.SHIPMENT_TYPE, _b2cShipmentType.getLabel());
		// Stored sizes are divided by 100 and printed with two decimals and a dot in the US
		// locale, so a width of 35 becomes "0.35".
		entry.put(	//dimension width (meters)
			ECIFSpecification_B2CPartner_V1.DIMENSION_WIDTH,
				_reportShipmentDimension ? String.format(Locale.US, "%.2f", (shipment.getExSizeWidth() / 100d)) : "");	//$NON-NLS-1$
		entry.put(	//dimension height (meters)
			ECIFSpecification_B2CPartner_V1.DIMENSION_HEIGHT,
				_reportShipmentDimension ? String.format(Locale.US, "%.2f", (shipment.getExSizeHeight() / 100d)) : "");	//$NON-NLS-1$
		entry.put(	//dimension depth (meters)
			ECIFSpecification_B2CPartner_V1.DIMENSION_DEPTH,
				_reportShipmentDimension ? String.format(Locale.US, "%.2f", (shipment.getExSizeDepth() / 100d)) : "");	//$NON-NLS-1$
		entry.put(ECIFSpecification_B2CPartner_V1.SPECIAL_SHIPMENT_CODE, shipment.getExSpecialShipmentType());
		// Weight uses the US locale too, so 2.5 is written as "2.50".
		entry.put(//	total shipment weight
			ECIFSpecification_B2CPartner_V1.DIMENSION_WEIGHT, String.format(Locale.US, "%.2f", shipment.getTotalWeight()));	//$NON-NLS-1$
		entry.put(ECIFSpecification_B2CPartner_V1.SHIPMENT_DESCRIPTION, _internalCleanupString(shipment.getRemark()));
		entry.put(ECIFSpecification_B2CPartner_V1.REFERENCE_NUMBER_1, _internalCleanupString(shipment.getReference1()));
		entry.put(ECIFSpecification_B2CPartner_V1.REFERENCE_NUMBER_2, _internalCleanupString(shipment.getReference2()));
		entry.put(ECIFSpecification_B2CPartner_V1.SHIPPING_LIST_NUMBER, _internalCleanupString(shipment.getExShippingAccountNr()));
		entry.put(ECIFSpecification_B2CPartner_V1.ATTACHMENT_URL, shipment.getExAttachedFileID());
		entry.put(ECIFSpecification_B2CPartner_V1.ATTACHMENT_URL_02, shipment.getExAttachedFileID02());
		entry.put(ECIFSpecification_B2CPartner_V1.ATTACHMENT_URL_03, shipment.getExAttachedFileID03());
		// Always written here, and written again with the same value when the
		// EX_CONNECTED_SHIPMENT service is present.
		entry.put(ECIFSpecification_B2CPartner_V1.CONNECTED_SHIPMENT_REMARK, shipment.getExConnectedShipmentNotice());
		// Every new row starts with this fixed tracking status text.
		entry.put(ECIFSpecification_B2CPartner_V1.SHIPMENT_TT_STATUS, "Kreirano");	//$NON-NLS-1$
		//shipping price
		if (parcelOrdinal == 1) {
			entry.put(ECIFSpecification_B2CPartner_V1.SHIPPING_CHARGE_AMOUNT,
					String.format(Locale.GERMANY, "%.2f", shipment.getExShippingPrice()));	//$NON-NLS-1$
		}
		else {
			entry.put(ECIFSpecification_B2CPartner_V1.SHIPPING_CHARGE_AMOUNT,
					String.format(Locale.GERMANY, "%.2f", 0d));	//$NON-NLS-1$
		}
		//Additional service (shipping)
		if (shipment.getCashOnDeliveryValue() > 0d) {
			entry.put(ECIFSpecification_B2CPartner_V1.COD_YN, _YES);
			entry.put(ECIFSpecification_B2CPartner_V1.COD_VALUE,
				String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue()));	//$NON-NLS-1$
		}
		else {
			entry.put(ECIFSpecification_B2CPartner_V1.COD_YN, "");
			entry.put(ECIFSpecification_B2CPartner_V1.COD_VALUE, "");
		}
		// Same rule as cash on delivery: insurance is flagged only for a value above zero.
		if (shipment.getInsuranceValue() > 0d) {
			entry.put(ECIFSpecification_B2CPartner_V1.ADDITIONAL_INSURANCE_YN, _YES);
			entry.put(ECIFSpecification_B2CPartner_V1.ADDITIONAL_INSURANCE_VALUE,
				String.format(Locale.US, "%.2f", shipment.getInsuranceValue()));	//$NON-NLS-1$
		}
		else {
			entry.put(ECIFSpecification_B2CPartner_V1.ADDITIONAL_INSURANCE_YN, "");
			entry.put(ECIFSpecification_B2CPartner_V1.ADDITIONAL_INSURANCE_VALUE, "");
		}
		//service options
		for (ShipmentService service : _shipmentServices) {
			EServiceCode _service = EServiceCode.getValueOfSafely(service.getServiceCode());
			switch (_service) {
				case PAYMENT_BY_SENDER:
				case PAYMENT_BY_RECEIVER: {
					entry.put(ECIFSpecification_B2CPartner_V1.PAYMENT_CODE, _service.getShortServiceCode());
					break;
				}
				case STANDARD:
				case UNTIL_2100:
				case UNTIL_1300: {
					entry.put(ECIFSpecification_B2CPartner_V1.DELIVERY_OPTION_CODE, _service.getShortServiceCode());
					break;
				}
				// Shipper columns are filled only for pickup orders; without this service they
				// stay absent and print as empty columns.
				case PICKUP_ORDER: {
					entry.put(ECIFSpecification_B2CPartner_V1.PICKUP_REMOTE_YN, _YES);
					//Shipper
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_NAME, _internalCleanupString(shipper.getName()));
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_ZIP, shipper.getPostalCode());
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_CITY, shipper.getCity());
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_ADDRESS, _internalCleanupString(shipper.getAddress()));
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_PHONE_LANDLINE, formatPhoneNr(shipper.getPhoneNr()));
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_PHONE_MOBILE, formatPhoneNr(shipper.getGsmTel()));
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_EMAIL, _internalCleanupString(shipper.getEmail()));
					entry.put(ECIFSpecification_B2CPartner_V1.REMARK_ON_PICKUP, _internalCleanupString(shipment.getPickupRemark()));
					entry.put(ECIFSpecification_B2CPartner_V1.SHIPPER_CONTACT_PERSON, _internalCleanupString(shipper.getContactPerson()));
					break;
				}
				case EX_DEFINED_DELIVERY_DATETIME: {
					entry.put(ECIFSpecification_B2CPartner_V1.DELIVERY_OPTION_CODE, _service.getShortServiceCode());
					// Date and time both come from the shipment's shipping date-time, split into
					// the internal date and time formats.
					entry.put(ECIFSpecification_B2CPartner_V1.DELIVERY_DD_DATE,
						DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getExShippingDateTime().getTime()));
					entry.put(ECIFSpecification_B2CPartner_V1.DELIVERY_DD_TIME,
						DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getExShippingDateTime().getTime()));
					break;
				}
				case DELIVERY_ON_SATURDAY: {
					entry.put(ECIFSpecification_B2CPartner_V1.DELIVERY_ON_SATURDAY_YN, _YES);
					break;
				}
				case DOCUMENT_COLLECTION: {
					entry.put(ECIFSpecification_B2CPartner_V1.DOCUMENT_RETURN_YN, _YES);
					break;
				}
				case EX_CONNECTED_SHIPMENT: {
					entry.put(ECIFSpecification_B2CPartner_V1.CONNECTED_SHIPMENT_YN, _YES);
					entry.put(ECIFSpecification_B2CPartner_V1.CONNECTED_SHIPMENT_REMARK, shipment.getExConnectedShipmentNotice());
					break;
				}
				case EX_SEPARATE_SHIPMENT: {
					entry.put(ECIFSpecification_B2CPartner_V1.SEPARATED_SHIPMENT_YN, _YES);
					break;
				}
				// Any other service code adds no column.
				default : {
					break;
				}
			}
		}
		// The web-service calls are made only when this is not a standalone tool call and the
		// application runs as a service.
		if (!AppConfiguration.STANDALONE_TOOL_CALL && AppUtils.isService()) {
			// The anonymous job captures the final locals (profile, recipient, shipper, parcel,
			// parcelOrdinal). Its run method executes later on a job thread, after createEntry has
			// returned.
			Job job = new Job("") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// The first parcel registers the whole shipment under its own tracking
						// code; every other parcel is sent as a child of that code.
						if (parcelOrdinal == 1) {
							// Master shipment
							String urlString = String.format("%s/%s",	//$NON-NLS-1$
								"http://localhost:8084/b2c/websvclocal/setShipment",
								parcel.getTrackingCodeBase());	//$NON-NLS-1$
							// Builds a form body of URL-encoded key=value pairs joined by '&'. The
							// trailing '&' is removed after the last pair.
							final StringBuffer params = new StringBuffer();
							params.append("expUUID=").append(encodeParam(profile.getUniqueServerUID())).append('&');	//$NON-NLS-1$
							params.append("rcptName=").append(encodeParam(recipient.getName())).append('&');	//$NON-NLS-1$
							params.append("rcptAddress=").append(encodeParam(recipient.getAddress())).append('&');	//$NON-NLS-1$
							params.append("rcptCity=").append(encodeParam(recipient.getCity())).append('&');	//$NON-NLS-1$
							params.append("rcptPostalCode=").append(encodeParam(recipient.getPostalCode())).append('&');	//$NON-NLS-1$
							params.append("rcptPhoneLandline=").append(encodeParam(recipient.getPhoneNr())).append('&');	//$NON-NLS-1$
							params.append("rcptPhoneMobile=").append(encodeParam(recipient.getGsmTel())).append('&');	//$NON-NLS-1$
							params.append("sndrName=").append(encodeParam(shipper.getName())).append('&');	//$NON-NLS-1$
							params.append("sndrAddress=").append(encodeParam(shipper.getAddress())).append('&');	//$NON-NLS-1$
							params.append("sndrCity=").append(encodeParam(shipper.getCity())).append('&');	//$NON-NLS-1$
							params.append("sndrPostalCode=").append(encodeParam(shipper.getPostalCode())).append('&');	//$NON-NLS-1$
							params.append("sndrPhoneLandline=").append(encodeParam(shipper.getPhoneNr())).append('&');	//$NON-NLS-1$
							params.append("sndrPhoneMobile=").append(encodeParam(shipper.getGsmTel())).append('&');	//$NON-NLS-1$
							params.setLength(params.length() - 1);
							URL url = new URL(urlString);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							try {
								// The proxy is switched off again in the outer finally, whether or
								// not the request succeeded.
								ProxySettings.getInstance().enableProxy(connection);
								connection.setRequestMethod("POST");	//$NON-NLS-1$
								connection.setDoOutput(true);
								OutputStream os = connection.getOutputStream();
								try {
									// The body is sent as UTF-8 bytes, matching the UTF-8 used by
									// encodeParam.
									os.write(params.toString().getBytes(ECodePage.UTF8.getCharset()));
									os.flush();
								}
								finally {
									os.close();
								}

								int responseCode = connection.getResponseCode();

								// With status 200 the response body is read to the end and the
								// reader is closed; any other status is logged as a warning with
								// the URL.
								if (responseCode == HttpURLConnection.HTTP_OK) { // 200
									BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
									try {
										StringBuffer sb = new StringBuffer();
										String line;
										while ((line = in.readLine()) != null) {
											sb.append(line);
										}
									}
									finally {
										in.close();
									}
								}
								else {
									AppUtils.getLogger().logWarning(
											String.format("[UUTL001] Server returned response code %d for URL: %s",	//$NON-NLS-1$
													responseCode, urlString), true);
								}
							}
							finally {
								// The connection is released even if writing or reading throws.
								connection.disconnect();
							}
						}
						else {
							// Child shipment
							String parentTrackingCodeBase = null;
							if (parcel != null && shipment.getPacketsArray() != null) {
								for (Packet p : shipment.getPacketsArray()) {
									if (!p.getInvalidated()) {
										parentTrackingCodeBase = p.getTrackingCodeBase();
										break;
									}
								}
							}
							// If no valid packet exists, nothing is sent for this child parcel.
							if (parentTrackingCodeBase != null) {
								String urlString = String.format(
										"%s/%s/%s",	//$NON-NLS-1$
										"http://localhost:8084/b2c/websvclocal/addParcel",
										parentTrackingCodeBase,
										parcel.getTrackingCodeBase());
								// Short pause before adding the parcel
								Thread.sleep(500);
								// Sends a GET request to the child URL using UTF-8.
								URLUtils.readURLtoString(urlString, null, "GET", ECodePage.UTF8.getCharset());	//$NON-NLS-1$
							}
						}
					}
					catch (Exception ex) {
						AppUtils.getLogger()
						.logError("[CMB2C001] " + ex.getMessage(), true);	//$NON-NLS-1$
					}
					finally {
						ProxySettings.getInstance().disableProxy();
					}
					return Status.OK_STATUS;
				}
			};
			// The shared rule is set before scheduling so it applies to this job from its first
			// run.
			job.setRule(JOBS_SCHEDULING_RULE);
			job.setPriority(Job.SHORT);
			// schedule returns at once. createEntry does not wait for the request, so the row in
			// the export does not depend on the network call's outcome.
			job.schedule();
		}
	}

	// URL-encodes a form parameter value
	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");	//$NON-NLS-1$
	}

}
