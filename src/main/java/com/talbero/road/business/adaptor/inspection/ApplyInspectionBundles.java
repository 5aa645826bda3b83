/*
 * Brings the transaction's bundled equipment into line with the bundles recorded on an inspection.
 * Container transactions use the container hook and bare-chassis transactions the chassis hook.
 * Each inspection bundle is found or created on the transaction, given damages if it has none, and
 * given an equipment type. Transaction bundles missing from the inspection are then removed. For
 * each bundle kept, an active preadvised unit whose equipment is in the primary role is switched
 * to payload.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.model.Bundle;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class ApplyInspectionBundles extends BaseGateTaskInspectionAdaptor {

	public static final String BEAN_ID = "applyInspectionBundles";

	@Override
	public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
	  // On the container hook, only container transactions take bundles.
	  if (inTran.isContainer()) {
      applyInspectionBundles(inTran, inInspection);
	  }
	}

  @Override
  public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
    if (inTran.isBareChassis()) {
      applyInspectionBundles(inTran, inInspection);
    }
  }

  private void applyInspectionBundles(TruckTransaction inTran, RoadInspection inInspection)
            throws BizViolation {
        // A null inspection bundle set leaves the transaction's bundles untouched. An empty set
        // falls through and removes all of them in the loop below.
        if (inInspection.getInspBundles() != null) {
          if (inTran.getTranBundle() == null) {
            inTran.setTranBundle(new LinkedHashSet<TruckTransactionBundle>());
          }
          // Walks a TreeSet copy, so bundles are handled in Bundle's natural order, and new
          // bundles enter the LinkedHashSet in that order.
          for (Bundle inspectionBundle : new TreeSet<Bundle>(inInspection.getInspBundles())) {
            TruckTransactionBundle bundle = inTran.getBundledEquipment(inspectionBundle.getBndlEqId());
            if (bundle == null) {
              bundle = TruckTransactionBundle.create(inTran, inspectionBundle.getBndlEqId());
              inTran.getTranBundle().add(bundle);
            }
            
            UnitEquipDamages inspDamages = inspectionBundle.getBndlDmg();
            if (inspDamages != null) {
              UnitEquipDamages bundleDamages = bundle.getTranbundleDmg();
              // Damages already on the transaction bundle win; inspection damages only fill an
              // empty slot.
              if (bundleDamages == null) {
                bundle.setTranbundleDamages(inspDamages);
              }
            }
            
            // The type comes from the equipment record when one exists. Otherwise it falls back to
            // the inspection's equipment type, so an unknown id gets the inspected type.
            Equipment eq = Equipment.findEquipment(inspectionBundle.getBndlEqId());
            if (eq == null) {
              bundle.setTranbundleEquipType(inInspection.getInspEqType());
            } else {
              bundle.setTranbundleEquipType(eq.getEqEquipType());
            }
          }
          
          //Remove Bundles that are not present in inspection
          Iterator<TruckTransactionBundle> itr = inTran.getTranBundle().iterator();
          while(itr.hasNext()){
            TruckTransactionBundle bundle = itr.next();
            boolean isInInspection = false;
            // A transaction bundle is kept when any inspection bundle's equipment id equals its
            // bundle number.
            for(Bundle inspectionBundle : (Set<Bundle>) inInspection.getInspBundles()){
              if(inspectionBundle.getBndlEqId().equals(bundle.getTranbundleNbr())){
                isInInspection = true;
              }
            }
            if (!isInInspection){
              // Removing through the iterator lets the set change while it is being walked,
              // without a ConcurrentModificationException.
              itr.remove();
            } else {
              //Find if was preadvised as primary
              Equipment eq = Equipment.findEquipment(bundle.getTranbundleNbr());
              if(eq != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                // Only a preadvised unit in the primary role changes. Units that are not
                // preadvised, or that hold another role, are left as they are.
                if (unit != null && unit.isUnitPreadvised() && EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole())){
                  unit.updateUnitEqRole(EqUnitRoleEnum.PAYLOAD);
                  // The flush sends the role change to the database at once, once for each unit
                  // that changed.
                  Roastery.getHibernateApi().flush();
                }
              }
            }
          }
            
        }
    }

	@Override
	public String[] getDependentTasks() {
		// Names by bean id the task that must come first: the container inspection wait.
		return new String[] {"waitForContainerInspection"};
	}
}
