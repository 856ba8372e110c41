-- Database tables (Derby). Java creates the schema EXPEDIT and sets it before this script runs.
-- Statements end with ; and -- starts a comment up to the end of the line (see SQLUtils.readSqlFile).

-- Administrator events log.
CREATE TABLE AdminLog (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	logLevel INTEGER,
	logStamp TIMESTAMP,
	description VARCHAR(4000)
);

-- Reference 1 counter per user (UUID = user uniqueServerUID).
CREATE TABLE AutoIncrement_Ref1 (
	UUID VARCHAR(255),
	SSID BIGINT DEFAULT 0,
	number BIGINT,
	confirmed BOOLEAN,
	tstamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Global billing options per user group (server); rows come from init.sql.
CREATE TABLE BillingOption (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	code VARCHAR(255),
	ordinalNr INTEGER,
	enabled BOOLEAN,
	selectedByDefault BOOLEAN,
	disablesServices VARCHAR(4000),
	userGroup_name VARCHAR(255)
);

-- Address book.
CREATE TABLE Customer (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	cargoNetID INTEGER,
	name VARCHAR(255),
	displayName VARCHAR(255),
	PIB VARCHAR(255),
	companyNumber VARCHAR(255),
	contactPerson VARCHAR(255),
	address VARCHAR(255),
	postalCode VARCHAR(255),
	postalCodeSuffix VARCHAR(255),
	city VARCHAR(255),
	countryCode VARCHAR(255),
	phone VARCHAR(255),
	phone2 VARCHAR(255),
	faxNr VARCHAR(255),
	gsmTel VARCHAR(255),
	email VARCHAR(255),
	email2 VARCHAR(255),
	notificationType VARCHAR(255),
	cashOnDeliveryOnly BOOLEAN,
	bankAccoutID VARCHAR(255),
	receiverServices VARCHAR(4000),
	description VARCHAR(4000)
);

-- Delivery weekdays per postal code, loaded from deliveryDaysByZIP.unl.
CREATE TABLE DeliveryDays (
	zip_code VARCHAR(255),
	mon BOOLEAN,
	tue BOOLEAN,
	wed BOOLEAN,
	thu BOOLEAN,
	fri BOOLEAN,
	sat BOOLEAN
);

-- Queue of end-of-day reports for integration (server).
CREATE TABLE EobdIntegrationTracking (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userUniqueServerUID VARCHAR(255),
	userCargoNetID INTEGER,
	userName VARCHAR(255),
	billingCenter INTEGER,
	serviceCenter INTEGER,
	cifVersion INTEGER,
	numberOfShipments INTEGER,
	numberOfParcelsValid INTEGER,
	integratorGroupID VARCHAR(255),
	integratorGroupDisplayName VARCHAR(255),
	integratorGroupFieldName VARCHAR(255),
	integratorGroupProcessingTime VARCHAR(255),
	eobdDeliveryTimestamp TIMESTAMP,
	eobdQueuedTimestamp TIMESTAMP,
	eobdQueuedFileName VARCHAR(4000),
	eobdProcessedFileName VARCHAR(4000),
	processed BOOLEAN,
	processedStatus INTEGER
);

-- End-of-day reports.
CREATE TABLE EOBDReport (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	uniqueServerUID VARCHAR(255),
	multiReport BOOLEAN,
	multiReportCriteria VARCHAR(255),
	printTimestamp TIMESTAMP,
	deliveryTimestamp TIMESTAMP,
	deliveredToServer BOOLEAN,
	serverConfirmed BOOLEAN,
	numberOfShipments INTEGER,
	numberOfParcelsValid INTEGER,
	numberOfParcelsInvalidated INTEGER,
	totalPalettesEuro INTEGER,
	totalPalettesCommon INTEGER,
	totalPalettesThermo INTEGER,
	xmlContent CLOB,
	invalidated BOOLEAN DEFAULT false NOT NULL
);

-- Events log.
CREATE TABLE EventsLog (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	logLevel INTEGER,
	logStamp TIMESTAMP,
	description VARCHAR(4000)
);

-- Import profiles.
CREATE TABLE ImportDataProfile (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	profileType VARCHAR(255),
	name VARCHAR(255),
	codePage VARCHAR(255),
	separatorChar INTEGER,
	firstRowIsHeader BOOLEAN,
	isDefault BOOLEAN
);

-- Field mappings of an import profile.
CREATE TABLE ImportDataProfileConnection (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	importDataProfile_UID INTEGER,
	externalFieldTitle VARCHAR(255),
	externalFieldID VARCHAR(255),
	expeditFieldID VARCHAR(255),
	virtualColumn BOOLEAN,
	virtualColumnValue VARCHAR(255),
	ordinalNr INTEGER
);

-- Export centre per destination country, loaded from lanx_1.unl.
CREATE TABLE InternationalRoute (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	valid_from TIMESTAMP,
	valid_to TIMESTAMP,
	destinationCountryCode INTEGER,
	destinationCenter INTEGER,
	destinationTour INTEGER DEFAULT 0
);

-- Local services per postal code, loaded from svcz_1.unl.
CREATE TABLE LocalServices (
	country_pfx VARCHAR(255),
	zip_code VARCHAR(255),
	synonym VARCHAR(255),
	valid_from TIMESTAMP,
	valid_to TIMESTAMP,
	services VARCHAR(255) NOT NULL
);

-- Merchandise types.
CREATE TABLE MerchandiseType (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	name VARCHAR(255),
	isDefaultOption BOOLEAN,
	description VARCHAR(4000)
);

-- Change stamp read in network mode; the row comes from init.sql.
CREATE TABLE NetTimeStamp (
	ID INTEGER NOT NULL PRIMARY KEY,
	LASTCHANGE TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- LAN peers.
CREATE TABLE NetworkPeersLAN (
	UUID VARCHAR(255),
	macAddress VARCHAR(255),
	ipAddress VARCHAR(255),
	lastSeen TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Parcels of a shipment.
CREATE TABLE Packet (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	shipment_UID INTEGER,
	ordinalNr INTEGER,
	trackingSerie_UID INTEGER,
	globalOrdinalNr VARCHAR(255),
	trackingCodeBase VARCHAR(255),
	trackingCodeComplete VARCHAR(255),
	trackingMultifunctionalCode VARCHAR(255),
	printTimestamp TIMESTAMP,
	reference1 VARCHAR(255) DEFAULT '' NOT NULL,
	reference2 VARCHAR(255) DEFAULT '' NOT NULL,
	reference3 VARCHAR(255) DEFAULT '' NOT NULL,
	invalidated BOOLEAN DEFAULT false NOT NULL,
	weight DOUBLE DEFAULT 0,
	tt_StatusCode VARCHAR(255),
	tt_StatusDescription VARCHAR(4000),
	tt_DelyDate TIMESTAMP
);

-- Billing options per cargoNet ID.
CREATE TABLE PerCIDBillingOption (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	cargoID INTEGER,
	userGroup_name VARCHAR(255),
	code VARCHAR(255),
	enabled BOOLEAN,
	selectedByDefault BOOLEAN,
	disablesServices VARCHAR(4000)
);

-- Services per cargoNet ID.
CREATE TABLE PerCIDUserService (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	cargoID INTEGER,
	userGroup_name VARCHAR(255),
	mandat_name VARCHAR(255),
	code VARCHAR(255),
	enabled BOOLEAN
);

-- Billing options per user.
CREATE TABLE PerUserBillingOption (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	code VARCHAR(255),
	ordinalNr INTEGER,
	enabled BOOLEAN,
	selectedByDefault BOOLEAN,
	disablesServices VARCHAR(4000)
);

-- Services per user.
CREATE TABLE PerUserService (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	code VARCHAR(255),
	enabled BOOLEAN,
	visible BOOLEAN,
	ordinalNr INTEGER,
	printOrdinalNr INTEGER,
	selectableByUser BOOLEAN,
	selectedByDefault BOOLEAN,
	disablesServices VARCHAR(4000),
	serviceGroup_name VARCHAR(255),
	sinceVersion VARCHAR(255)
);

-- Postal codes, loaded from plzr_1.unl.
CREATE TABLE PostalCode (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	country_pfx VARCHAR(255),
	zip_code VARCHAR(255),
	synonym VARCHAR(255),
	service INTEGER,
	valid_from TIMESTAMP,
	valid_to TIMESTAMP,
	delivery_center VARCHAR(6),
	route_number INTEGER,
	pickup_deadline TIME NOT NULL,
	city VARCHAR(255),
	zone_ba INTEGER DEFAULT 0
);

-- Resellers and their customers.
CREATE TABLE Rel_ResellerToCustomer (
	resellerUUID VARCHAR(255),
	customerUUID VARCHAR(255),
	reasonID INTEGER DEFAULT 0,
	createTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Reseller profiles.
CREATE TABLE ResellerProfile (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	uniqueServerUID VARCHAR(255),
	blocked BOOLEAN,
	invalidated BOOLEAN,
	resellerID VARCHAR(255),
	customID VARCHAR(255),
	groupName VARCHAR(255),
	regionName VARCHAR(255),
	username VARCHAR(255),
	password VARCHAR(255),
	billingCenter INTEGER,
	serviceCenter INTEGER,
	firstName VARCHAR(255),
	lastName VARCHAR(255),
	address VARCHAR(255),
	addressHouseNr VARCHAR(255),
	postalCode VARCHAR(255),
	city VARCHAR(255),
	countryCode VARCHAR(255),
	phone VARCHAR(255),
	faxNr VARCHAR(255),
	gsmTel VARCHAR(255),
	email VARCHAR(255),
	email2 VARCHAR(255),
	bankAccoutID VARCHAR(255),
	description VARCHAR(4000),
	createTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
	lastEditTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- Return parcels of a shipment.
CREATE TABLE RetoureParcel (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	shipment_UID INTEGER,
	ordinalNr INTEGER,
	trackingSerie_UID INTEGER,
	globalOrdinalNr VARCHAR(255),
	trackingCodeBase VARCHAR(255),
	trackingCodeComplete VARCHAR(255),
	trackingMultifunctionalCode VARCHAR(255),
	printTimestamp TIMESTAMP,
	reference1 VARCHAR(255) DEFAULT '' NOT NULL,
	reference2 VARCHAR(255) DEFAULT '' NOT NULL,
	reference3 VARCHAR(255) DEFAULT '' NOT NULL,
	invalidated BOOLEAN DEFAULT false NOT NULL,
	weight DOUBLE DEFAULT 0,
	tt_StatusCode VARCHAR(255),
	tt_StatusDescription VARCHAR(4000),
	tt_DelyDate TIMESTAMP
);

-- Return recipients.
CREATE TABLE RetoureRecipient (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	name VARCHAR(255),
	contactPerson VARCHAR(255),
	address VARCHAR(255),
	postalCode VARCHAR(255),
	city VARCHAR(255),
	countryCode VARCHAR(255),
	phone VARCHAR(255),
	gsmTel VARCHAR(255),
	email VARCHAR(255)
);

-- Sender contacts.
CREATE TABLE SenderContact (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	userProfile_UID INTEGER,
	name VARCHAR(255),
	isDefaultOption BOOLEAN
);

-- Table of the mailer configuration handler (the profile itself is kept in SysVars).
CREATE TABLE ServerConfiguration (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY
);

-- Global service catalogue per user group, mandate and service group (server); rows come from init.sql.
CREATE TABLE Service (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	code VARCHAR(255),
	enabled BOOLEAN,
	visible BOOLEAN,
	ordinalNr INTEGER,
	printOrdinalNr INTEGER,
	selectableByUser BOOLEAN,
	selectedByDefault BOOLEAN,
	disablesServices VARCHAR(4000),
	sinceVersion VARCHAR(255),
	userGroup_name VARCHAR(255),
	serviceGroup_name VARCHAR(255),
	mandat_name VARCHAR(255)
);

-- Service groups; rows come from init.sql.
CREATE TABLE ServiceGroup (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	name VARCHAR(255),
	ordinalNr INTEGER,
	multipleSelect BOOLEAN
);

-- Shipments.
CREATE TABLE Shipment (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	EOBD_UID INTEGER DEFAULT 0 NOT NULL,
	active BOOLEAN,
	billBaseType VARCHAR(255),
	billBaseValue DOUBLE,
	cargo VARCHAR(255),
	cashOnDeliveryCurrency INTEGER,
	cashOnDeliveryPaymentOption INTEGER,
	cashOnDeliveryValue DOUBLE,
	codRequired BOOLEAN,
	codReturnBankAccount VARCHAR(255),
	codReturnBankCode VARCHAR(255),
	consigneeBankAccoutID VARCHAR(255),
	consigneeCargoNetID INTEGER,
	consigneeCity VARCHAR(255),
	consigneeContactPerson VARCHAR(255),
	consigneeCountryCode VARCHAR(255),
	consigneeFax VARCHAR(255),
	consigneeName VARCHAR(255),
	consigneeNotificationEmail VARCHAR(255),
	consigneeNotificationGSM VARCHAR(255),
	consigneeNotificationType VARCHAR(255),
	consigneePLZ VARCHAR(255),
	consigneePLZSuffix VARCHAR(255),
	consigneeStreet VARCHAR(255),
	consigneeTel VARCHAR(255),
	crcMasterCargoID BIGINT,
	createTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
	customRouteCenterCode VARCHAR(255),
	customRouteCenterNr INTEGER,
	customRouteGeoLat DOUBLE,
	customRouteGeoLon DOUBLE,
	customRouteNr INTEGER DEFAULT 0 NOT NULL,
	customRouteSourceNr INTEGER,
	deliveryRemark VARCHAR(255),
	dropBoxType INTEGER,
	ex_attachedFileID VARCHAR(255),
	ex_attachedFileID02 VARCHAR(255),
	ex_attachedFileID03 VARCHAR(255),
	ex_connectedShipmentNotice VARCHAR(255),
	ex_shipmentType VARCHAR(255),
	ex_shippingAccountNr VARCHAR(255),
	ex_shippingDateTime TIMESTAMP,
	ex_shippingPrice DOUBLE,
	ex_sizeDepth INTEGER,
	ex_sizeHeight INTEGER,
	ex_sizeWidth INTEGER,
	ex_specialShipmentType VARCHAR(255),
	expressDocumentBAFormat VARCHAR(255),
	forcedSenderDataSet BOOLEAN,
	importMethod INTEGER,
	imported BOOLEAN,
	insuranceValue DOUBLE,
	internationalReference VARCHAR(255),
	invalidated BOOLEAN,
	lastEditTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
	letter BOOLEAN,
	mergedMaster BOOLEAN,
	mergedSlave BOOLEAN,
	numberOfCollis INTEGER,
	numberOfCollisRetoure INTEGER,
	palletsCommon INTEGER,
	palletsEuro INTEGER,
	palletsThermo INTEGER,
	personalDeliveryName VARCHAR(255),
	pickupOrderLatestTimestamp TIMESTAMP,
	pickupOrderTimestamp TIMESTAMP,
	pickupRemark VARCHAR(255),
	printed BOOLEAN,
	reference1 VARCHAR(255),
	reference1Cache VARCHAR(32672),
	reference2 VARCHAR(255),
	reference2Cache VARCHAR(32672),
	reference3 VARCHAR(255),
	reference3Cache VARCHAR(32672),
	remark VARCHAR(255),
	retoureRecipientCity VARCHAR(255),
	retoureRecipientContactPerson VARCHAR(255),
	retoureRecipientCountryCode VARCHAR(255),
	retoureRecipientEmail VARCHAR(255),
	retoureRecipientMobile VARCHAR(255),
	retoureRecipientMode VARCHAR(255),
	retoureRecipientName VARCHAR(255),
	retoureRecipientPLZ VARCHAR(255),
	retoureRecipientStreet VARCHAR(255),
	retoureRecipientTel VARCHAR(255),
	sealExternalBarcode VARCHAR(255),
	sealMaster BOOLEAN,
	sealed BOOLEAN,
	senderNotificationEmail VARCHAR(255),
	senderNotificationGSM VARCHAR(255),
	shipperBankAccoutID VARCHAR(255),
	shipperCargoNetID INTEGER,
	shipperCity VARCHAR(255),
	shipperContactPerson VARCHAR(255),
	shipperCountryCode VARCHAR(255),
	shipperDisplayName VARCHAR(255),
	shipperFax VARCHAR(255),
	shipperName VARCHAR(255),
	shipperNotificationEmail VARCHAR(255),
	shipperNotificationGSM VARCHAR(255),
	shipperNotificationType VARCHAR(255),
	shipperPLZ VARCHAR(255),
	shipperPLZSuffix VARCHAR(255),
	shipperStreet VARCHAR(255),
	shipperTel VARCHAR(255),
	totalWeight DOUBLE,
	tt_DelyDate TIMESTAMP,
	tt_LastCheck TIMESTAMP,
	tt_RecipientName VARCHAR(255),
	tt_StatusCode VARCHAR(255),
	tt_StatusDescription VARCHAR(4000),
	tt_Weight DOUBLE,
	vehicleUID INTEGER,
	wineBoxType INTEGER,
	userProfile_UID INTEGER
);

-- Services of a shipment's return parcels.
CREATE TABLE ShipmentRetoureService (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	shipment_UID INTEGER,
	serviceCode VARCHAR(255)
);

-- Services of a shipment.
CREATE TABLE ShipmentService (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	shipment_UID INTEGER,
	serviceCode VARCHAR(255)
);

-- System variables (varname = SYSVARS name).
CREATE TABLE SysVars (
	varname VARCHAR(255) NOT NULL PRIMARY KEY,
	varval VARCHAR(32672)
);

-- Tracking number ranges.
CREATE TABLE TrackingSerie (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	landNumber INTEGER,
	billingCenter INTEGER DEFAULT 0 NOT NULL,
	serviceCenter INTEGER,
	numberRangeType INTEGER DEFAULT 0 NOT NULL,
	numberType INTEGER DEFAULT 0 NOT NULL,
	uniqueServerUID VARCHAR(255),
	cargoNetID INTEGER,
	approvedOnServer BOOLEAN,
	deliveredToClient BOOLEAN,
	markedForRemoteDeletion BOOLEAN,
	deliveryMethod VARCHAR(255),
	invalidated BOOLEAN,
	name VARCHAR(255),
	active BOOLEAN,
	baseCode INTEGER,
	initialAmount INTEGER,
	usedCodesAmount INTEGER,
	warnOnAmount INTEGER,
	cNetCreationTimestamp TIMESTAMP,
	validFromTimestamp TIMESTAMP,
	validToTimestamp TIMESTAMP
);

-- Tracking numbers of a range.
CREATE TABLE TrackingSerieEntry (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	trackingSerie_UID INTEGER,
	numberCode INTEGER,
	reserved BOOLEAN DEFAULT false NOT NULL,
	reserved_SSID BIGINT DEFAULT 0 NOT NULL,
	shipment_UID INTEGER DEFAULT 0 NOT NULL,
	packet_UID INTEGER DEFAULT 0 NOT NULL,
	printed BOOLEAN DEFAULT false NOT NULL,
	invalidated BOOLEAN DEFAULT false NOT NULL
);

-- User profiles.
CREATE TABLE UserProfile (
	UID INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
	CODcurrencyMap VARCHAR(4000),
	PIB VARCHAR(255),
	abroadServicePerDestCountryAllowance VARCHAR(32672),
	abroadShippingAllowed BOOLEAN,
	address VARCHAR(255),
	addressBookShared_UID INTEGER DEFAULT 0,
	addressHouseNr VARCHAR(255),
	administrator BOOLEAN,
	allowImportExtensionsCE01 BOOLEAN,
	autoImportAutoPrintStickers BOOLEAN,
	autoImportDefaultFolder VARCHAR(255),
	autoImportShipmentFolder VARCHAR(255),
	autoImportShipmentMethod VARCHAR(255),
	autoImportShipmentProfile_UID INTEGER,
	autoInitNumberRanges BOOLEAN,
	autoNumberRangesAsignmentEnabled BOOLEAN,
	autoNumberRangesDailyAllowance INTEGER,
	autoNumberRangesRequestedToday INTEGER,
	backupAddresses BOOLEAN,
	backupDefaultFolder VARCHAR(255),
	backupMode VARCHAR(255),
	backupShipments BOOLEAN,
	backupShipmentsMaxDays INTEGER,
	backupTime VARCHAR(255),
	bankAccoutID VARCHAR(255),
	billingCenter INTEGER,
	billingLabel INTEGER,
	blocked BOOLEAN,
	canEditAccounts BOOLEAN,
	canEditAddressBook BOOLEAN,
	canEditSettings BOOLEAN,
	canInstallUpdates BOOLEAN,
	canPerformSeal BOOLEAN,
	cargoNetID INTEGER,
	city VARCHAR(255),
	clID1 VARCHAR(255),
	clID2 VARCHAR(255),
	confirmed BOOLEAN,
	connectionMode VARCHAR(255),
	contactPerson VARCHAR(255),
	countriesAllowed VARCHAR(32672),
	countryCode VARCHAR(255),
	createTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
	currencyNational BOOLEAN,
	defaultGoodsDescription VARCHAR(255),
	deliveredToClient BOOLEAN,
	description VARCHAR(255),
	displayName VARCHAR(255),
	editAddresspassword VARCHAR(255),
	editorAutoActivateCOD BOOLEAN,
	editorAutoFillReference2FromContactPerson BOOLEAN,
	editorCustomerSaveOpensNew BOOLEAN,
	editorShipmentKeepBillBaseData BOOLEAN,
	editorShipmentKeepBillBaseType BOOLEAN,
	editorShipmentKeepNumberOfPackets BOOLEAN,
	editorShipmentKeepReceiver BOOLEAN,
	editorShipmentKeepReference1 BOOLEAN,
	editorShipmentKeepReference2 BOOLEAN,
	editorShipmentKeepReference3 BOOLEAN,
	editorShipmentKeepServices BOOLEAN,
	editorShipmentKeepServicesList VARCHAR(4000),
	editorShipmentKeepVehicle BOOLEAN,
	editorShipmentReference1PerParcel BOOLEAN,
	editorShipmentSaveOpensNew BOOLEAN,
	editorShipmentSavePrintsSticker BOOLEAN,
	editorsHighlightActiveField BOOLEAN,
	editorsUseEnterBtnAsTab BOOLEAN,
	editorsUseFancySaving BOOLEAN,
	email VARCHAR(255),
	email2 VARCHAR(255),
	emailSendEnabled BOOLEAN,
	enableRoutingWebService BOOLEAN,
	eobdIncludeInvalidatedShipments BOOLEAN,
	faxNr VARCHAR(255),
	featureAutoimport BOOLEAN,
	featurePaletteManagementEnabled BOOLEAN,
	featureVehicleSelection BOOLEAN,
	filesAskUserAlways BOOLEAN,
	filesDefaultFolder VARCHAR(255),
	gsmTel VARCHAR(255),
	imapHost VARCHAR(255),
	imapPort INTEGER,
	invalidated BOOLEAN,
	isPoweruser BOOLEAN,
	lastEditTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
	name VARCHAR(255),
	networkMode BOOLEAN,
	networkUsersCount INTEGER,
	notificationType VARCHAR(255),
	optionRef1COD BOOLEAN,
	password VARCHAR(255),
	passwordProtected BOOLEAN,
	paymentCODCashAllowed BOOLEAN,
	paymentCODDefaultOption VARCHAR(255),
	paymentCreditCardAllowed BOOLEAN,
	paymentReturnCashCRCAllowed BOOLEAN,
	paymentViamoAllowed BOOLEAN,
	phone VARCHAR(255),
	postalCode VARCHAR(255),
	printCancelIfOptionNotSupported BOOLEAN,
	printDelyListWithoutBarcodes BOOLEAN,
	printInformUserWhenFinished BOOLEAN,
	printMiniLabels BOOLEAN,
	printMiniReport BOOLEAN,
	printMiniReportCopies INTEGER,
	printMiniReportWithoutBarcodes BOOLEAN,
	printPauseAfterStickers BOOLEAN,
	printReferenceNr1 BOOLEAN,
	printReport BOOLEAN,
	printReportCopies INTEGER,
	printReportDelyList BOOLEAN,
	printReportDelyListCopies INTEGER,
	printRoutingLabelOnSticker BOOLEAN,
	printShipperLogo BOOLEAN,
	printStickersFormat VARCHAR(255),
	printStickersMediaTray VARCHAR(255),
	printStickersRotate180 BOOLEAN,
	printerNameMiniReport VARCHAR(255),
	printerNameReport VARCHAR(255),
	printerNameStickers VARCHAR(255),
	printerPDFMiniReport BOOLEAN,
	printerPDFReport BOOLEAN,
	printerPDFStickers BOOLEAN,
	serviceCenter INTEGER,
	smtpAddress VARCHAR(255),
	smtpAuth BOOLEAN,
	smtpFrom VARCHAR(255),
	smtpHost VARCHAR(255),
	smtpPass VARCHAR(255),
	smtpPort INTEGER,
	smtpReplyTo VARCHAR(255),
	smtpSSLTLS BOOLEAN,
	smtpSTARTTLS BOOLEAN,
	smtpUser VARCHAR(255),
	stats_clientOS VARCHAR(255),
	stats_clientVersion VARCHAR(255),
	stats_lastReportSent TIMESTAMP,
	stats_trkNumbersAvailable INTEGER,
	stats_trkWarningLevel INTEGER,
	stickerDesignType VARCHAR(255),
	system BOOLEAN,
	uniqueServerUID VARCHAR(255),
	userGroup_name VARCHAR(255),
	shipperLogoImage BLOB
);
