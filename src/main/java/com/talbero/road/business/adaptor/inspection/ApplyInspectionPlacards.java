package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  This adapter applies placard information recorded in a road inspection
 *  to the current gate transaction.  The placard set is only applied if the
 *  inspection has recorded the placards that were seen; otherwise only the
 *  inspection's "is placarded" flag is taken over.
 */

public class ApplyInspectionPlacards extends BaseGateTaskInspectionAdaptor {

	public static final String BEAN_ID = "applyInspectionPlacards";
	
    public ApplyInspectionPlacards() {
        super();
    }

    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
    	
    	// The inspection's placards are copied into a fresh set, so the sync below reads its own
    	// collection and not the one held by the inspection.
    	Set<Placard> inspectionPlacards = new HashSet<Placard>();
    	if (inInspection.getInspPlacards() != null) {
            inspectionPlacards.addAll(inInspection.getInspPlacards());
            applyInspectionPlacards(inTran, inspectionPlacards );
            // The flag follows the placard set after the sync, not the inspection's flag. A
            // recorded but empty placard set therefore leaves the transaction not placarded.
            inTran.setTranIsPlacarded(!(inTran.getTranPlacards().isEmpty()));
        } else {
            // no placard set recorded in last inspection; just take the result of "obviously placarded?"
            inTran.setTranIsPlacarded(inInspection.getInspIsPlacarded());
        }
        // The placarded-ok result is taken over in both branches, whether or not placards were
        // recorded.
        inTran.setTranIsPlacardedOk(inInspection.getInspIsPlacardedOk());
        
    }

    /**
     * Makes the transaction's placards match the inspection by placard text. Missing ones are
     * created, existing matches are kept as they are, and any without a match are removed.
     */
    private void applyInspectionPlacards(TruckTransaction inTran, Set<Placard> inInspectionPlacards) {
        if(inTran.getTranPlacards() == null){
            inTran.setTranPlacards(new HashSet<TransactionPlacard>());
        }
        for(Placard inspectionPlacard : inInspectionPlacards){
            TransactionPlacard placard = inTran.getPlacard(inspectionPlacard.getPlacardText());
            if(placard == null){
                placard = TransactionPlacard.create(inTran, inspectionPlacard);
                inTran.getTranPlacards().add(placard);
            }           
        }
        //Remove old placards from tran if they don't exist in inspection.
        Iterator<TransactionPlacard> itr = inTran.getTranPlacards().iterator();
        // Removal goes through the iterator so the set can be changed while it is being walked.
        while(itr.hasNext()){
            TransactionPlacard placard = itr.next();
            boolean isInInspection = false;
            for(Placard inspectionplacard : inInspectionPlacards){
                if(placard.getTranplacardPlacard().getPlacardText().equals(inspectionplacard.getPlacardText())){
                    isInInspection = true;
                }
            }
            if(!isInInspection){
                itr.remove();
            }
        }

    }

    /**
     * waitForContainerInspection sets the container inspection that execute reads, so it must run
     * before this task.
     */
    public String[] getDependentTasks() {
        String[] deps = {"waitForContainerInspection", "applyObservedPlacardsToUnit"};
        return deps;
    }

}
