/*
 * Keeps one process-wide ConfigData, loaded on the first getInstance from the config file in the
 * working directory, or left empty with a warning when that file is absent. Command-line values
 * passed to overwriteConfigProperties are then written into the same Properties, so they replace
 * file values that have the same key and add the rest.
 */
package com.vmware.xvcprov;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the config file xvc-mobility.properties from the working directory once, and writes the
 * command-line values into the same data.
 */
public class ConfigDataHandler {

    private static final Logger logger = LoggerFactory.getLogger(ConfigDataHandler.class);

    public static final String CONFIG_FILE = "xvc-mobility.properties";

    private static ConfigDataHandler instance;

    private final ConfigData configData;

    private ConfigDataHandler() throws IOException {
        Properties properties = new Properties();
        File configFile = new File(CONFIG_FILE);
        if (configFile.isFile()) {
            logger.info("Reading properties from config file {}", configFile.getAbsolutePath());
            try (InputStream in = new FileInputStream(configFile)) {
                properties.load(in);
            }
        } else {
            logger.warn("Config file {} is not found in the working directory!", CONFIG_FILE);
        }
        configData = new ConfigData(properties);
    }

    /**
     * If loading the file throws, instance stays null and the next call tries the file again.
     */
    public static synchronized ConfigDataHandler getInstance() throws IOException {
        if (instance == null) {
            instance = new ConfigDataHandler();
        }
        return instance;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    /**
     * Takes effect only for values read after this call; a later call for the same key replaces
     * the earlier value again.
     */
    public void overwriteConfigProperties(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            configData.setProperty(param.getKey(), param.getValue());
        }
    }
}
