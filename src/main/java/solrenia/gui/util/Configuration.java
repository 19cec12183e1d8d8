package solrenia.gui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * It is intended to wrap most read- and write-actions of the solrenia configuration file huSolreNiaConfFile.
 *
 */
public class Configuration {
  /**
   * This property-object contains the configuration in file.
   */
  private Properties huSolreNiaProperties;
  /**
   * The path to the configuration file relative to the working directory.
   */
  private static final String huSolreNiaConfFile = "conf/husemorg.properties";

  /**
   * Creates the configuration from the file if its existing. Otherwise it creates the configuration as a configuration with standard settings.
   * Note that the path to the configuration file is defined by a final static String inside this class.
   * @param createConfFileIfNotExists If this is true, the configuration is created and written in the file if the file wasn't found.
   */
  public Configuration (boolean createConfFileIfNotExists) {
    // Starts empty, so a load that fails with a non-missing-file IO error leaves no defaults and
    // getProperty returns null for every key.
    huSolreNiaProperties = new Properties();

    // The relative path is resolved against the process working directory, not the class or jar
    // location.
    try (FileInputStream confInFile = new FileInputStream(huSolreNiaConfFile)) {
      huSolreNiaProperties.load(confInFile);
    }
    catch (FileNotFoundException e) {
      if (createConfFileIfNotExists) {
        System.err.println("Configuration file " + huSolreNiaConfFile + " was not found and will now be created.");
      }
      // Defaults are always set in memory when the file is missing; they are written to disk only
      // if the flag is true.
      makeStdConfiguration(createConfFileIfNotExists);
    }
    catch (IOException e) {
      System.err.println("Loading of the configuration failed. An IO error occured.");
      e.printStackTrace();
    }
  }

  /**
   * Saves the current configuration in the to the class known relative path huSolreNiaConfFile.
   */
  private void saveConfiguration() {
    // If the conf directory does not exist, opening the stream throws, the error is only printed,
    // and the settings live in memory only.
    File confFile = new File(huSolreNiaConfFile);
    try (FileOutputStream confOutFile = new FileOutputStream(confFile)) {
      // store rewrites the whole file and adds a date comment line after this header.
      huSolreNiaProperties.store(confOutFile, "Note the language is set with ISO 639 standard.\nLast Change: ");
    } catch (IOException e) {
      System.err.println("Saving of the configuration in file " + confFile.getAbsolutePath() + " failed. An IO error occured.");
      e.printStackTrace();
    }
  }

  /**
   * Sets the standard configuration.
   * @param saveConf If this is true the configuration is written in to the configuration file.
   */
  private void makeStdConfiguration(boolean saveConf) {
    huSolreNiaProperties.setProperty("language", "en");
    huSolreNiaProperties.setProperty("background", "back_en.png");
    huSolreNiaProperties.setProperty("selectLanguage", "disabled");

    if (saveConf) {
      saveConfiguration();
    }
  }

  /**
   * Sets this property to the given value and saves the properties file.
   */
  public void setProperty(String key, String value) {
    // The file is rewritten on every call; if saving fails, the new value still stays in memory.
    huSolreNiaProperties.setProperty(key, value);
    saveConfiguration();
  }

  /**
   * Returns the value of given property.
   */
  public String getProperty(String key) {
    // Returns null for a key that was neither loaded nor set by default.
    return huSolreNiaProperties.getProperty(key);
  }
}
