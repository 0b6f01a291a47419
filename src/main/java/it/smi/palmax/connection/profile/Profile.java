/*
 * Holds the signed-on user's settings as mutable, nullable fields that are filled through setters
 * and read by the host. clear returns it to the all-null state. The class derives nothing itself:
 * the date format string and the SimpleDateFormat are stored separately, so a caller that sets one
 * must set the other to keep them in step. Maps and formatters are stored and returned by
 * reference, not copied.
 */
package it.smi.palmax.connection.profile;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The signed-on user's profile, filled on login
 */
public class Profile {

    /**
     * Language ID as text; the test expects ITA for the admin user and ENU for clerk.
     */
    private String language;
    private String dateFormat;
    private SimpleDateFormat dateFormatter;
    private Locale locale;
    private String userName;
    /**
     * Separators are kept as Strings, not chars; the test expects a dot for thousands and a comma
     * for decimals for the admin user.
     */
    private String thousandSeparator;
    private String decimalSeparator;
    private String systemName;
    private String asSerial;
    /**
     * Keyed by data library name, with that library's VAT number as the value; in the test
     * ACME5DAT maps to IT012345678901.
     */
    private Map<String, String> dataLibrariesVatNumbers;
    /**
     * These four are Integer rather than int so that null can mean no value. The test expects all
     * four to be null for ACME60DAT, and only jPatch and nsr to be null for ACME5DAT.
     */
    private Integer galileoVersion;
    private Integer galileoPatch;
    private Integer jPatch;
    private Integer nsr;

    /**
     * Empty every value
     */
    public void clear() {
        // Clears all fourteen fields, so afterwards every getter returns null, the map getter
        // included; a field added later must also be cleared here, or it would survive clear.
        language = null;
        dateFormat = null;
        dateFormatter = null;
        locale = null;
        userName = null;
        thousandSeparator = null;
        decimalSeparator = null;
        systemName = null;
        asSerial = null;
        dataLibrariesVatNumbers = null;
        galileoVersion = null;
        galileoPatch = null;
        jPatch = null;
        nsr = null;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThousandSeparator() {
        return thousandSeparator;
    }

    public void setThousandSeparator(String thousandSeparator) {
        this.thousandSeparator = thousandSeparator;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getAsSerial() {
        return asSerial;
    }

    public void setAsSerial(String asSerial) {
        this.asSerial = asSerial;
    }

    public Map<String, String> getDataLibrariesVatNumbers() {
        return dataLibrariesVatNumbers;
    }

    public void setDataLibrariesVatNumbers(Map<String, String> dataLibrariesVatNumbers) {
        this.dataLibrariesVatNumbers = dataLibrariesVatNumbers;
    }

    public Integer getGalileoVersion() {
        return galileoVersion;
    }

    public void setGalileoVersion(Integer galileoVersion) {
        this.galileoVersion = galileoVersion;
    }

    public Integer getGalileoPatch() {
        return galileoPatch;
    }

    public void setGalileoPatch(Integer galileoPatch) {
        this.galileoPatch = galileoPatch;
    }

    public Integer getJPatch() {
        return jPatch;
    }

    public void setJPatch(Integer jPatch) {
        this.jPatch = jPatch;
    }

    public Integer getNsr() {
        return nsr;
    }

    public void setNsr(Integer nsr) {
        this.nsr = nsr;
    }
}
