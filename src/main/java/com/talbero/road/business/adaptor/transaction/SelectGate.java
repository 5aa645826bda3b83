package com.talbero.road.business.adaptor.transaction;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateYard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * An adapter for selecting the next gate for a gate transaction.
 *
 */
public class SelectGate extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor, GateConfigurationParameterConstants {

	// The name by which this adaptor is registered in the spring application context.
	public static final String BEAN_ID = "selectGate";

	public SelectGate() {
	}

	@Override
	public void execute(final TransactionAndVisitHolder inDao, String inCustomCode) {
		Set<String> includedGateIds = new HashSet<String>();
		// build the list of included gate IDs
		NumberFormat formatter  = new DecimalFormat("00");
		// Reads the parameters gate01Id to gate05Id: i runs 1 to 5 and the "00" pattern pads it,
		// so 3 gives "gate03Id". Missing or empty entries are skipped. If none are set, the filter
		// stays empty and includeGate lets every gate through.
		for (int i=1; i<6; i++) {
			String gateId = (String)inDao.get (MessageFormat.format ("gate{0}Id",
																	 formatter.format (i))) ;
			if (StringUtils.hasLength(gateId)) {
				includedGateIds.add (gateId);
			}
		}

		// The custom code runs before any selection. A non-empty response replaces the
		// position-based selection below.
		RoadBizUtil.callCustomCode (inDao, inCustomCode, SelectGate.BEAN_ID);
		TruckTransaction tran = inDao.getTran();
		
		// Only the first response element is used, as either a Gate or a gate ID. Any other type
		// leaves the next gate unchanged. Neither the stage nor the status is updated in this
		// branch.
		if (!inDao.getCustomCodeResponse().isEmpty()){
			// use the selected gate
			Object gateOrId = inDao.getCustomCodeResponse().get(0);
			if( gateOrId instanceof Gate){
				tran.setTranNextGate((Gate)gateOrId);
			} else if( gateOrId instanceof String){
				tran.setTranNextGate(Gate.findGateById((String)gateOrId, true));
			}
		} else {
			// select the next gate
			selectGateForPosition(tran, includedGateIds);

			// The next stage is recomputed once a gate may have been set. The status is reset for
			// the stage only while the transaction is still ok.
			tran.determineNextStage();
			if (tran.isOk()) {
				tran.setStatusOkForStage();
			}
		}
	}

	/**
	 * Selects the next gate for the given transaction.
	 * @param inTran - the transaction for which the next gate should be selected.
	 * @param inGateIdFilter - limits the selection to the specified gate IDs.
	 */
	private void selectGateForPosition(TruckTransaction inTran, Set<String> inGateIdFilter) {

		// determine which gate(s) to select form, based on the position of inTran's equipment
		LocPosition pos = inTran.getEqPosition();
		Set<Gate> gatesMatchingBlock = new HashSet<Gate>();
		Set<Gate> gatesAllBlocks = new HashSet<Gate>();
		Set<Gate> gatesAllYards = new HashSet<Gate>();
		// Gates with no yards configured apply to every yard. They are the last fallback.
		for (Gate gate : Gate.findAllGatesForFacility (ContextHelper.getThreadFacility())) {
			if (!gate.specifiesYards()) {
				includeGate (gate, gatesAllYards, inGateIdFilter);
			}
		}
		// A null or non-yard position can only be served by gates that specify no yards.
		if (pos != null && pos.isYardPosition()) {
			Yard yard = Yard.loadByGkey (pos.getPosLocGkey());
			for (GateYard gateYard : GateYard.findGatesForYard(yard)) {
				if (gateYard.specifiesBlocks()) {
					// the gate declares the yard blocks for which it's valid
					if (gateYard.isBlockServicedByGate (pos)) {
						includeGate (gateYard.getGateyardGate(), gatesMatchingBlock, inGateIdFilter);
					}
				} else {
					includeGate (gateYard.getGateyardGate(), gatesAllBlocks, inGateIdFilter);
				}
			}
		}
		// Gates matching the block come first, then gates taking the whole yard, then gates with
		// no yards. A lower tier is ignored as soon as a higher one has any entry.
		Set<Gate> gates;
		if (!gatesMatchingBlock.isEmpty()) {
			gates = gatesMatchingBlock;
		} else if (!gatesAllBlocks.isEmpty()) {
			gates = gatesAllBlocks;
		} else {
			gates = gatesAllYards;
		}
		
		// select the next gate from the list
		
		// copy yard and block into local variables so it's easier to see what's
		//  getting into the error messages
		String posName = null;
		String blockName = null;
		if (pos != null) {
			posName = pos.getPosName();
			blockName = pos.getBlockName();
		}
		// "?" stands in for a missing position or block so the message arguments are never null.
		if (posName == null) {
			posName = "?";
		}
		if (blockName == null) {
			blockName = "?";
		}
		// With zero or several candidates, only a severe message is appended. The next gate keeps
		// whatever value it had.
		if (gates.isEmpty()) {
			// No gates are defined (or apply) for the position.  This is an error.
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_DETERMINE_GATE_FOR_POSITION, null,
				new String[]{posName, blockName});
		} else if (gates.size() > 1) {
			// More than one gate is defined (or applies) to the position. This is an error.
			StringBuilder gateIds = new StringBuilder();
			// Builds a comma-separated list such as "GATE1,GATE3". Its order follows the HashSet,
			// so it is not stable.
			for (Gate gate : gates) {
				if (gateIds.length() > 0) {
					gateIds.append (',');
				}
				gateIds.append (gate.getGateId());
			}
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__MORE_THAN_1_GATE_FOR_POSITION, null,
				new String[]{gateIds.toString(), posName, blockName});
		} else {
			// exactly one gate defined (or applies) to the position.  This is what we want.
			Gate gate = gates.iterator().next();
			inTran.setTranNextGate (gate);
		}
	}

	/**
	 * Verifies inGate passes the gate ID filter and includes it in the {@code inIncludeInSet}.
	 * @param inGate - the gate to include.
	 * @param inIncludeInSet - the set in which the gate will be included.
	 * @param inGateIdFilter - the gate ID filter.
	 */
	private void includeGate (Gate inGate, Set<Gate> inIncludeInSet, Set<String> inGateIdFilter) {
		// An empty filter means no restriction. Otherwise the gate ID must be one of the
		// configured IDs.
		if (inGateIdFilter.isEmpty()) {
			inIncludeInSet.add (inGate);
		} else if (inGateIdFilter.contains (inGate.getGateId())) {
			inIncludeInSet.add (inGate);
		}
	}

	/**
	 * Not supported; this adaptor must be run through {@code execute(TransactionAndVisitHolder, String)}.
	 * Always throws a system failure.
	 * @param inOutDao - {@inheritDoc}
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		throw BizFailure.create (FrameworkPropertyKeys.FAILURE__SYSTEM, null);
	}
}
