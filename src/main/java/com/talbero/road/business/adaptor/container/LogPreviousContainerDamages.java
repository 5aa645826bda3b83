/*
 * Gate task that reports, as a single INFO message, the damages recorded on the departed unit
 * found for the transaction's container. The holder value "dmgSeverity" picks the filter: an empty
 * value means ALL, and any value other than ALL or MAJOR_ONLY logs a SEVERE invalid-parameter
 * message and stops the task. Otherwise it walks the damage items of that unit's primary equipment
 * and passes each one through checkForSeverity.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class LogPreviousContainerDamages extends BaseGateTaskAdaptor{

	public static final String BEAN_ID = "logPreviousContainerDamages";	
	private static final String MAJOR_ONLY = "MAJOR_ONLY";
	private static final String ALL = "ALL";
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
			// Read from the holder by key, so the parameter is whatever the gate workflow stored
			// under "dmgSeverity".
			String dmgSeverityParam = (String)inOutDao.get("dmgSeverity");
			if(StringUtils.isEmpty(dmgSeverityParam)) { //Use the default
				dmgSeverityParam = ALL;
			} else if(!ALL.equals(dmgSeverityParam) && !MAJOR_ONLY.equals(dmgSeverityParam)){ //Log the invalid param message
				// The message arguments are the rejected value, the task name and the allowed
				// values "MAJOR_ONLY, ALL"; the return that follows skips the unit lookup.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null,
						                                          new String[] {
						                                        		  dmgSeverityParam,
						                                        		  "LogPreviousContainerDamages",
						                                        		  MAJOR_ONLY + ", " +ALL
						                                          });
				return;
			}

            Equipment ctr = tran.getTranContainer();

            if (ctr != null) {
                UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
                Complex cpx = ContextHelper.getThreadComplex();
                // Searches within the thread's complex; if no departed unit is found, nothing is
                // logged.
                Unit departedUnit = uf.findDepartedUnit(cpx , ctr);

            	if (departedUnit != null) {
                	UnitEquipment ue = departedUnit.getUnitPrimaryUe();
                	if (ue != null) {
                    	UnitEquipDamages damages = ue.getUeDamages();
                    	if (damages != null){
                    		Iterator iter = damages.getDamageItemsIterator();
                    		// A single buffer collects every matching item, and the message is
                    		// appended whenever damages exist, even if no item matched.
                    		StringBuffer buf = new StringBuffer();
                    		while(iter.hasNext()){
                    			UnitEquipDamageItem item = (UnitEquipDamageItem)iter.next();
                    			if(item != null && checkForSeverity(item, dmgSeverityParam)){
                    				//Adding the \n at the start so that we can print messages in multiple lines in GateWorkList column,
                    				//as these messages are separated by 'space' when displayed in GateWorkList
		                    		buf.append("\n");
		                    		// Each item becomes one line in the form "\n<type>,
		                    		// <component>, <severity key>, <local date>.", and the date
		                    		// part is left out when no reported date is set.
		                    		buf.append(item.getDmgitemType() == null ? null : item.getDmgitemType().getEqdmgtypId());
		                    		buf.append(item.getDmgitemComponent() == null ? null : ", " + item.getDmgitemComponent().getEqcmpId());
		                    		buf.append(item.getDmgitemSeverity() == null ? null : ", " + item.getDmgitemSeverity().getKey());
		                    		buf.append(item.getDmgitemReported() == null ? "" : ", " + ArgoUtils.convertDateToLocalDateOnly(item.getDmgitemReported()));
		                    		buf.append(".");
                    			}
		                    }
                    		RoadBizUtil.getMessageCollector().appendMessage(
                    				MessageLevel.INFO, RoadPropertyKeys.GATE__MISSION_PREVIOUS_CONTAINER_DAMAGES, null, new String[] {buf.toString()});
                    	}
                }
            }
		}
	}
	}

	/**
	 * A method to check if the passed in Damage Item matches the severity of the parameter passed in. If it is 'ALL', every thing matches. If it is 'MAJOR_ONLY' and the Damage's severity is not 'MAJOR' return false.
	 * @param inDmgItem
	 * @param inDmgSeverityParam
	 * @return boolean
	 */
	private boolean checkForSeverity(UnitEquipDamageItem inDmgItem, String inDmgSeverityParam){
		if(ALL.equals(inDmgSeverityParam)){
			return true;
		}
		// An item whose severity is not set does not equal MAJOR, so it is dropped under
		// MAJOR_ONLY.
		if(EqDamageSeverityEnum.MAJOR.equals(inDmgItem.getDmgitemSeverity()) && MAJOR_ONLY.equals(inDmgSeverityParam)){
			return true;
		}
		return false;
	}
}
