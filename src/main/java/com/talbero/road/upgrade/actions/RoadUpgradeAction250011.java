/*
 * Build 250011 upgrade that gives each deprecated gate exchange area a lane assignment sequence if
 * it has none. upgradeTask first collects every Facility key in a global system-context
 * transaction. It then runs doUpgradeFacility in a separate transaction for each facility, under
 * that facility's system context, and merges each transaction's messages into one collector. For
 * each area, the gate configuration is searched for an AssignExchangeLane task, and that task's
 * assignmentSequence parameter picks ascending, descending or random. doUpgrade throws, so the
 * work only runs through this per-facility path.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.model.GateExchangeAreaDeprecated;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RoadUpgradeAction250011 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

  private static final Integer BUILD_NUMBER = 250011;

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @SuppressWarnings("serial")
  @Override
  public MessageCollector upgradeTask() {
    LOGGER.warn("Starting " + getClassName());
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // The keys are read in their own global transaction. Each key then sets the scope of one
    // facility transaction below.
    List<Serializable> fcyGkeyList = getScopeGkeys("Facility");
    for (Serializable fcyGkey : fcyGkeyList) {
      PersistenceTemplate ptOperator = new PersistenceTemplate(
        ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, fcyGkey));
      MessageCollector mcFacility = ptOperator.invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          doUpgradeFacility();
        }
      });
      // Messages from each facility's transaction are copied into the overall collector, so the
      // caller gets the results of every facility in one place.
      for (UserMessage um : mcFacility.getMessages()) {
        mc.appendMessage(um);
      }
    }

    LOGGER.warn(getClassName() + " finished");
    return mc;
  }

  /**
   * Runs a domain query for the named entity under the global system context and returns the
   * primary keys it finds. The list is created outside the callback and filled inside it, so it
   * must be final. If no rows match, the list is empty.
   */
  private List<Serializable> getScopeGkeys(final String inScopeEntity) {
    final List<Serializable> gkeyList = new ArrayList<Serializable>();
    PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    ptGlobal.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
        gkeyList.addAll(
          Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
      }
    });
    return gkeyList;
  }

  /**
   * Not needed.
   */
  @Override
  public void doUpgrade() {
    // Always throws, because the work needs a facility scope that only upgradeTask sets up.
    throw new SystemRuntimeException("Upgrade can only be called with facility context");
  }

  @SuppressWarnings("deprecation")
  protected void doUpgradeFacility() {
    LOGGER.warn("Starting:" + getClassName());
    for (GateExchangeAreaDeprecated xcharea : getExchangeAreas()) {
      LOGGER.info("[" + xcharea.getXchareaGate() + "]");
      // When no configuration is returned, the area is skipped and its sequence stays as it is.
      CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(
        xcharea.getXchareaGate(), false, false);

      if (config != null) {
        CachedGateTask assignExchangeLaneTask = null;

        //Check the stage tv config for the exchange lane assignment task
        for (CachedGateStageBaseConfiguration stageTvConfig : config.getStageTruckVisitConfigs()) {
          // The loop does not stop at a match, so if several truck visit stages carry the task,
          // the one from the later stage wins.
          CachedGateTask task = stageTvConfig.getTask("AssignExchangeLane", null);
          if (task != null) {
            assignExchangeLaneTask = task;
          }
        }

        //Check the stage tt configs for the exchange lane assignment task, if it was not found for the tv configs
        if (assignExchangeLaneTask == null) {
          // Subtype stages are only searched when no truck visit stage had the task, so a truck
          // visit match always takes precedence.
          for (CachedGateStageBaseConfiguration stageTtConfig : config.getSubTypeStages()) {
            CachedGateTask task = stageTtConfig.getTask("AssignExchangeLane", null);
            if (task != null) {
              assignExchangeLaneTask = task;
            }
          }
        }

        //If we found the exchange lane assignment task, set the area assignment sequence to the type found on the lastly found task
        //If it wasn't found, or the parameter wasn't set on the task, set it to RANDOM
        LaneAssignmentSequenceEnum areaAssignmentSequence = null;
        if (assignExchangeLaneTask != null) {
          String assignmentSequence = assignExchangeLaneTask.getParameterValue("assignmentSequence");
          // isNotBlank treats null, empty and whitespace-only values as unset.
          if (StringUtils.isNotBlank(assignmentSequence)) {
            // The match is a case-insensitive prefix test. For example, "Ascending" lowercases to
            // "ascending", which starts with "asc", giving ASC. "DESCENDING" gives DESC, and
            // "sequential" matches neither and gives RAND.
            String lcAssignmentSequence = assignmentSequence.toLowerCase();
            if (lcAssignmentSequence.startsWith("asc")) {
              areaAssignmentSequence = LaneAssignmentSequenceEnum.ASC;
            } else if (lcAssignmentSequence.startsWith("desc")) {
              areaAssignmentSequence = LaneAssignmentSequenceEnum.DESC;
            } else {
              areaAssignmentSequence = LaneAssignmentSequenceEnum.RAND;
            }
          } else {
            areaAssignmentSequence = LaneAssignmentSequenceEnum.RAND;
          }
        } else {
          areaAssignmentSequence = LaneAssignmentSequenceEnum.RAND;
        }

        // Only a null sequence is filled in, so an area that already has a value keeps it and a
        // rerun changes nothing. The computed value is simply unused in that case.
        if (xcharea.getXchareaLaneAssignmentSequence() == null) {
          xcharea.setXchareaLaneAssignmentSequence(areaAssignmentSequence);
        }

      }
    }
    LOGGER.warn("Ending:" + getClassName());
  }

  /**
   * Loads every GateExchangeAreaDeprecated entity visible in the current transaction's context,
   * which is the facility scope set by upgradeTask.
   */
  private List<GateExchangeAreaDeprecated> getExchangeAreas() {
    DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDeprecated");
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250011.class);
}
