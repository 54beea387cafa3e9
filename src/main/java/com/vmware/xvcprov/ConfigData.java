package com.vmware.xvcprov;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the properties given by the user, from the config file and the command line.
 */
public class ConfigData {

    private static final Logger logger = LoggerFactory.getLogger(ConfigData.class);

    private final Properties properties;

    public ConfigData(Properties properties) {
        // The caller's Properties object is held as is, so setProperty writes into it.
        this.properties = properties;
    }

    public String getString(String key, String defaultValue) {
        // defaultValue is returned only when the key is absent.
        return properties.getProperty(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Logs each given property, one a line.
     */
    public void printData() {
        // Only entries whose key and value are both Strings are listed; their order is not fixed.
        for (String key : properties.stringPropertyNames()) {
            logger.info("{} = {}", key, properties.getProperty(key));
        }
    }
}
