package com.talbero.road.ulc.server.application.view.form;
import com.talbero.argo.ArgoField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCLabel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GateFormView extends AbstractLazyPanel {

	private ULCCardPane _transactionDetailsCardPane;

	@Override
	public String toString() {
		return super.toString()+" _stageId="+_stageId;
	}

	public void resetTimeLiveIndicator(){
		_numOfTimerDots = 0;
	}

	/**
	 * One TIMER_DOT per tick; after resetTimeLiveIndicator this gives an empty string.
	 */
	private String constructTimerDots(){
		StringBuilder strDots = new StringBuilder();
		for (int i = 0; i < _numOfTimerDots; ++i){
			strDots.append(TIMER_DOT);
		}
		return strDots.toString();
	}

	/**
	 * Returns null when the response holds no TruckTransactionStage.
	 */
	public String readTransactionStages(Long inTranGkey, Long inTranNbrValue) {
		UserContext userContext = getRequestContext().getUserContext();
		String lastStageId = null;
		BizRequest req = new BizRequest(userContext);
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
		req.setParameter(RoadField.TRAN_NBR.getFieldId(), inTranNbrValue);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadFirstTruckTransactionStageInTrouble");
		ValueObject vao = (ValueObject) response.getValueObject("TruckTransactionStage");
		if (vao != null) {
			lastStageId = (String) vao.getFieldValue(RoadField.TTSTAGE_ID);
		}

		return lastStageId;
	}

	/**
	 * Returns null when no GateAppointment is found for the appointment or container numbers.
	 */
	public Long readGateAppointmentForTransaction(String inGateApptNbr, String inCtrNbr, String inCtrNbrAssigned) {
		UserContext userContext = getRequestContext().getUserContext();
		Long gateApptGkey = null;
		BizRequest req = new BizRequest(userContext);
		req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inGateApptNbr);
		req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr);
		req.setParameter(RoadField.TRAN_CTR_NBR_ASSIGNED.getFieldId(), inCtrNbrAssigned);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadGateApptForTranApptNbrOrCtrNbr");
		ValueObject apptVao = (ValueObject) response.getValueObject("GateAppointment");
		if (apptVao != null) {
			gateApptGkey = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_GKEY);
		}
		return gateApptGkey;
	}

/**
 * Builds a new list on every call, so callers may change it freely.
 */
private MetafieldIdList getApptVaoMetafieldList() {
	return new MetafieldIdList(
		new MetafieldId[] {
			RoadApptsField.GAPPT_TRUCKING_COMPANY, RoadApptsField.GAPPT_TRUCK_DRIVER, RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, RoadApptsField.GAPPT_TRUCK_ID, RoadApptsField.GAPPT_NBR,
			RoadApptsField.GAPPT_CTR_ID, RoadApptsField.GAPPT_CHASSIS_ID, RoadApptsField.GAPPT_ORDER, RoadApptsField.GAPPT_ORDER_ITEM, RoadApptsField.GAPPT_TRAN_TYPE,
			RoadApptsField.GAPPT_CTR_EQUIP_TYPE, RoadApptsField.GAPPT_CTR_ACCESSORY_ID, RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID, RoadApptsField.GAPPT_CTR_GROSS_WEIGHT,
			RoadApptsField.GAPPT_CTR_SEAL_NBR1, RoadApptsField.GAPPT_CTR_SEAL_NBR2, RoadApptsField.GAPPT_CTR_SEAL_NBR3, RoadApptsField.GAPPT_CTR_SEAL_NBR4,
			RoadApptsField.GAPPT_CTR_TRUCK_POSITION, RoadApptsField.GAPPT_CTR_DOOR_DIRECTION, RoadApptsField.GAPPT_FREIGHT_KIND, RoadApptsField.GAPPT_CHS_IS_OWNERS,
			RoadApptsField.GAPPT_IS_XRAY_REQUIRED, RoadApptsField.GAPPT_IMPORT_RELEASE_NBR, RoadApptsField.GAPPT_LINE_OPERATOR, RoadApptsField.GAPPT_VESSEL_VISIT,
			RoadApptsField.GAPPT_POL, RoadApptsField.GAPPT_POD1, RoadApptsField.GAPPT_POD2, RoadApptsField.GAPPT_POD1_OPTIONAL, RoadApptsField.GAPPT_SHIPPER, RoadApptsField.GAPPT_CONSIGNEE, RoadApptsField.GAPPT_ORIGIN,
			RoadApptsField.GAPPT_DESTINATION, RoadApptsField.GAPPT_NOTES
		}
	);
}

/**
 * Leaves a widget that already has a value unchanged and ignores a null widget.
 */
private void setWidgetValueIfUnset( IFormWidget inFormWidget, Object inValue) {
	if(inFormWidget != null && inFormWidget.getValue() == null) {
		inFormWidget.setValue(inValue);
	}
}

/**
 * Appends the inspection notes to the transaction notes as "tag:notes" or "existing:tag:notes".
 * Does nothing when either argument is null, and a non-String value for either causes a
 * ClassCastException.
 */
public void appendInspectionNotes(Object inInspNotes, IFormWidget inFormWidget) {

	if(inInspNotes != null && inFormWidget!=null) {
		IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
		MetafieldId tranNotesMetaFieldId = MetafieldIdFactory.valueOf("tranNotes");
		Metafield tranNotesMetaField = dictionary.findMetafield(tranNotesMetaFieldId);
		int maxLength = tranNotesMetaField.getDbSize();
		String inspNotes = (String)inInspNotes;
		String tranNotes = (inFormWidget.getValue() != null ) ? (String)inFormWidget.getValue() : null;
		String finalValue = null;

		String inspNotesTag =getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.GATE__INSP_NOTES_TAG);

		if( tranNotes == null) {
			finalValue = inspNotesTag + ":" + inspNotes;
		} else if(!tranNotes.contains(inspNotes)) {
			finalValue = tranNotes + ":" + inspNotesTag + ":" + inspNotes;
		} else {
			finalValue = tranNotes;
		}

		if(finalValue != null) {
			// keep the trailing part so the value fits the column size
			if(finalValue.length() > maxLength ) {
				// Example: with a column size of 10 and a 14-character value, the first 4
				// characters are dropped.
				int diff = finalValue.length() - maxLength;
				finalValue = finalValue.substring( diff );
			}
			if(finalValue != null) {
				inFormWidget.setValue(finalValue, true);
			}
		}
	}
}

/**
 * Reads only the first entry of the map and sums its lots' move quantities.
 */
private void moveCargolotQuantity(Map inCargoLotWidgetValue, Double inQty){

	Map<Long,List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>) inCargoLotWidgetValue;
	if(valueMap != null && valueMap.entrySet() != null && !valueMap.isEmpty()) {
		Map.Entry<Long,List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
		if(mapEntry != null) {
			List<ValueObject> values = mapEntry.getValue();
			int i=0;
			Double totalMovedQty = 0.0;
			if(values != null && !values.isEmpty())	{
				for(;i<values.size();i++){
					ValueObject lotVao =  values.get(i);
					if (lotVao.isFieldPresent(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) &&
									lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) != null) {
						Double lotMoveQty = (Double) lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
						if (lotMoveQty != null){
							totalMovedQty = totalMovedQty + lotMoveQty;
						}
					}
				}
			}
			IMetafieldFormView transactionPanel = getCurrentTransactionPanel();
			if (transactionPanel != null && transactionPanel.getForm() != null) {
				IMetafieldForm form = transactionPanel.getForm();
				// When the lots sum to 0, the moved-quantity widget is left untouched and inQty is
				// ignored, even if it is positive. Example: lots of 2.0 and 3.5 plus inQty 1.0
				// give 6.5.
				if (totalMovedQty > 0){
					IFormWidget qtyMovedWidget = form.getFormWidget(RoadField.TRAN_BL_ITEM_QTY_MOVED);
					if (qtyMovedWidget != null){
						if( inQty != null && inQty > 0){
							totalMovedQty = totalMovedQty + inQty;
						}
						qtyMovedWidget.setValue(totalMovedQty);
					}
				}
			}
		}
	}
}

	/**
	 * Merges the bundle damages into one array and returns null when neither map holds any
	 * entries. Each damage without a bundle number is given its map key as that number. Example:
	 * own damages {B1: 2, B2: 1} give an array of 3; inspection damages {B2: 4, B3: 2} skip B2,
	 * grow the array to 5 for B3 and fill indexes 3 and 4.
	 */
	@Nullable
	public ValueHolder[] getBundleDamagesValueHolder() {
		ValueHolder[] mergedValueHolder = null;
		// Shared by both passes, so the inspection damages are written right after the bundle's
		// own damages.
		int mergedIndex = 0;

		if ( _bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty() ) {
			int valueHolderCount = 0;
			for (Object key : _bundleDamagesValueHolder.keySet()) {
				ValueHolder[] bundleDamages = (ValueHolder[]) _bundleDamagesValueHolder.get(key);
				valueHolderCount += bundleDamages.length;
			}
			mergedValueHolder = new ValueHolder[valueHolderCount];
			for (Object key : _bundleDamagesValueHolder.keySet()) {
				String bundleNbr = (String) key;
				ValueHolder[] bundleDamages = (ValueHolder[]) _bundleDamagesValueHolder.get(key);
				for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++, mergedIndex++) {
					ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
					bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
					mergedValueHolder[mergedIndex]  = bundleObject;
				}
			}
		}

		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Object key : _inspBundleDamagesValueHolder.keySet()) {
				ValueHolder[] bundleDamages = (ValueHolder[]) _inspBundleDamagesValueHolder.get(key);
				valueHolderCount += bundleDamages.length;
			}

			// Taken only when there are no own damages, so that mergedIndex starts at 0.
			if (mergedValueHolder == null){
				mergedValueHolder = new ValueHolder[valueHolderCount];
			}

			// inspection damages are added only for bundles without damages of their own
			for (Object key : _inspBundleDamagesValueHolder.keySet()) {
				String bundleNbr = (String) key;
				if (_bundleDamagesValueHolder == null || !_bundleDamagesValueHolder.containsKey(bundleNbr)) {
					ValueHolder[] bundleDamages = (ValueHolder[]) _inspBundleDamagesValueHolder.get(key);
					// Each bundle that is added grows the array by its own damage count before the
					// loop writes into it.
					mergedValueHolder = expandValueHolder(mergedValueHolder, bundleDamages.length);
					for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++, mergedIndex++) {
						ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
						bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
						mergedValueHolder[mergedIndex] = bundleObject;
					}
				}
			}

		}

		return mergedValueHolder;
	}

	/**
	 * Returns a new array longer by inLength, with the existing entries copied to the front and
	 * the added slots left null for the caller to fill. The input array must not be null.
	 */
	private ValueHolder[] expandValueHolder(ValueHolder[] inValueHolderArray, int inLength) {
		int newSize = inValueHolderArray.length + inLength;
		ValueHolder[] expandedArray = new ValueHolder[newSize];
		System.arraycopy(inValueHolderArray, 0, expandedArray, 0, inValueHolderArray.length);
		return expandedArray;
	}

	/**
	 * Rereads the gate configuration only when the gate id actually changes; a null id is ignored.
	 * _gateId must already be set, because equals is called on it.
	 */
	public void resetGateId(String inGateId) {
		if(inGateId!=null && !_gateId.equals(inGateId)) {
			_gateId = inGateId;
			_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), inGateId);
		}
	}

	/**
	 * Removes every card, so the details pane is empty until new cards are added.
	 */
	public void disposeTransactionDetailsPane(){
		_transactionDetailsCardPane.removeAll();
	}


	/**
	 * Creates the map on first use. A later call for the same bundle number replaces the damages
	 * stored before.
	 */
	public void setBundleDamagesValueHolderFromInsp(String inBundleNbr, ValueHolder[] inBndlDmgVaos) {
		if(_inspBundleDamagesValueHolder == null){
			_inspBundleDamagesValueHolder = new HashMap<String, ValueHolder[]>();
		}
		if (_inspBundleDamagesValueHolder.containsKey(inBundleNbr)){
			_inspBundleDamagesValueHolder.remove(inBundleNbr);
		}
		_inspBundleDamagesValueHolder.put(inBundleNbr, inBndlDmgVaos);
	}

	private BizResponse getTransactionCargoDamages(UserContext inUserContext, Serializable inTranGkey){

		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
		return CrudDelegate.executeBizRequest(request,"rodGetTransactionCargoDamages");

	}

	/**
	 * In an in-stage or trouble stage, the transaction comes straight from the passed truck visit
	 * details. Any other stage asks the server to choose it for the current stage and gate.
	 */
	public Long autoSelectTranForAutoPopulationAtOutgate(ValueObject inTvVao) {
		Long tranGkey = null;
		Long tvdtlsGkey = (Long) inTvVao.getFieldValue(ArgoField.CVD_GKEY);
		String stageId = _stageId;
		CachedGateStage stage =null;
		CachedGateConfiguration gateConfig = getGateConfiguration();
		if(gateConfig !=null) {
			stage = gateConfig.getStage(stageId);
		}

		// Relies on the gate configuration being present, because stage stays null otherwise.
		if (stage.isInStage() || stage.isTrouble()) {
			tranGkey = (Long) inTvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
		} else {
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(ArgoField.CVD_GKEY, tvdtlsGkey);

			BizRequest request = new BizRequest(getRequestContext().getUserContext());
			CrudOperation crud = new CrudOperation(null, 5, "TruckTransaction", fcs, null);
			request.setParameter(RoadField.TRAN_STAGE_ID.toString(), stageId);
			request.setParameter(RoadField.GATE_ID.toString(), this._gateId);
			request.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(request, "rodAutoSelectTranForAutoPopulationAfterScan");
			ValueObject tvdtlsVao = (ValueObject) response.getValueObject("TruckVisitDetails");
			tranGkey = tvdtlsVao.getFieldLong(RoadField.TVDTLS_TRUCK_TRANS);
		}

		return tranGkey;
	}

	/**
	 * Fills only the widgets that are still empty, so values the clerk has entered are never
	 * overwritten. Several transaction fields are read from differently named unit fields, for
	 * example the consignee, shipper, line, weight, commodity and type. A null unit does nothing.
	 */
	private void prepopulatePreAdvisedUnitInfo(IFormWidget[] inTranFormWidgets, ValueObject inUnitVao) {
		if (inUnitVao != null) {
			for (int i = 0; i < inTranFormWidgets.length; i++) {
				IFormWidget formWidget = inTranFormWidgets[i];
				MetafieldId metafieldId = formWidget.getMetafieldId();
				if (formWidget.getValue() == null) {
					if ((RoadField.TRAN_SEAL_NBR1).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR2).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR3).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR4).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_EQO_NBR).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_NBR);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CONSIGNEE).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SHIPPER).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_LINE_ID).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_LINE_OPERATOR);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CTR_GROSS_WEIGHT).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_COMMODITY_CODE).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_CMDY_ID);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CTR_TYPE_ID).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadBizMetafield.T_TRAN_OOG_VAO).equals(metafieldId)) {
						Object preAdvisedUnitValue = getUnitOogVao(inUnitVao);
						formWidget.setValue(preAdvisedUnitValue, true);
					}
				}
			}
		}
	}

	private boolean _transactionTypeDropdownListening = true;

	private TranSubTypeEnum _selectedTransactionType;

	private ULCButton _saveTransactionButton;

	private ULCButton _clearTransactionButton;

	private int _numOfTimerDots = 0;

	private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();

	private CachedGateConfiguration _config;

	private Map<String, ITableViewController> _childTableViewControllers = new HashMap<String, ITableViewController>();

	private String _baseFormId;

	private IMetafieldFormView _truckPanel;

	private IMetafieldFormView _searchPanel;

	private IMetafieldFormView _middlePanel;

	private boolean _hasTruckSearchPanel;

	private boolean _hasTruckDetailsPanel;

	private boolean _isTruckPanelEnabled = true;

	private String _searchFormId = "FORM_SEARCH_BY_TVANDTT";

	private String _stageId;

	private String _gateId;

	private boolean _troubleBtnNeeded = true;

	private long _truckPollingInterval;

	private long _scalePollingInterval;

	private ULCLabel _msgLabel;

	private ULCLabel _consoleLabel;

	private ULCLabel _timerLiveIndicatorLabel;

	private ULCCardPane _cardPane;

	private MessageView _messageView;

	private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	public static final String CARD_GATE_VIEW = "gateView";

	public static final String CARD_MESSAGE_VIEW = "messageView";

	public static final String SEARCH_PANE = "searchFormView";

	public static final String TRUCK_DETAILS_PANE = "truckDetailsView";

	private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());

	public static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";

	public static final String GATE_DYNA_FORM_VARIFORM_ID = "GATE_DYNA_FORM";

	public static final String STOP_POLLING_INDICATOR = "MANUAL";

	public static final String TIMER_DOT = "*";

	/**
	 * Keyed by bundle number; both maps stay null until a damage set is stored.
	 */
	private Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;
	private Map<String, ValueHolder[]> _inspBundleDamagesValueHolder = null;
	public static final String CARGO_DIALOG_VARIFORM_ID = "ROD102";
	public static final String GATE_INFO_FORM_VARIFORM_ID = "GATE_INFO_FORM";

	private ULCCardPane _searchAndTruckDetailsPane;

}
