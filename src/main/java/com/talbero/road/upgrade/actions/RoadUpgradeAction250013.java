/*
 * Build 250013 upgrade that sets the retry flag on stored truck actions. Operator keys are
 * gathered in a global system-context transaction. doUpgradeForScope then runs once per operator,
 * in a transaction under that operator's system context, and each transaction's messages are
 * merged into the returned collector.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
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
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class RoadUpgradeAction250013 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

  private static final Integer BUILD_NUMBER = 250013;

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @SuppressWarnings("serial")
  @Override
  public MessageCollector upgradeTask() {
    LOGGER.warn("Starting " + getClassName());
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    List<Serializable> oprGkeyList = getScopeGkeys("Operator");
    for (Serializable oprGkey : oprGkeyList) {
      PersistenceTemplate ptOperator = new PersistenceTemplate(
        ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));

                // Each operator gets its own transaction, and its messages are appended to the
                // shared collector below.
                MessageCollector mcScoped = ptOperator.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                doUpgradeForScope();
            }
        });
        for (UserMessage um : mcScoped.getMessages()) {
            mc.appendMessage(um);
        }
    }

    LOGGER.warn(getClassName() + " finished");
    return mc;
  }

  /**
   * Returns the primary keys of every row of the named entity, read in a separate global
   * system-context transaction. The list is empty when there are none.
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
      List<TruckActionEnum> trkactEnums = (List<TruckActionEnum>) TruckActionEnum.getEnumList();
      for(TruckActionEnum trkactEnum : trkactEnums){
          // The flag is reset for every enum value, so non-retry actions are set to false
          // explicitly rather than left as they were. Only RETRY, RETRY_PIN and RETRY_XPS become
          // true.
          boolean isRetry = false;
          if(TruckActionEnum.RETRY.equals(trkactEnum)
                  ||TruckActionEnum.RETRY_PIN.equals(trkactEnum)
                  ||TruckActionEnum.RETRY_XPS.equals(trkactEnum)){
              isRetry = true;
          }
          // The truck action is looked up by the enum's key. Enum values with no stored action are
          // skipped.
          TruckAction trkact = TruckAction.findById(trkactEnum.getKey());
          if(trkact != null){
              trkact.setTrkactIsRetry(isRetry);
          }
      }
  }

  private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250013.class);
}
