/*
 * Build 250012 upgrade that reworks truck actions and gate configurations. upgradeTask first runs
 * setOperatorOnTruckAction once in a global system-context transaction. Then, for each Operator
 * key, it runs two transactions in a fixed order under that operator's system context:
 * moveTruckActionsToOperator, which removes duplicate active truck actions, and doUpgradeForScope,
 * which repairs stages that have no type and adds a CheckTruckOKAtStage pre-stage task where it is
 * missing. Messages from both scoped transactions of every operator are merged into the returned
 * collector.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageBaseType;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class RoadUpgradeAction250012 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

  private static final Integer BUILD_NUMBER = 250012;

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @SuppressWarnings("serial")
  @Override
  public MessageCollector upgradeTask() {
    LOGGER.warn("Starting " + getClassName());
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // Runs before the operator loop, so operators are reassigned across all truck actions before
    // duplicates are pruned per operator.
    setOperatorOnTruckAction();

    List<Serializable> oprGkeyList = getScopeGkeys("Operator");
    for (Serializable oprGkey : oprGkeyList) {
      PersistenceTemplate ptOperator = new PersistenceTemplate(
        ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));

                // Duplicate removal is its own transaction and finishes before the configuration
                // upgrade transaction for the same operator starts.
                MessageCollector mcScoped = ptOperator.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
              moveTruckActionsToOperator();
            }
          });
        for (UserMessage um : mcScoped.getMessages()) {
            mc.appendMessage(um);
        }
        
        MessageCollector mcScoped1 = ptOperator.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                doUpgradeForScope();
            }
        });
        for (UserMessage um : mcScoped1.getMessages()) {
            mc.appendMessage(um);
        }
    }

    LOGGER.warn(getClassName() + " finished");
    return mc;
  }

  /**
   * Runs a domain query for the named entity under the global system context and returns the
   * matching primary keys. The list is empty if there are none.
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
    // Always throws, because the work only runs through the operator-scoped transactions in
    // upgradeTask.
    throw new SystemRuntimeException("Upgrade can only be called with facility context");
  }

  @SuppressWarnings("deprecation")
  protected void doUpgradeForScope() {
    // Account for stages with a null stage type
    DomainQuery dqStageTypeFix = QueryUtils.createDomainQuery("GateConfigStage");
    // Every stage with a null type is set to IN. An error naming the configuration is logged when
    // the stage belongs to one; otherwise only an info line is logged.
    for(GateConfigStage stage: (List<GateConfigStage>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dqStageTypeFix)){
      if(stage.getStageType() == null){
        stage.setStageType(GateStageTypeEnum.IN);
        GateConfiguration config = stage.getStageGateConfig();
        if(config != null){
          LOGGER.error("BAD GATE CONFIGURATION " + config.getGateConfigId());
          LOGGER.error("Stage "+stage.getStageId() + " has a null stage type - setting to IN");
        }else{
          LOGGER.info("No Gate Configuration for stage " + stage.getStageId());
        }
      }
    }
    // The flush pushes the repaired stage types to the database before the gate configurations are
    // queried and cached below.
    Roastery.getHibernateApi().flush();

    String checkTruckOKAtStageId = "CheckTruckOKAtStage";
    DomainQuery dqConfig = QueryUtils.createDomainQuery("GateConfiguration");
    for (GateConfiguration persistedConfig : (List<GateConfiguration>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dqConfig)) {
      //Get the cached gate config.  An exception will be thrown if there are error in the config
      CachedGateConfiguration config = null;
      // A BizFailure is logged with its stack trace and leaves config null. That configuration is
      // then skipped and the loop moves on to the next one instead of failing.
      try {
        config = GateConfigFactory.getCachedGateConfiguration(persistedConfig);
      } catch (BizFailure bfe) {
        LOGGER.error(ExceptionUtils.getStackTrace(bfe));
      }

      if(config != null){
        List<CachedGateStageVisitConfiguration> stageTvConfigs = config.getStageTruckVisitConfigs();

        for (CachedGateStageVisitConfiguration stageTvConfig : stageTvConfigs) {
          // Only gate stages are checked, and only their PRE_STAGE tasks are searched for the
          // check task.
          if(stageTvConfig.isGateStage()){
            List<CachedGateTask> tasks = stageTvConfig.getTasks(GateTaskTimingEnum.PRE_STAGE);

            if(!CachedGateTask.isIncluded(checkTruckOKAtStageId, tasks)){
              //The task isn't included yet, so add it to the stage's truck visit configuration
              GateConfigStage persistedStage = GateConfigStage.findGateConfigStage(stageTvConfig.getId(), persistedConfig, "N/A");
              GateStageBaseType persistedStageTvConfig = persistedStage.getStageTruckVisitConfiguration();
              addBizTask(persistedStageTvConfig, checkTruckOKAtStageId, false);
            }
          }
        }
      }
    }
  }

  /**
   * First makes the fcy_gkey column of road_truck_actions nullable. Then, for each truck action
   * that has both an operator and a facility, it replaces the operator with the operator of the
   * facility's complex. Actions missing either value are left unchanged.
   */
  @SuppressWarnings("unchecked")
  private void setOperatorOnTruckAction() {
    PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    ptGlobal.invoke(new CarinaPersistenceCallback() {
      @SuppressWarnings("deprecation")
      @Override
      protected void doInTransaction() {
        _dbHelper.makeColumnNullable("road_truck_actions", "fcy_gkey");
        DomainQuery dq = QueryUtils.createDomainQuery("TruckAction");
        List<TruckAction> actions = (List<TruckAction>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        for (TruckAction trkact : actions) {
          if (trkact.getTrkactOperator() != null && trkact.getTrkactFacility() != null) {
            trkact.setTrkactOperator(trkact.getTrkactFacility().getFcyComplex().getCpxOperator());
          }
        }
      }
    });
  }

  /**
   * Removes duplicate active truck actions sharing the same id, keeping the first one found.
   */
  private void moveTruckActionsToOperator() {
    // The set collapses repeated ids, so each id is queried only once. For example, active actions
    // with ids A, A and B give the set {A, B}.
    Set<String> actionIds = new HashSet<String>();
    DomainQuery dq = QueryUtils.createDomainQuery("TruckAction")
      .addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

    List<TruckAction> actions = (List<TruckAction>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    for (TruckAction trkact : actions) {
      actionIds.add(trkact.getTrkactId());
    }

    for (String actionId : actionIds) {
      DomainQuery dq1 = QueryUtils.createDomainQuery("TruckAction")
        .addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_ID, actionId))
        .addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
      List<TruckAction> actions1 = (List<TruckAction>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq1);
      // For each id, the action at index 0 is kept and every later one is deleted. Which row
      // survives depends on the query's return order, and no ordering is set on the query. In the
      // example above, id A returns two rows and the second is deleted.
      for (int i = 0; i < actions1.size(); i++) {
        TruckAction trkact = actions1.get(i);
        if (i != 0) {
          Roastery.getHibernateApi().delete(trkact);
        }
      }
    }
  }

  /**
   * Builds a task that is always marked included, uses its id as its description, links it to the
   * given stage base type, and saves it. The dispatch flag is passed in by the caller.
   */
  private void addBizTask(GateStageBaseType inBaseType, String inBizTaskId, Boolean inIsIncludeDispatch) {
    GateBizTask bizTask = new GateBizTask();
    bizTask.setBiztaskId(inBizTaskId);
    bizTask.setBiztaskDescription(inBizTaskId);
    bizTask.setBizTaskBasetype(inBaseType);
    bizTask.setBiztaskIsIncluded(Boolean.TRUE);
    bizTask.setBiztaskIsIncludedDispatch(inIsIncludeDispatch);
    HibernateApi.getInstance().save(bizTask);
  }

  private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250012.class);
}
