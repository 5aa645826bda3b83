/*
 * Compares the equipment numbers expected for a gate visit with those read by a scan, for one
 * equipment class fixed by a subclass through the package-private constructor. execute first
 * decides whether a comparison applies. It then builds the expected map, from the appointments
 * when so configured plus the truck visit's own expectations, and hands it with the scanned map to
 * checkExpectedVsScanned. Every mismatch in either direction becomes a severe message through
 * RoadBizUtil rather than an exception, so all mismatches are collected in one pass.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class RejectScannedEquipmentNbrMismatch extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
	
	/**
	 * Passed to both getExpectedEqIds and getScannedEqIds and used as the first message argument,
	 * so both maps and all messages concern this class only.
	 */
	private EquipClassEnum _eqClass;
	
	RejectScannedEquipmentNbrMismatch(EquipClassEnum inEqClass){
		_eqClass = inEqClass;
	}

	@Override
	public void execute(TransactionAndVisitHolder inTvTran) throws BizViolation {
		String compareScansTo = (String) inTvTran.get("compareScansTo");
		// The source is chosen by a case-insensitive prefix, so "Appointments" and "appointment"
		// both select appointments; any other non-null value matches neither flag and makes the
		// guard below skip the whole check.
		boolean compareToAppointment = compareScansTo != null && compareScansTo.toLowerCase().startsWith("appointment");
		boolean compareToTransaction = compareScansTo != null && compareScansTo.toLowerCase().startsWith("transaction");
		boolean hasAppointment = inTvTran.getAppointments() != null && !inTvTran.getAppointments().isEmpty();
		// Runs only when a scan exists and the source is unset, is transaction, or is appointment
		// with at least one appointment; with no source configured the expected set comes from the
		// visit alone.
		if (inTvTran.getScanSetKey() != null && (compareScansTo == null || compareToTransaction ||
				(compareToAppointment && hasAppointment))) {
			inTvTran.getTv();
			boolean ignoreThrough = inTvTran.isTrue("ignoreThrough");
			boolean includeCancelledReceives = inTvTran.isTrue("includeCanceledReceives"); 
			// Keys are equipment numbers or readable placeholder labels; the value marks through
			// equipment, which ignoreThrough can leave out of both comparison directions.
			Map<String, Boolean> expectedEqIds = new HashMap<String, Boolean>();
			if (compareToAppointment){
				MessageTranslator translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
				Map<Long, String> appointmentScanMap = inTvTran.getAppointmentScanMap();
				// Counter that keeps placeholder keys distinct, e.g. two appointments without any
				// equipment source give "?#1" and "?#2" instead of overwriting one entry.
				int ukn = 0;
				for (GateAppointment gappt : inTvTran.getAppointments()) {
					if (gappt.isReceival() || gappt.isThrough()) {
						// For each receival or through appointment the key is the appointment's
						// own number, else the number mapped from the scan for its gkey, else a
						// size/type/height description from its order item, else a numbered
						// placeholder.
						if(StringUtils.isNotBlank(gappt.getEqNbr())){
							expectedEqIds.put(gappt.getEqNbr(),  gappt.isThrough());
						} else if(appointmentScanMap.containsKey(gappt.getGapptGkey())){
							expectedEqIds.put(appointmentScanMap.get(gappt.getGapptGkey()),  gappt.isThrough());
						} else if(gappt.getGapptOrderItem() != null){
					        ukn++;
					        EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(gappt.getGapptOrderItem());
					        // Size, ISO group and height codes are translated with the thread
					        // user's translator, so a missing-equipment message describes the
					        // expected box in that user's language.
					        String eqLength = translator.getMessage(eqoi.getEqoiEqSize().getCodePropertyKey());
					        String eqType = translator.getMessage(eqoi.getEqoiEqIsoGroup().getCodePropertyKey());
					        String eqHeight = translator.getMessage(eqoi.getEqoiEqHeight().getCodePropertyKey());
							// When no scanned id equals this label it is reported as expected but
							// not scanned; two appointments with the same size, type and height
							// yield the same key and so produce only one entry.
							expectedEqIds.put(" of Type: " + eqType + ", Length: " + eqLength + " and Height: " + eqHeight , false);
						} else{
							ukn++;
							expectedEqIds.put("?#" + ukn, false);
					    }
				    }
				}
			}
			// Added last, so a visit entry with the same key as an appointment entry overwrites it
			// and its through flag wins.
			expectedEqIds.putAll(inTvTran.getTv().getExpectedEqIds(_eqClass, includeCancelledReceives));
			checkExpectedVsScanned(expectedEqIds, ScanSet.getScannedEqIds(inTvTran.getScanSetKey(), _eqClass), ignoreThrough);
		}

	}
	
	/**
	 * Reports the difference in both directions. Example: expected {A:false, B:true}, scanned
	 * {A:false, C:false}; with ignoreThrough on, B is skipped and only C is reported unexpected;
	 * with it off, B is also reported missing.
	 */
	private void checkExpectedVsScanned(Map<String, Boolean> inExpected, Map<String, Boolean> inScanned, boolean inIgnoreThrough) {
		for (Map.Entry<String, Boolean> entry : inExpected.entrySet()) {
			String expectedId = entry.getKey();
			Boolean isThrough = entry.getValue();
			// Through entries take part only when ignoreThrough is off; non-through entries are
			// always checked.
			if (!inIgnoreThrough || !isThrough) {
				if (!inScanned.keySet().contains(expectedId)) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, _eqClass.getKey(), expectedId);
				}
			}
		}
		// Reverse direction; here the through flag comes from the scan's own map, not from the
		// expected side.
		for (Map.Entry<String, Boolean> entry : inScanned.entrySet()) {
			String scannedId = entry.getKey();
			Boolean isThrough = entry.getValue();
			if (!inIgnoreThrough || !isThrough) {
				if (!inExpected.keySet().contains(scannedId)) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, _eqClass.getKey(), scannedId);
				}
			}
		}
	}
}
