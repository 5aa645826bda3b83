/*
 * Handles a truck visit update request in two separate persistence transactions. The first finds
 * the in-progress visit named by the request, fills in missing gate-id and stage-id children from
 * that visit, and extracts the truck's gate position. The visit is then updated through
 * CreateTruckVisitHandler.findOrCreateTruckVisit. The second transaction reloads the visit by key,
 * rescales unit gross weights from the scale weight when the truck has a tare weight, and writes
 * the visit into the response. Messages from both transactions reach the caller's collector, and
 * everything after the lookup is skipped if the lookup reported an error.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class UpdateTruckVisitHandler extends BaseGateApiHandler implements GateApiConstants {

	@Override
	public void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector, final Element inEUpdateTruckVisit, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
		final Namespace ns = inEUpdateTruckVisit.getNamespace();
		final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inEUpdateTruckVisit, "content", ns));
		final List<UserMessage> visitMessages = new ArrayList<UserMessage>();
		final TruckActionsHolder actions = new TruckActionsHolder(); 
		// A one-element array lets the anonymous callback hand the extracted gate position back to
		// this method; it stays null when no visit is found.
		final TruckGatePosition[] trkGatePos = new TruckGatePosition[1];
		/**
		 * Create/Update TruckVisitDetails record interactions.
		 */
		
		//Find TruckVisit.
		TvTranPersistenceCallback findTvTemplate = new TvTranPersistenceCallback((Long) null , Boolean.FALSE) {
			@Override
			protected void doInTransactionWithBizViolation()
					throws BizViolation {
				TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(inEUpdateTruckVisit, TruckVisitStatusGroupEnum.IN_PROGRESS, true);
	            if(tvdtls != null){
					setTvdtls(tvdtls);
					//Copy the current gate and stage to the request if they were not specified.
					if(inEUpdateTruckVisit.getChild("gate-id", ns) == null){
	                    Element eGateId = new Element("gate-id", ns);
	                    inEUpdateTruckVisit.addContent(eGateId);
	                    eGateId.setText(tvdtls.getTvdtlsGate().getGateId());
	                }
	                if(inEUpdateTruckVisit.getChild("stage-id", ns) == null){
	                    Element eStageId = new Element("stage-id", ns);
	                    inEUpdateTruckVisit.addContent(eStageId);
	                    eStageId.setText(tvdtls.getTvdtlsNextStageId());
	                }
	                // The position is extracted only after the defaults are added, so a request
	                // with no gate or stage gets the visit's current gate and next stage.
	                trkGatePos[0] = TruckGatePosition.extractFromXml(inEUpdateTruckVisit);
	            }
			}
		};
		PersistenceTemplateSessionProhibited  findTruckVisitPt = new PersistenceTemplateSessionProhibited(inUserContext);
		// The lookup runs in its own transaction with its own collector, so an error found here
		// stops the handler before any update is attempted.
		MessageCollector mcFindVisit = findTruckVisitPt.invoke(findTvTemplate);
		ArgoUtils.appendMessagesToCollector(inMessageCollector, mcFindVisit.getMessages());
		if (!mcFindVisit.hasError()) {
			// The key of the found visit is held as a final local so the second callback can
			// reload the visit inside its own transaction.
			final Long tvGkey = findTvTemplate.getTvdtlsGkey();
			boolean checkValidation = XmlUtil.getAttributeBooleanValue(inEUpdateTruckVisit, "validate", false, ns);
			String beanId = "createTruckVisitFacade";
			CreateTruckVisitHandler createTVHandler = (CreateTruckVisitHandler) PortalApplicationContext.getBean(beanId);
			// The visit changes are delegated to the handler registered under this bean id, which
			// gets the found key, the gate position, the shared collector and the actions holder.
			// It writes its messages straight into inMessageCollector, so the weight step below
			// runs whatever it records there.
			createTVHandler.findOrCreateTruckVisit(inUserContext, inEUpdateTruckVisit, false, checkValidation, trkGatePos, tvGkey, visitMessages, GateClientTypeEnum.AUTOGATE, inMessageCollector, actions, null	);
			//Update gross weight for transactions as per scale weight provided.
			TvTranPersistenceCallback updateTvTemplate = new TvTranPersistenceCallback((Long) null , Boolean.FALSE) {
				@Override
				protected void doInTransactionWithBizViolation()
						throws BizViolation {
					// The visit is reloaded by key inside this transaction; the instance from the
					// lookup belonged to the earlier one.
					TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(tvGkey);
					setTvdtls(tvdtls);
					Double truckTareWt = tvdtls.getTvdtlsTruck() != null ? tvdtls.getTvdtlsTruck().getTruckTareWeight() : null;
					// Weights are rescaled only when the visit has a truck with a tare weight;
					// otherwise the visit is written to the response as is.
					if (truckTareWt != null) {
						maintainGrossWeight(tvdtls, truckTareWt);
					}
					// The response element is built after any weight change, so it carries the
					// adjusted values, trimmed by the filter taken from the request's content
					// attribute.
					Element eTruckVisitResponse = GateApiXmlUtil.createTruckVisitElement(tvdtls, ns, responseFilter);
		            inOutEResponse.addContent(eTruckVisitResponse);
				}
			};
			
			PersistenceTemplateSessionProhibited  updateTruckVisitPt = new PersistenceTemplateSessionProhibited(inUserContext);
			MessageCollector mcUpdateVisit = updateTruckVisitPt.invoke(updateTvTemplate);
			ArgoUtils.appendMessagesToCollector(inMessageCollector, mcUpdateVisit.getMessages());
		}
	}

	/**
	 * Totals the recorded weights of units whose container position is on the truck. Null weights
	 * count as 0 in the total. Each such unit is then scaled by (scale weight - tare) / total.
	 */
	private void maintainGrossWeight(TruckVisitDetails inTvdtls, Double inTruckTareWt) throws BizViolation {
		double totalGrossWeight = 0;
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			if(tran.getTranCtrPosition() != null && LocTypeEnum.TRUCK.equals(tran.getTranCtrPosition().getPosLocType())) {
				Double grossWt = tran.getTranUnit().getUnitGoodsAndCtrWtKg();
				totalGrossWeight += grossWt != null? grossWt: 0.0;
			}
		}
		// Example: scale 40000, tare 15000, so 25000. A recorded total of 20000 gives adjFactor
		// 1.25, and a 10000 unit becomes 12500.
		double scaleGrossWt = inTvdtls.getTvdtlsScaleWeight() - inTruckTareWt;
		double adjFactor = scaleGrossWt/totalGrossWeight;
		for(TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			if(tran.getTranCtrPosition() != null && LocTypeEnum.TRUCK.equals(tran.getTranCtrPosition().getPosLocType())) {
				Double unitGrossWt = tran.getTranUnit().getUnitGoodsAndCtrWtKg();
				// Units without a recorded weight are left unchanged
				if (unitGrossWt != null) {
					Double adjustedGrossWt = unitGrossWt * adjFactor;
					// The recorded weight and the advised weight both get the same adjusted value.
					tran.getTranUnit().updateGoodsAndCtrWtKg(adjustedGrossWt);
					tran.getTranUnit().updateGoodsAndCtrWtKgAdvised(adjustedGrossWt);
				}
			}
		}
	}

	@Override
	public boolean isSelfManagedTransactionHandler() {
		return true;
	}
}
