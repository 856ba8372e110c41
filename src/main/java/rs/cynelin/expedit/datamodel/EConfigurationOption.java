package rs.cynelin.expedit.datamodel;

import rs.cynelin.expedit.common.types.EGUIFormat;

/**
 * <p>Enumeration <code>EConfigurationOption</code> represents all configuration options that application supports.</p>
 */
public enum EConfigurationOption {

//    Network options
    SERVER_ADDRESS                                  ("localhost", true),
    SERVER_PORT                                     (8080, true),
    NETWORK_MODE                                    (false, false),
    NETWORK_DATABASE_ADDRESS                        ("localhost", false),
//    Display options
    GUI_FORMAT                                      (EGUIFormat.STATIC_NORMAL.name(), false),
//    Debug options
    DEBUG_MODE                                      (false, false),
    DEBUG_MODE_SKIP_PROXY                           (false, false),
    DEBUG_MODE_ALLOW_FAKE_NUMBER_RANGES             (false, false),
//    SUDO actions options
    SUDO_NAIVE                                      (false, false),
    SUDO_AUTOIMPORT                                 (false, false),
//    Saving options
    CHECK_CLONE_WS                                  (true, false),
    PRINT_STICKERS                                  (true, false),
    PRINT_REPORT                                    (true, false),
    PRINT_REPORT_COPIES                             (2, false),
    PRINT_DELIVERY_LIST                             (false, false),
    PRINT_DELIVERY_LIST_COPIES                      (2, false),
//    CIF files options
    CIF_EXCLUDE_INVALIDATED_SHIPMENTS               (false, false),
//    Postal codes
    REINITIALIZE_POSTAL_CODES                       (false, false),
//    Automatic import options
    AUTOIMPORT_FOLDER                               ("", false),
    AUTOIMPORT_PRINT_MANUALLY                       (false, false),
    AUTOIMPORT_DEFAULT_PARCEL_WEIGHT                (8.47, false),
    AUTOIMPORT_CHECK_FOLDER_INTERVAL                (200, false),
    AUTOIMPORT_CHECK_FILE_CREATION_INTERVAL         (300, false),
//    Other editor options
    EDITOR_CHECK_BILLING_VALUE                      (true, false),
    SDS_LIMIT                                       (2000, false),
//    Reference length options
    REF2_LENGTH                                     (20, false),
    REF3_LENGTH                                     (0, false),
//    Network availability policy
    CHECK_NETWORK_AVAILABILITY                      (true, false),
//    Reseller options
    ALLOW_RESELLER_AUTH_OVERRIDE                    (false, false);

    /** Default value */
    private final Object m_defaultValue;
    /** <code>true</code> if this configuration option's value is required to be set by the server copy. */
    private final boolean m_isRequired;

    /**
     * Constructor.
     *
     * @param defaultValue Default value of the option.
     * @param isRequired <code>true</code> if this configuration option's value is required to be set by the server copy of
     *            configuration file.
     */
    private EConfigurationOption(Object defaultValue, boolean isRequired) {
        m_defaultValue = defaultValue;
        m_isRequired = isRequired;
    }

    /**
     * Returns unlocalized property name of this configuration option.
     *
     * @return Unlocalized property name.
     */
    public String getName() {
        return name();
    }

    /**
     * Returns the string value of the default option's value.
     *
     * @return String value of default option's value.
     */
    public String getDefaultValueAsString() {
        return m_defaultValue.toString();
    }

    /**
     * Returns the boolean value of the default option's value.
     *
     * @return Boolean value of default option's value.
     */
    public boolean getDefaultValueAsBoolean() {
        return ((Boolean) m_defaultValue).booleanValue();
    }

    /**
     * Returns the integer value of the default option's value.
     *
     * @return Integer value of default option's value.
     */
    public int getDefaultValueAsInteger() {
        return ((Integer) m_defaultValue).intValue();
    }

    /**
     * Returns the double value of the default option's value.
     *
     * @return Double value of default option's value.
     */
    public double getDefaultValueAsDouble() {
        return ((Double) m_defaultValue).doubleValue();
    }

    /**
     * Returns <code>true</code> if this configuration option's value is required to be set by the server copy of configuration
     * file. Otherwise returns <code>false</code>.
     *
     * @return <code>true</code> if this configuration option's value is required to be set by the server copy of configuration
     *         file, <code>false</code> otherwise.
     */
    public boolean isRequired() {
        return m_isRequired;
    }
}
