/*
 * Business task of a gate stage type that adapts its persisted fields to the IGateTask view used
 * by gate configuration. The display order is not stored but looked up in the cached master task
 * configuration, and the filter id is resolved by loading the saved query behind the stored filter
 * gkey. Parameters are exposed as a map keyed by parameter id, and clone gives each copy its own
 * parameter set.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class GateBizTask extends GateBizTaskHbr implements Cloneable, IGateTask {

	/**
	 * New tasks start ACTIVE.
	 */
	public GateBizTask() {
		setBiztaskLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}

  	/**
  	 * The base type is assumed non-null; the stage type is passed only for transaction-type bases,
  	 * and a task missing from the cache gives a null order.
  	 */
  	@Override
	public Integer getOrder(int inOccurrence) {
		GateStageBaseType baseType = getBizTaskBasetype();
		GateStageTranType tranType = baseType instanceof GateStageTranType ? (GateStageTranType) baseType : null;
        String stageTypeId = baseType.getBasetypeForm().getDformId();
		GateStageTypeEnum stageType = tranType == null ? null : tranType.getTrantypeStage().getStageType();
        CachedGateTask task = GateTasksMasterConfiguration.getTaskById(stageTypeId, getBiztaskId(), inOccurrence, stageType);
		Integer order = null;
		if (task != null) {
			order = task.getDOrder();
		}
		return order;
	}

	public String getId() {
		return getBiztaskId();
	}

	@Override
	public String getCustomCode() {
		return getBiztaskCustomCode();
	}

	/**
	 * Gkey of the truck action on failure, or null when none is set.
	 */
	public Long getTruckActionGkey(){
		return getBiztaskTruckActionOnFail() != null ? getBiztaskTruckActionOnFail().getTrkactGkey() : null;
	}

	@Override
	public String getTruckActionId(){
		return getBiztaskTruckActionOnFail() != null ? getBiztaskTruckActionOnFail().getTrkactId() : null;
	}

	public Long getFilter() {
		return getBiztaskFilter();
	}

	/**
	 * Null when no filter gkey is stored or no saved query exists for it; otherwise the saved
	 * query's name.
	 */
	@Override
	public String getFilterId() {
		String filterId = null;
		Long filterGkey = getBiztaskFilter();
		if (filterGkey != null) {
			SimpleSavedQuery filter = (SimpleSavedQuery) (Roastery.getHibernateApi().get(SimpleSavedQuery.class, filterGkey));
			if (filter != null) {
				filterId = filter.getQueryName();
			}
		}
		return filterId;
	}


	/**
	 * First space-separated word with its first letter lowercased, e.g. "CheckTruck Stage" gives
	 * "checkTruck".
	 */
	public String getBiztaskBeanId() {
		return StringUtils.uncapitalize(getBiztaskId().split(" ")[0]);
	}

	/**
	 * The TreeMap sorts by parameter id; a duplicate id keeps the last parameter iterated, and
	 * every element must be an IGateTaskParameter.
	 */
	public Map<String, IGateTaskParameter> getIParameterValues() {
		Map<String, IGateTaskParameter> parameters = new TreeMap<String, IGateTaskParameter>();
		Set parametersSet = getBiztaskParams();
		if (parametersSet != null) {
			Iterator itr = parametersSet.iterator();
			while (itr.hasNext()) {
				IGateTaskParameter parameter = (IGateTaskParameter) itr.next();
				parameters.put(parameter.getId(), parameter);
			}
		}
		return parameters;
	}

	/**
	 * Any non-null custom code, including an empty string, marks the task as customized.
	 */
	public Boolean gatetaskIsCustomized() {
		Boolean isCustom = Boolean.FALSE;
		if (getBiztaskCustomCode() != null) {
			isCustom = Boolean.TRUE;
		}
		return isCustom;

	}

	public boolean isSystemTask() {
		return false;
	}

	/**
	 * Case-insensitive match, e.g. "checktruck" matches "CheckTruck"; a null id never matches.
	 */
	public boolean compareTaskId(String inTaskId) {
		return (inTaskId != null) && inTaskId.toLowerCase().equals(getBiztaskId().toLowerCase());
	}

	/**
	 * Adds the derived filter id and the truck action id and gkey to the superclass value object.
	 */
	@Override
	public ValueObject getValueObject() {
		ValueObject vao = super.getValueObject();
		vao.setFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID, getFilterId());
		vao.setFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID,getTruckActionId());
		vao.setFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL,getTruckActionGkey());
		return vao;
	}

	@Override
	public boolean isIncluded() {
		// An unset flag counts as included.
		return getBiztaskIsIncluded() == null ? true : getBiztaskIsIncluded();
	}

	@Override
	public boolean isIncludedDispatch() {
		// An unset flag counts as not included for dispatch.
		return getBiztaskIsIncludedDispatch() == null ? false : getBiztaskIsIncludedDispatch();
	}

	@Override
	public GateBizTask clone() throws CloneNotSupportedException {
		GateBizTask newTask = (GateBizTask) super.clone();
    //When cloning a business task, the set of parameters must also be cloned, otherwise all cloned copies
    //of the task will have their parameters change when one task makes a change to the set of parameters
    if (getBiztaskParams() != null) {
      // Only the set is new: the copy holds the same parameter objects, in the original iteration
      // order.
      Set<Serializable> newParams = new LinkedHashSet<Serializable>();
      for (Serializable param : (Set<Serializable>) getBiztaskParams()) {
        newParams.add(param);
      }
      newTask.setBiztaskParams(newParams);
    }
		return newTask;
	}
}
