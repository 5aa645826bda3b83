/*
 * Holds the working state of one gate step for a truck visit and its transaction. This state
 * covers the visit, the transaction, appointments looked up by number, scan-to-appointment
 * mappings, documents and print requests, inspections, truck actions and custom-code responses.
 * The constructor resolves the stage, taking the visit's next stage when none is given. It then
 * loads console and lane from the thread's user context, infers a lane from the visit if the
 * console gave none, and seeds the document batch number. Base-holder field reads go through
 * getValueSource, which picks the appointment on appointment stages and otherwise the transaction
 * or visit. Call setApptNbrs before getAppointments or getAppointmentsInbound, which read the
 * appointment map without a null check, and call resetCustomCodeResponse before
 * addCustomCodeResponse.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.carina.announcement.business.Announcement;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.ISavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Implementing the constants interface lets the parameter constants be used here unqualified.
 */
public class TransactionAndVisitHolder extends BaseGateConfigHolder implements GateConfigurationParameterConstants {

	private TruckVisitDetails _tv = null;

	private List<Long> _apptNbrs = null;

	/**
	 * Keyed by appointment number and rebuilt as a TreeMap by setApptNbrs, so values come back in
	 * ascending number order; null until that call.
	 */
	private Map<Long, GateAppointment> _appts; // Map because multiple scans to
	// single appointment should use the same object


	/*
	 * Map of references to the appointments to the equipment ids they are associated to. 
	 * For matching appointments to the scans that are associated to them.
	 */
	private Map<Long, String> _appointmentScanMap;
	/**
	 * Same shape as the scan map but holds chassis ids; both scan maps are keyed by appointment
	 * gkey, not by the appointment number used in _appts.
	 */
	private Map<Long, String> _appointmentScanChassisMap;

	private TruckTransaction _tran = null;

	private PrintRequestList _printRequests = null;

	/**
	 * Raw map from transaction gkey to a LinkedHashSet of documents, created lazily by
	 * ensureDocumentSet, so insertion order is kept and a repeated document is stored once.
	 */
	private Map _documents;

	private Lane _lane = null;

	private Console _gateConsole = null;
	private boolean _isTroubleClerk = false;
	private Long _scanSetKey;
	private Unit _dismountedChassisUnit;
	private boolean _sendToTrouble;
	private GateClientTypeEnum _clientType;
	private GateAppointment _appt;
	/**
	 * A flag indicating if the appointment is for validation only.
	 */
	private boolean _isApptValidationOnly;
	private Date _appointmentDate;
	private String _exchangeAreaId;
	private String _exchangeLaneId;
	private List<EquipmentOrderItem> _orderItems;
	private Set<ChassisProfile> _chassisProfiles;
	private boolean _isAborted;
	private boolean _hasAppointmentFailure;
	/**
	 * Batch number for the next document: one more than the latest existing document's batch, or 1
	 * when none is found.
	 */
	private long _documentBatchNbr;

	private boolean _orderQtyCheckIncludesPreadvice;

	private boolean _orderQtyCheckIncludesReserved;



	private RoadInspection _ctrInspection;
	private RoadInspection _chsInspection;

	/**
	 * Every distinct action recorded for this step, while _truckAction keeps only the worst of
	 * them.
	 */
	private Set<TruckAction> _actionCodes;
	private TruckAction _truckAction;
	private TruckVisitAppointment _tva;
	private List<Object> _customCodeResponse;
	private List<Announcement> _announcementList;
	private boolean _breakAfterCustomCode;

	/**
	 * Flag indicating whether the XPS call was skipped.
	 */
	private boolean _xpsCallSkipped;

	private FieldChanges _fieldChanges;

	private List<? extends Serializable> _extensionData;

	//Flag indicating whether the container or chassis was selected by XPS.
	private boolean _ctrOrChsSelectedByXps;


	/**
	 * Fields keep their defaults; the scan maps are only created by the four-argument constructor,
	 * so they stay null here.
	 */
	@Deprecated
	public TransactionAndVisitHolder() {
	}


	@Deprecated
	public TransactionAndVisitHolder(TruckVisitDetails inTv, TruckTransaction inTran) {
		// Passes a null stage id so the stage is taken from the visit's next stage; inTv must not
		// be null since its gate is read first.
		this(inTv.getTvdtlsGate(), null, inTv, inTran);
	}

	/**
	 * Example: with a null stage id and a visit, the base holder gets the visit's next stage id;
	 * with a null visit as well, the stage id stays null and the internal flag is false.
	 */
	public TransactionAndVisitHolder(
			Gate inGate, String inStageId, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
		//Transaction to be set for later so work with current or next stage from inTvdtls
		super(inGate, (inStageId == null && inTvdtls != null)
				? inTvdtls.getTvdtlsNextStageId() : inStageId,
				(inTvdtls != null ? inTvdtls.isInternal() : false));

		// Runs first so a lane chosen on the console wins; the visit is only consulted when this
		// leaves _lane null.
		populateConsoleAndLane();
		//Infer the lane from the tv, even if the transaction is null.
		if (_lane == null && inTvdtls != null) {
			Lane lane = null;
			// Yard stages use the visit's exchange lane, in-stages its entry lane and out-stages
			// its exit lane; with no stage no lane is inferred.
			if (_stage != null) {
				if (_stage.isYard()) {
					lane = inTvdtls.getTvdtlsExchangeLane();
				} else if (_stage.isInStage()) {
					lane = inTvdtls.getTvdtlsEntryLane();
				} else if (_stage.isOutStage()) {
					lane = inTvdtls.getTvdtlsExitLane();
				}
			}
			// The inferred lane is only kept if the visit's carrier is actually in it; otherwise
			// _lane stays null.
			if (lane != null && lane.isCarrierInLane(inTvdtls.getCvdCv())) {
				_lane = lane;
			}
		}
		_tv = inTvdtls;
		_tran = inTran;
		if (_tran != null) {
			// Links the transaction back to this holder before any document lookup.
			_tran.setBizTaskParms(this);
			// The transaction's latest document decides the batch; the visit's is used only when
			// there is no transaction, and with neither the batch stays 0.
			setNextDocumentBatchNbr(Document.findLatestDocByType(_tran, null));
		} else if (_tv != null) {
			setNextDocumentBatchNbr(Document.findLatestDocByType(_tv, null));
		}
		// Created last, fresh and empty for each holder.
		_appointmentScanMap = new HashMap<>();
		_appointmentScanChassisMap = new HashMap<>();
	}

	/**
	 * Example: latest document with batch 4 gives 5; a null document or a null batch gives 1.
	 */
	private void setNextDocumentBatchNbr(Document inDoc) {
		if (inDoc != null && inDoc.getDocBatchNbr() != null) {
			_documentBatchNbr = inDoc.getDocBatchNbr() + 1l;
		} else {
			_documentBatchNbr = 1l;
		}
	}

	private void populateConsoleAndLane() {

		// With no user context, or no console gkey in it, neither console nor lane is set.
		ArgoUserContext userContext = (ArgoUserContext) ContextHelper.getThreadUserContext();
		Serializable consoleGkey = null;
		if (userContext != null) {
			consoleGkey = userContext.getConsoleGkey();
		}

        if (consoleGkey != null) {
            _gateConsole = Console.loadByPrimaryKey(consoleGkey);
            if (_gateConsole != null) {
                // The console's selected hardware lane may itself be null.
                _lane = _gateConsole.getHwLaneSelected();
            }
        }
	}

	/**
	 * Replaces any earlier appointments; numbers with no matching appointment are simply absent,
	 * and duplicate numbers collapse into one entry.
	 */
	public void setApptNbrs(List<Long> inApptNbrs) {
		_apptNbrs = inApptNbrs;
		_appts = new TreeMap<>();
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		for (GateAppointment gappt : af.findAppointmentsByNbr(_apptNbrs, null)) {
			_appts.put(gappt.getGapptNbr(), gappt);
		}
	}

	/**
	 * Keeps receival and through appointments in a HashSet, so the result has no defined order.
	 */
	public Set<GateAppointment> getAppointmentsInbound() {
		Set<GateAppointment> ibGappts = new HashSet<>();
		for (GateAppointment gappt : _appts.values()) {
			if (gappt.isReceival() || gappt.isThrough()) {
				ibGappts.add(gappt);
			}
		}
		return ibGappts;
	}

	/**
	 * A later scan for the same appointment replaces the earlier id, e.g. mapping two containers
	 * in turn to gkey 7 leaves only the second.
	 */
	public void mapScanToAppointment(String inEqId, GateAppointment inGappt) {
		_appointmentScanMap.put(inGappt.getGapptGkey(), inEqId);
	}

	public void mapScanChassisToAppointment(String inEqId, GateAppointment inGappt) {
		_appointmentScanChassisMap.put(inGappt.getGapptGkey(), inEqId);
	}

	/**
	 * Returns a copy so callers cannot alter the holder's mappings.
	 */
	public Map<Long, String> getAppointmentScanMap() {
		Map<Long, String> appointmentScanMap = new HashMap<>();
		appointmentScanMap.putAll(_appointmentScanMap);
		return appointmentScanMap;
	}

	public Map<Long, String> getAppointmentScanChassisMap() {
		Map<Long, String> appointmentScanChassisMap = new HashMap<>();
		appointmentScanChassisMap.putAll(_appointmentScanChassisMap);
		return appointmentScanChassisMap;
	}

	/**
	 * Two overloads share the Lane field; a GateLane set through the other one is returned by
	 * getLane as a Lane.
	 */
	public void setLane(Lane inLane) {
		_lane = inLane;
	}


	public void setExtensionData(List<? extends Serializable> inExtensionData) {
		_extensionData = inExtensionData;
	}

	public List<? extends Serializable> getExtensionData() {
		return _extensionData;
	}

	public List<Long> getApptNbrs() {
		return _apptNbrs;
	}

	public Collection<GateAppointment> getAppointments() {
		return _appts.values();
	}

	public void setAppointmentDate(Date inAppointmentDate) {
		// Stores a copy so later changes to the caller's Date do not leak in; a null argument
		// throws a NullPointerException.
		_appointmentDate = new Date(inAppointmentDate.getTime());
	}

	public Date getAppointmentDate() {
		// When no date was set, each call returns the current time, so two calls may differ.
		return (_appointmentDate != null) ? new Date(_appointmentDate.getTime()) : new Date();
	}

	public void setTv(TruckVisitDetails inTv) {
		this._tv = inTv;
	}

	public TruckVisitDetails getTv() {
		return _tv;
	}

	public void setTran(TruckTransaction inTran) {
		this._tran = inTran;
	}

	public TruckTransaction getTran() {
		return _tran;
	}

	public void setCtrInspection(RoadInspection inInspection) {
		_ctrInspection = inInspection;
	}

	public void setChsInspection(RoadInspection inInspection) {
		_chsInspection = inInspection;
	}

	public RoadInspection getCtrInspection() {
		return _ctrInspection;
	}

	public RoadInspection getChsInspection() {
		return _chsInspection;
	}

	public void setAppt(GateAppointment inAppt) {
		_appt = inAppt;
    }

	public GateAppointment getAppt() {
		return _appt;
	}

	public boolean isApptValidationOnly() {
		return _isApptValidationOnly;
	}

	public void setIsApptValidationOnly(boolean inApptValidationOnly) {
		_isApptValidationOnly = inApptValidationOnly;
	}

	public void setLane(GateLane inLane) {
		this._lane = inLane;
	}

	public Lane getLane() {
		return _lane;
	}

	public void setExchangeAreaId(String inExchangeAreaId) {
		_exchangeAreaId = inExchangeAreaId;
	}

	public String getExchangeAreaId() {
		return _exchangeAreaId;
	}


	public void setGateConsole(Console inGateConsole) {
		_gateConsole = inGateConsole;
	}

	public Console getGateConsole() {
		return _gateConsole;
	}

	public void setSendToTrouble(boolean inSendToTrouble) {
		_sendToTrouble = inSendToTrouble;
	}

	public boolean getSendToTrouble() {
		return _sendToTrouble;
	}

	public void setGateClientType(GateClientTypeEnum inGateClientType) {
		_clientType = inGateClientType;

	}

	public GateClientTypeEnum getGateClientType() {
		return _clientType;
	}


	public PrintRequestList getPrintRequests() {
		return _printRequests;
	}

	public void setPrintRequests(PrintRequestList inPrintRequests) {
		_printRequests = inPrintRequests;
	}

	/**
	 * Add a document to be printed. The request is associated with the given
	 * truck visit or transaction, the current gate console and the current lane.
	 *
	 * @param inDoc               - Document to print
	 * @param inNoOfCopies        - number of copies to print
	 * @param inDisplayPrintPopup - true to display print popup on the UI on the gate client
	 * @param inTvOrTranGkey      - GKEY of truck visit or gate in transaction for which the document will be printed.
	 */
	public void addPrintRequest(Document inDoc, Long inNoOfCopies, Boolean inDisplayPrintPopup,
								Long inTvOrTranGkey) throws BizViolation {
		// The print list is created on the first request.
		if (_printRequests == null) {
			_printRequests = new PrintRequestList();
		}
		GateLane gatln = null;
		if (_lane != null) {
			// The gate lane is reloaded by the current lane's gkey; with no lane a null gate lane
			// is passed on.
			gatln = GateLane.loadLaneByPrimaryKey(_lane.getLaneGkey());
		}
		_printRequests.add(inDoc, inNoOfCopies, inDisplayPrintPopup, inTvOrTranGkey, getGateConsole(), gatln);
	}

	/**
	 * Adds a full Document entity to the map of documents by transaction
	 * gkey.
	 *
	 * @param inTranGkey - the transaction gkey associated with the document
	 * @param inDoc      - the document to be printed
	 */
	public void addDocument(Long inTranGkey, Document inDoc) {
		ensureDocumentSet(inTranGkey).add(inDoc);
	}

	/**
	 * Adds Document entities to the map of documents by transaction
	 * gkey.
	 *
	 * @param inTranGkey   - the transaction gkey associated with the document
	 * @param inDocuments - the documents being printed
	 */
	public void addDocuments(Long inTranGkey, List inDocuments) {
		ensureDocumentSet(inTranGkey).addAll(inDocuments);
	}

	/**
	 * Creates the outer map and the per-transaction set on demand, so both add methods can always
	 * append.
	 */
	private Set ensureDocumentSet(Long inTranGkey) {
		if (_documents == null) {
			_documents = new HashMap<>();
		}
		Set documents = (Set) _documents.get(inTranGkey);
		if (documents == null) {
			documents = new LinkedHashSet<>();
			_documents.put(inTranGkey, documents);
		}
		return documents;
	}

	/**
	 * Always returns a new list, empty when nothing was stored for the gkey.
	 */
	public List getDocumentsForTransaction(Long inTranGkey) {
		List transactionDocuments = new ArrayList<>();
		if (_documents != null && _documents.get(inTranGkey) != null) {
			transactionDocuments.addAll((Collection) _documents.get(inTranGkey));
		}
		return transactionDocuments;
	}

	/**
	 * Null when there is no transaction, but an empty list when the transaction has no documents.
	 */
	@Nullable
	public List getDocumentsForTransaction() {
		List transactionDocuments = null;
		if (_tran != null) {
			transactionDocuments = getDocumentsForTransaction(_tran.getTranGkey());
		}
		return transactionDocuments;
	}

	public void setIsTroubleClerk(boolean inIsTroubleClerk) {
		_isTroubleClerk = inIsTroubleClerk;
	}

	public boolean isTroubleClerk() {
		return _isTroubleClerk;
	}

	/**
	 * Null-safe form of the base holder's isOk: a null holder counts as not ok.
	 */
	public static boolean isOk(TransactionAndVisitHolder inTvTran) {
		return inTvTran != null && inTvTran.isOk();
	}

	public Long getScanSetKey() {
		return _scanSetKey;
	}

	public void setScanSetKey(Long inScanSetKey) {
		this._scanSetKey = inScanSetKey;
	}

	public Unit getDismountedChassisUnit() {
		return _dismountedChassisUnit;
	}

	public void setDismountedChassisUnit(Unit inChsUnit) {
		_dismountedChassisUnit = inChsUnit;
	}

	/**
	 * Copies the list; null input gives an empty list, so the count is 0 both then and before any
	 * call.
	 */
	public void setOrderItems(List<EquipmentOrderItem> inItems) {
		_orderItems = new ArrayList<>();
		if (inItems != null) {
			_orderItems.addAll(inItems);
		}
	}

	public int getOrderItemCount() {
		return (_orderItems != null) ? _orderItems.size() : 0;
	}

	/**
	 * Copied into a HashSet, so duplicate profiles count once in getChassisProfileCount.
	 */
	public void setChassisProfiles(Collection<ChassisProfile> inProfiles) {
		_chassisProfiles = new HashSet<>();
		if (inProfiles != null) {
			_chassisProfiles.addAll(inProfiles);
		}
	}

	public int getChassisProfileCount() {
		return (_chassisProfiles != null) ? _chassisProfiles.size() : 0;
	}

	public Set<ChassisProfile> getChassisProfiles() {
		Set<ChassisProfile> profiles = new HashSet<>();
		if (_chassisProfiles != null) {
			profiles.addAll(_chassisProfiles);
		}
		return profiles;
	}

	/**
	 * Null actions are ignored; on the first call worstOf compares against a null current action.
	 */
	public void recordTruckAction(TruckAction inTrkact) {
		if (inTrkact != null) {
			if (_actionCodes == null) {
				_actionCodes = new HashSet<>();
			}
			_actionCodes.add(inTrkact);
			_truckAction = TruckAction.worstOf(_truckAction, inTrkact);
		}
	}
	
	public TruckAction getTruckAction(){return _truckAction;}

	public Set<TruckAction> getAllTruckActions() {
		Set<TruckAction> actions = new HashSet<>();
		if (_actionCodes != null) {
			actions.addAll(_actionCodes);
		}
		return actions;
	}

	public boolean isAborted() {
		return _isAborted;
	}

	public long getDocumentBatchNbr() {
		return _documentBatchNbr;
	}

	public void setAborted(boolean inIsAborted) {
		_isAborted = inIsAborted;
	}

	public boolean hasAppointmentFailure() {
		return _hasAppointmentFailure;
	}

	public void setAppointmentFailure(boolean inHasAppointmentFailure) {
		_hasAppointmentFailure = inHasAppointmentFailure;
	}

	public boolean hasTransaction() {
		return _tran != null;
	}

	public boolean hasAppointment() {
		return _appt != null;
	}

	public boolean hasTruckVisitAppointment() {
		return _tva != null;
	}

	/**
	 * Resets the custom code response for the holder object. Must be called before
	 * a custom code response is added.
	 */
	public void resetCustomCodeResponse() {
		// Discards responses from an earlier run; without this call the list is null and
		// addCustomCodeResponse throws.
		_customCodeResponse = new ArrayList<>();
	}

	public void addCustomCodeResponse(Object inObject) {
		_customCodeResponse.add(inObject);
	}

	public boolean orderQtyCheckIncludesPreadvice() {
		return _orderQtyCheckIncludesPreadvice;
	}

	public void setOrderQtyCheckIncludesPreadvice(boolean inOrderQtyCheckIncludesPreadvice) {
		_orderQtyCheckIncludesPreadvice = inOrderQtyCheckIncludesPreadvice;
	}

	public boolean orderQtyCheckIncludesReserved() {
		return _orderQtyCheckIncludesReserved;
	}

	public void setOrderQtyCheckIncludesReserved(boolean inOrderQtyCheckIncludesReserved) {
		_orderQtyCheckIncludesReserved = inOrderQtyCheckIncludesReserved;
	}

	/**
	 * Returns a copy, empty if reset was never called.
	 */
	public List<Object> getCustomCodeResponse() {
		List<Object> response = new ArrayList<>();
		if (_customCodeResponse != null) {
			response.addAll(_customCodeResponse);
		}
		return response;
	}

	public void setBreakAfterCustomCode(boolean inBreak) {
		this._breakAfterCustomCode = inBreak;
	}

	public boolean breakAfterCustomCode() {
		return _breakAfterCustomCode;
	}

	public void setTvAppt(TruckVisitAppointment inTvAppt) {
		_tva = inTvAppt;
	}

	public TruckVisitAppointment getTvAppt() {
		return _tva;
	}

	/**
	 * True when the visit carries a truck visit appointment number; needs a non-null visit.
	 */
	private boolean isTruckVisitAppointment() {
		return getTv().getTvdtlsTvAppointmentNbr() != null;
	}

	@Nullable
	public String getAppointmentNbr() {
		// Null when there is no transaction or it has no appointment number.
		return getTran() == null ? null : getTran().getTranAppointmentNbr();
	}

	@Nullable
	public String getTVAppointmentNbr() {
		// Needs a non-null visit; the numeric appointment number is returned as text.
		return getTv().getTvdtlsTvAppointmentNbr() == null ? null : getTv().getTvdtlsTvAppointmentNbr().toString();
	}

	/**
	 * Looks up by number or external reference; with both null no lookup is made, and a
	 * BizViolation from the lookup also yields null.
	 */
	public TruckVisitAppointment getTruckVisitAppointment() {
		TruckVisitAppointment tva = null;
		Long apptNbr = getTv().getTvdtlsTvAppointmentNbr();
		String apptExternalRef = getTv().getTvdtlsTvAppointmentExternalRef();

		if (apptNbr != null || apptExternalRef != null) {
			try {
				tva = TruckVisitAppointment.findTruckVisitAppointmentByIdOrReferenceNumber
						(apptNbr, apptExternalRef, false);
			} catch (BizViolation e) {
				//lookup failure leaves the appointment null
			}
		}
		return tva;
	}

	public boolean wasXpsCallSkipped() {
		return _xpsCallSkipped;
	}

	public void setXpsCallSkipped(boolean inWasXpsCallSkipped) {
		_xpsCallSkipped = inWasXpsCallSkipped;
	}

	@Override
	public boolean matchesFilter(ISavedQuery inFilter) {
		return super.matchesFilter(inFilter);
	}

	/**
	 * On an appointment stage the gate appointment is used if set, else the truck visit
	 * appointment, which may be null; on any other stage the transaction if present, else the
	 * visit.
	 */
	@Override
	protected ValueSource getValueSource() {
		if (_stage != null && GateStageTypeEnum.APPT.equals(_stage.getStageType())) {
			//Lookup 2 possible appointment types for stage field type
			return getAppt() != null ? getAppt() : getTvAppt();
		} else {
			//Lookup stages or transaction for field type
			return hasTransaction() ? getTran() : getTv();
		}
	}


	/**
	 * Reads the cargo-lots field through the base holder's get, so its value depends on
	 * getValueSource; null when the field is absent or holds an empty array.
	 */
	@Nullable
	public Map<Long, Double> getCargoLotsLoadedOnTruck() {
		Map<Long, Double> loadMap = null;
		if (this.get(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
			ValueHolder[] lots = (ValueHolder[]) this.get(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
			if (lots != null && lots.length > 0) {
				loadMap = RoadBizUtil.parseTranCargoLotsLoad(lots);
			}
		}
		return loadMap;
	}

	/**
	 * Same source field as the loaded-lots map, but parsed into a per-key map of string-keyed
	 * quantities.
	 */
	@Nullable
	public Map<Long, Map<String, Double>> getCargoLotsUnLoadedFromTruck() {
		Map<Long, Map<String, Double>> unloadMap = null;
		if (this.get(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
			ValueHolder[] lots = (ValueHolder[]) this.get(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
			if (lots != null && lots.length > 0) {
				unloadMap = RoadBizUtil.parseTranCargoLotsUnload(lots);
			}
		}
		return unloadMap;
	}


	/**
	 * Each biz task template for this holder is a TvTranBizTask bound to this instance.
	 */
	@Override
	protected AbstractBizTaskTemplate createBizTaskTemplate() {
		return new TvTranBizTask(this);
	}

	/**
	 * Never returns null: a copy of the submitted changes, or an empty FieldChanges when none were
	 * set.
	 */
	public FieldChanges getSubmittedChanges() {
		if (_fieldChanges != null) {
			return new FieldChanges(_fieldChanges);
		}
		return new FieldChanges();
	}

	/**
	 * Package-private, so only code in this package can record submitted changes.
	 */
	void setSubmittedChanges(FieldChanges inAllChanges) {
		_fieldChanges = inAllChanges;
	}

	/**
	 * False when no changes were submitted.
	 */
	public Boolean containsFieldChange(MetafieldId inFieldId) {
		return _fieldChanges != null && _fieldChanges.hasFieldChange(inFieldId);
	}

	public List<Announcement> getAnnouncementList() {
		return _announcementList;
	}

	public void setAnnouncementList(List<Announcement> inAnnouncementList) {
		_announcementList = inAnnouncementList;
	}

	public String getExchangeLaneId() {
		return _exchangeLaneId;
	}

	public void setExchangeLaneId(String inExchangeLaneId) {
		_exchangeLaneId = inExchangeLaneId;
	}

	@Override
	public String toString() {
		// Returns null, not a string, when there is no transaction.
		return _tran != null ? _tran.toString() : null;
	}
	public String toStringExtended() {
		// Null parts print as "null", and no separator is added between the sections after the
		// first.
		StringBuilder sb = new StringBuilder();
		sb.append(toString() + " - ");
		sb.append("Transaction: " + _tran);
		sb.append("FieldChanges:" + _fieldChanges);
		sb.append("TruckVisit:" + _tv);
		sb.append("OrderItems:" + _orderItems);		
		return sb.toString();
	}

	public boolean isCtrOrChsSelectedByXps() {
		return _ctrOrChsSelectedByXps;
	}

	public void setCtrOrChsSelectedByXps(boolean inCtrOrChsSelectedByXps) {
		_ctrOrChsSelectedByXps = inCtrOrChsSelectedByXps;
	}
}
