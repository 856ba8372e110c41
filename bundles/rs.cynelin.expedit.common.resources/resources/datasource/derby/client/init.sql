-- Rows a new client database needs (embedded, network server and network client).

-- Service groups: services are loaded per group, by name (PerUserService.serviceGroup_name).
INSERT INTO ServiceGroup (name, ordinalNr, multipleSelect) VALUES ('PAYMENT_TYPE', 1, false);
INSERT INTO ServiceGroup (name, ordinalNr, multipleSelect) VALUES ('SPECIAL_SERVICES', 2, true);

-- Default country (an ECountryCode name).
INSERT INTO SysVars (varname, varval) VALUES ('DEFAULT_COUNTRY', 'SERBIA');

-- Change stamp read in network mode (every ENetTimestampIdentifier has ID 1).
INSERT INTO NetTimeStamp (ID) VALUES (1);
