-- Rows a new server database needs (server GUI, service and DB analyzer).

-- Service groups: services are loaded per group, by name (Service.serviceGroup_name).
INSERT INTO ServiceGroup (name, ordinalNr, multipleSelect) VALUES ('PAYMENT_TYPE', 1, false);
INSERT INTO ServiceGroup (name, ordinalNr, multipleSelect) VALUES ('SPECIAL_SERVICES', 2, true);

-- Default country (an ECountryCode name).
INSERT INTO SysVars (varname, varval) VALUES ('DEFAULT_COUNTRY', 'SERBIA');

-- Service catalogue: the code only updates these rows. One set per user group (EUserProfileType)
-- and mandate (EMandatsShipping); disablesServices is a ;-list of EServiceCode names.
INSERT INTO Service (userGroup_name, mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion) VALUES
	('FULL_CLIENT', 'NATIONAL', 'PAYMENT_TYPE', 'PAYMENT_BY_SENDER', 1, 1, true, true, true, true, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'PAYMENT_TYPE', 'PAYMENT_BY_RECEIVER', 2, 2, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'PAYMENT_TYPE', 'CASH_PREPAID', 3, 3, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'UNTIL_1300', 1, 1, true, true, true, false, 'UNTIL_2100', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'UNTIL_2100', 2, 2, true, true, true, false, 'UNTIL_1300', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'EXPRESS_XP_BEFORE', 3, 3, true, true, true, false, 'EXPRESS_XP_AFTER', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'EXPRESS_XP_AFTER', 4, 4, true, true, true, false, 'EXPRESS_XP_BEFORE', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'DELIVERY_ON_SATURDAY', 5, 5, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'CASH_ON_DELIVERY', 6, 6, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'PERSONAL_DELIVERY', 7, 7, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'EXTRA_INSURANCE', 8, 8, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'DOCUMENT_COLLECTION', 9, 9, true, true, true, false, '', '1.0.0'),
	('FULL_CLIENT', 'NATIONAL', 'SPECIAL_SERVICES', 'PICKUP_ORDER', 10, 10, true, true, true, false, '', '1.0.0');
INSERT INTO Service (userGroup_name, mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion)
	SELECT userGroup_name, 'NATIONAL_INTERNATIONAL', serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion FROM Service WHERE userGroup_name = 'FULL_CLIENT';
INSERT INTO Service (userGroup_name, mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion)
	SELECT 'CASH_CLIENT', mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion FROM Service WHERE userGroup_name = 'FULL_CLIENT';
INSERT INTO Service (userGroup_name, mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion)
	SELECT 'ADMIN', mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion FROM Service WHERE userGroup_name = 'FULL_CLIENT';
INSERT INTO Service (userGroup_name, mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion)
	SELECT 'SYSTEM', mandat_name, serviceGroup_name, code, ordinalNr, printOrdinalNr, enabled, visible, selectableByUser, selectedByDefault, disablesServices, sinceVersion FROM Service WHERE userGroup_name = 'FULL_CLIENT';

-- Billing options: the code only updates these rows. One set per user group (EUserProfileType);
-- code is an EBillingOption name.
INSERT INTO BillingOption (userGroup_name, code, ordinalNr, enabled, selectedByDefault, disablesServices) VALUES
	('FULL_CLIENT', 'WEIGHT', 1, true, true, ''),
	('FULL_CLIENT', 'NUMBER_OF_PACKAGES', 2, true, false, ''),
	('FULL_CLIENT', 'VALUE', 3, true, false, ''),
	('FULL_CLIENT', 'NUMBER_OF_PALETTES', 4, true, false, ''),
	('FULL_CLIENT', 'WEIGHT_PER_INSTANCE', 5, false, false, ''),
	('FULL_CLIENT', 'PARCELSHOP_SIZE_S', 6, false, false, '');
INSERT INTO BillingOption (userGroup_name, code, ordinalNr, enabled, selectedByDefault, disablesServices)
	SELECT 'CASH_CLIENT', code, ordinalNr, enabled, selectedByDefault, disablesServices FROM BillingOption WHERE userGroup_name = 'FULL_CLIENT';
INSERT INTO BillingOption (userGroup_name, code, ordinalNr, enabled, selectedByDefault, disablesServices)
	SELECT 'ADMIN', code, ordinalNr, enabled, selectedByDefault, disablesServices FROM BillingOption WHERE userGroup_name = 'FULL_CLIENT';
INSERT INTO BillingOption (userGroup_name, code, ordinalNr, enabled, selectedByDefault, disablesServices)
	SELECT 'SYSTEM', code, ordinalNr, enabled, selectedByDefault, disablesServices FROM BillingOption WHERE userGroup_name = 'FULL_CLIENT';
