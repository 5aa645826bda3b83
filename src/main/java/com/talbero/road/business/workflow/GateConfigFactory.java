package com.talbero.road.business.workflow;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateConfigurationBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Factory and cache for gate configurations.
 */
public class GateConfigFactory {

  private GateConfigFactory() {

  }

  @Deprecated
  public static CachedGateConfiguration getGateConfiguration(String inGateId) {
    // Uses only the gate's default configuration, never the internal-truck one; a gate without one
    // throws GATE_HAS_NO_CONFIG.
    Gate gate = Gate.findGateById(inGateId, true);
    if (gate.getGateConfig() == null) {
      throw BizFailure.create(RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, null, inGateId);
    }
    return getCachedGateConfiguration(gate.getGateConfig());
  }

  /**
   * Get the config file for the gate and process it if it hasn't been processed yet or if it has changed
   * If the config object has changed in the database, the cached objects are replaced
   *
   * @param inPersistedGateConfig
   * @return GateConfiguration, null if the given persisted configuration is null
   */
  public static synchronized CachedGateConfiguration getCachedGateConfiguration(GateConfiguration inPersistedGateConfig) {
    // Stays null only when no persisted configuration is given.
    CachedGateConfiguration cachedGateConfig = null;
    if (inPersistedGateConfig != null) {
      // If configs are empty or config hasn't been cached yet
      if (configByGateGkey.isEmpty() || configByGateGkey.get(inPersistedGateConfig.getGateConfigGkey()) == null) {
        cacheGateConfig(inPersistedGateConfig);
      } else if (isGateConfigStale(inPersistedGateConfig)) {
        // need to refresh cache
        cacheGateConfig(inPersistedGateConfig);
      }
      // Both branches above either fill this entry or throw, so the lookup is non-null here.
      cachedGateConfig = configByGateGkey.get(inPersistedGateConfig.getGateConfigGkey());
    }
    return cachedGateConfig;
  }

  /**
   * Get the appropriate gate configuration for the given gate utilizing GATE_CONFIG or GATE_CONFIG_INTERNAL_TRUCK entries based on truck type.
   *
   * @param inGate The gate.
   * @param inInternalTruck truck type.
   * @param inRequired is the config required.
   * @return GateConfiguration object or null for gate.
   */
  public static CachedGateConfiguration getGateConfiguration(Gate inGate, boolean inInternalTruck, boolean inRequired) {
    GateConfiguration persistedGateConfig = getPersistedGateConfiguration(inGate, inInternalTruck);
    CachedGateConfiguration cachedGateConfig = getCachedGateConfiguration(persistedGateConfig);
    // With OPTIONAL the caller gets null for a gate without a configuration; with REQUIRED this
    // throws.
    if (cachedGateConfig == null && inRequired) {
      throw BizFailure.create(RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, null, inGate.getGateId());
    }
    return cachedGateConfig;
  }

  public static GateConfiguration getPersistedGateConfiguration(Gate inGate, Truck inTruck) {
    // A null truck is treated as external.
    return getPersistedGateConfiguration(inGate, inTruck != null && inTruck.isInternal());
  }

  /**
   * Get the chosen GateConfiguration entity. (Handles any inheritance of config.)
   *
   * @param inGate
   * @param inInternalTruck
   * @return GateConfiguration
   */
  public static GateConfiguration getPersistedGateConfiguration(Gate inGate, boolean inInternalTruck) {
    GateConfiguration gateConfig;
    // Internal trucks fall back to the default configuration when no internal one is set; external
    // trucks never use the internal one.
    if (inInternalTruck) {
      // If no GATE_CFG_INT has been set, use the default
      gateConfig = inGate.getGateConfigInternalTruck() == null ?
                   inGate.getGateConfig() :
                   inGate.getGateConfigInternalTruck();
    } else {
      gateConfig = inGate.getGateConfig();
    }
    return gateConfig;
  }

  /**
   * Check the database for the current GateConfiguration to see if it has changed since it was cached.
   *
   * @param inGateConfig GateConfiguration passed in.
   * @return true if the configuration changed after it was cached
   */
  private static boolean isGateConfigStale(GateConfiguration inGateConfig) {
    boolean stale = false;
    if (inGateConfig == null) {
      return false;
    }
    // The change date is read from the row loaded by gkey, not from the object passed in.
    GateConfiguration gateConfig = (GateConfiguration) HibernateApi.getInstance().get(GateConfiguration.class,
                                                                                      inGateConfig.getGateConfigGkey());
    Date changed = gateConfig.getGateConfigChanged();
    Date cached = configDateByGateGkey.get(inGateConfig.getGateConfigGkey());
    // Example: parsed at time T and changed after T means stale and parsed again; a null change
    // date never forces a refresh.
    if (changed != null && changed.after(cached)) {
      stale = true;
    }
    return stale;
  }

  /**
   * Parsing happens before the maps are touched, so a failed parse keeps any earlier cached copy
   * and its time.
   */
  private static void cacheGateConfig(GateConfiguration inGateConfig) {
    if (inGateConfig == null) {
      throw BizFailure.create(RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, null, (String) null);
    }
    CachedGateConfiguration gateConfig = parseGateConfigFile(inGateConfig.getGateConfigId(), inGateConfig.toXml());
    if (gateConfig == null) {
      throw BizFailure.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null, inGateConfig.getGateConfigId());
    }
    configByGateGkey.put(inGateConfig.getGateConfigGkey(), gateConfig);
    // Stores the parse time, not the change date, so only changes stamped after this moment count
    // as stale.
    configDateByGateGkey.put(inGateConfig.getGateConfigGkey(), new Date(TimeUtils.getCurrentTimeMillis()));
  }

  /**
   * Gets the gate configuration XML text and parses it into an object form to be used for processing.
   *
   * @param inId
   * @param inXmlAsString XML form of the config
   * @return the parsed configuration, null if the XML is invalid
   */
  private static CachedGateConfiguration parseGateConfigFile(String inId, String inXmlAsString) {
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities or DTDs
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    try {
      if (inXmlAsString == null) {
        _msgs.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, inXmlAsString,
                            new String[]{inId});
      }
      StringReader reader = new StringReader(inXmlAsString);
      if (reader == null) {
        _msgs.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, inXmlAsString,
                            new String[]{inId});

      }
      Document roadConfigDoc = builder.build(reader);
      Element configRoot = roadConfigDoc.getRootElement();
      return CachedGateConfigurationBuilder.build(configRoot);

    } catch (JDOMException jdome) {
      LOGGER.error(ExceptionUtils.getStackTrace(jdome));
      _msgs.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, inXmlAsString,
                          new String[]{inId});
      return null;
    } catch (IOException ioe) {
      throw BizFailure.wrap(ioe);
    }
  }

  //
  // Class Data
  //

  private static MessageCollector _msgs = RoadBizUtil.getMessageCollector();
  /**
   * Static maps shared by every caller; entries are replaced but never removed.
   */
  private static Map<Long,CachedGateConfiguration> configByGateGkey = new HashMap<Long, CachedGateConfiguration>();
  private static Map<Long,Date> configDateByGateGkey = new HashMap<Long, Date>();

  /**
   * Values for the inRequired argument of getGateConfiguration.
   */
  public static final boolean REQUIRED = true;
  public static final boolean OPTIONAL = false;

  private static final Logger LOGGER = Logger.getLogger(GateConfigFactory.class);

}
