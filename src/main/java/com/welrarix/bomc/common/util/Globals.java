package com.welrarix.bomc.common.util;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Static access to settings in an XML file, loaded lazily once, with cached locale, time zone and
 * format objects.
 */
public class Globals {

    /**
     * Changing this via setConfigName only matters before the first load; after that, the loaded
     * properties are reused.
     */
    private static String CONFIG_FILENAME = "/globals.xml";

    /**
     * 配置文档解释对象
     */
    private static XMLProperties setupProperties = null;

    /*
     * 是否装载失败
     */
    public static boolean failedLoading = false;

    /**
     * 语言环境
     */
    private static Locale locale = null;

    /**
     * 时区
     */
    private static TimeZone timeZone = null;

    /**
     * 字符编码
     */
    private static String characterEncoding = null;

    /**
     * 日期格式化对象(Date)
     */
    private static DateFormat dateFormat = null;

    /**
     * 日期格式化对象(DateTime)
     */
    private static DateFormat dateTimeFormat = null;

    /**
     * 数据库连接提供者类
     */
    private static String connectionProvider = null;

    /**
     * 项目名称
     */
    private static String projectName = null;

    /**
     * 定义日志对象
     */
    static Logger logger = Logger.getLogger(Globals.class.getName());

    /**
     * 启动日期
     */
    private static Date startupDate = new Date();

    public static String getProjectName() {
        // The value is cached on first read, so later file changes are not seen. The same applies
        // to the provider, encoding, locale and time zone.
        if (projectName == null) {
            String proName = getLocalProperty("project.name");
            if (proName != null) {
                projectName = proName;
            }
            else {
                projectName = "IPBOSS-BOMC";
            }
        }
        return projectName;
    }

    public static Date getStartupDate() {
        return startupDate;
    }

    /**
     * Returns the connection provider class that client code should use to obtain connections to the database.
     * 
     * @return connection provider class that should be used to obtain connections to the database.
     */
    public static String getConnectionProvider() {
        if (connectionProvider == null) {
            String connProvider = getLocalProperty("database.connectionProvider.className");
            if (connProvider != null) {
                connectionProvider = connProvider;
            }
            else {
                connectionProvider = "com.welrarix.bomc.common.sql.DefaultConnectionAdaptor";
            }
        }
        return connectionProvider;
    }

    /**
     * Sets the connection provider class that client code should use to obtain connections to the database.
     * 
     * @param connectionProvider
     *            the connector provider class that should be used to obtain connections to the database.
     */
    public static void setConnectionProvider(String connectionProvider) {
        // Only the stored property changes; a provider already cached by the getter keeps its old
        // value.
        setLocalProperty("database.connectionProvider.className",
                connectionProvider);
    }

    public static Locale getLocale() {
        if (locale == null) {
            String language = getLocalProperty("locale.language");
            if (language == null) {
                language = "";
            }
            String country = getLocalProperty("locale.country");
            if (country == null) {
                country = "";
            }
            // If both language and country are missing, use the default Locale.
            if (language.equals("") && country.equals("")) {
                locale = Locale.getDefault();
            }
            // Use language and country.
            else {
                locale = new Locale(language, country);
            }
        }
        return locale;
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
        // This throws NullPointerException for a null locale after the field has already been
        // assigned.
        setLocalProperty("locale.country", locale.getCountry());
        setLocalProperty("locale.language", locale.getLanguage());
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, locale);
        // timeZone may still be null if getTimeZone() was never called.
        dateFormat.setTimeZone(timeZone);
        dateTimeFormat.setTimeZone(timeZone);
    }

    public static TimeZone getTimeZone() {
        if (timeZone == null) {
            String timeZoneID = getLocalProperty("locale.timeZone");
            // Use default time zone.
            if (timeZoneID == null) {
                timeZone = TimeZone.getDefault();
            }
            // Use specified time zone.
            else {
                timeZone = TimeZone.getTimeZone(timeZoneID);
            }
        }
        return timeZone;
    }

    public static void setTimeZone(TimeZone newTimeZone) {
        timeZone = newTimeZone;
        // The format fields stay null until setLocale or the first formatDate/formatDateTime.
        if (dateFormat != null) {
            dateFormat.setTimeZone(timeZone);
        }
        if (dateTimeFormat != null) {
            dateTimeFormat.setTimeZone(timeZone);
        }
        setLocalProperty("locale.timeZone", timeZone.getID());
    }

    /**
     * Returns a formatted date using the default format string and time zone.
     * 
     * @param date
     *            the date to format.
     * @return a formatted date.
     */
    public static String formatDate(Date date) {
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    getLocale());
            dateFormat.setTimeZone(getTimeZone());
            return dateFormat.format(date);
        }
        else {
            // After the first call, a new formatter is built every time, so the shared instance is
            // only used once. This avoids sharing a DateFormat, which is not thread-safe.
            DateFormat instance = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    getLocale());
            instance.setTimeZone(getTimeZone());
            return instance.format(date);
        }
    }

    /**
     * Returns a formatted date using the default format, using the default locale, and specified time zone.
     * 
     * @param date
     *            the date to format.
     * @return a formatted date.
     */
    public static String formatDateTime(Date date) {
        if (dateTimeFormat == null) {
            dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, getLocale());
            dateTimeFormat.setTimeZone(getTimeZone());
            return dateTimeFormat.format(date);
        }
        else {
            DateFormat instance = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
            instance.setTimeZone(getTimeZone());
            return instance.format(date);
        }
    }

    /**
     * Returns the character encoding of the application. Make sure the Servlet Response's character encoding is set
     * using resp.setCharacterEncoding(characterEncoding). By default, ISO-8859-1 is used.
     * 
     * @return the character encoding the application is using.
     */
    public static String getCharacterEncoding() {
        if (characterEncoding == null) {
            String charEncoding = getLocalProperty("locale.characterEncoding");
            if (charEncoding != null) {
                characterEncoding = charEncoding;
            }
            else {
                characterEncoding = "ISO-8859-1";
            }
        }
        return characterEncoding;
    }

    /**
     * Sets the character encoding for the application.
     * 
     * @param characterEncoding
     *            the character encoding for the application.
     */
    public static void setCharacterEncoding(String characterEncoding) {
        setLocalProperty("locale.characterEncoding", characterEncoding);
    }

    /**
     * Returns the value of the specified property.
     * 
     * @param name
     *            the name of the property to get.
     * @return the value of the specified property.
     */
    public static String getLocalProperty(String name) {
        // Lazily loads the file; a failed load is remembered, so properties stay unavailable and
        // null is returned.
        if (setupProperties == null) {
            loadSetupProperties();
        }
        // Doesn't exist, so return null.
        if (setupProperties == null) {
            return null;
        }
        return setupProperties.getProperty(name);
    }

    /**
     * Returns the value of the specified property as an int.
     * 
     * @param name
     *            the name of the property to get.
     * @param defaultValue
     *            the default value of the property.
     * @return the value of the specified property.
     */
    public static int getLocalProperty(String name, int defaultValue) {
        String value = getLocalProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException nfe) {
        }
        return defaultValue;
    }

    /**
     * Returns the value of the specified property as a boolean.
     * 
     * @param name
     *            the name of the property to get.
     * @param defaultValue
     *            the default value of the property.
     * @return the value of the specified property.
     */
    public static boolean getLocalProperty(String name, boolean defaultValue) {
        String value = getLocalProperty(name);
        if (value == null) {
            return defaultValue;
        }
        // Boolean.valueOf does not throw; any text other than "true" (in any case) gives false,
        // not the default.
        try {
            return Boolean.valueOf(value).booleanValue();
        }
        catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Sets the value of the specified properties.
     * 
     * @param name
     *            the name of the property to set.
     * @param value
     *            the value of the property.
     */
    public static void setLocalProperty(String name, String value) {
        if (setupProperties == null) {
            loadSetupProperties();
        }
        if (setupProperties != null) {
            setupProperties.setProperty(name, value);
        }
    }

    /**
     * Sets the value of the specified properties.
     * 
     * @param propertyMap
     *            the names and values of the properties to set.
     */
    public static void setLocalProperties(Map propertyMap) {
        if (setupProperties == null) {
            loadSetupProperties();
        }
        if (setupProperties != null) {
            setupProperties.setProperties(propertyMap);
        }
    }

    /**
     * Returns a List of values for the specified parent property.
     * 
     * @param parent
     *            the name of the parent property to get values for.
     * @return an list of values for the parent property.
     */
    public static List getLocalProperties(String parent) {
        // Check if setup properties have been loaded.
        if (setupProperties == null) {
            loadSetupProperties();
        }
        // Doesn't exist, so return empty List.
        if (setupProperties == null) {
            return Collections.EMPTY_LIST;
        }
        // Child names are resolved back through getLocalProperty, so children with no value are
        // skipped.
        String[] propNames = setupProperties.getChildrenProperties(parent);

        // Get the value of each property name and add to the collection.
        List values = new ArrayList();
        for (int i = 0; i < propNames.length; i++) {
            String propName = propNames[i];
            String value = getLocalProperty(parent + "." + propName);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Deletes the specified property.
     * 
     * @param name
     *            the name of the property to delete.
     */
    public static void deleteLocalProperty(String name) {
        if (setupProperties == null) {
            loadSetupProperties();
        }
        // Unlike the other accessors, this throws NullPointerException when loading failed.
        setupProperties.deleteProperty(name);
    }

    private static synchronized void loadSetupProperties() {
        boolean failed = false;
        // Don't retry after a failed load.
        if (failedLoading) {
            return;
        }
        if (setupProperties == null) {
            // Load the config file as a classpath resource.
            try {
                // getResource returns null when the resource is absent, which makes the
                // constructor fail and falls through to the file-path attempt.
                URL url = Globals.class.getResource(CONFIG_FILENAME);
                setupProperties = new XMLProperties(url);
            }
            catch (Exception ioe) {
                // Fall back to loading it by file name.
                try {
                    setupProperties = new XMLProperties(CONFIG_FILENAME);
                }
                catch (Exception ex) {
                    logger.error(ioe);
                    failed = true;
                }
            }
        }
        failedLoading = failed;
    }

    /**
     * 设置配置文件名称
     * 
     * @param configName
     *            String
     */
    public static void setConfigName(String configName) {
        CONFIG_FILENAME = configName;
    }

    public static void main(String args[]) {
        System.out.println(Globals.getLocalProperty("pro.test"));
    }
}
