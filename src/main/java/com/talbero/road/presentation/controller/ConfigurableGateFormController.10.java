package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ConfigurableGateFormController extends FormController
		implements IRoadGroovyConsts, IConfigurableGateFormController {

	/**
	 * This translated label also serves as the dropdown value of the empty panel. It is resolved
	 * once, when the class loads.
	 */
	public static final String EMPTY_PANEL_KEY = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	protected long _truckPollingInterval;

	protected Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;
	protected Map<String, ValueHolder[]> _inspBundleDamagesValueHolder;

	protected ConfigurableGateFormController _truckPanelFormController;

	private CarinaButton _clearTransactionButton;

	/**
	 * Cleared on every transaction type change.
	 */
	protected Map<CachedGateTask, Boolean> _failedTasks = new HashMap<CachedGateTask, Boolean>();

	private static final MetafieldIdList VIEW_ONLY_METAFIELDS;

	protected void enableFormWidgets() {
		// Nothing is enabled unless a type is selected and its panel exists, and that includes the
		// save button.
		if (getSelectedTransactionType() != null) {
			if (getCurrentTransactionPanelFormController() != null) {
				ICarinaWidget[] widgets = getCurrentTransactionPanelFormController().getFormWidgets();
				for (ICarinaWidget widget : widgets) {
					if (widget != null && widget.getFieldUsage() != null) {
						// The custom action widget is never enabled here. The custom action button
						// is added separately below.
						if (!widget.getMetafieldId().equals(RoadGuiMetafield.TRAN_CUSTOM_ACTION)){
							// fields configured as view only stay disabled
							if (widget.getFieldUsage().getDisplayMode() != DisplayMode.VIEW_ONLY) {
								widget.setEnabled(true);
							}
						}
					}
				}
				getSaveTransactionButton().setEnabled(true);
				addCustomTransactionActionButton();
			}
		}
	}

	protected void disableFormWidgets(TranSubTypeEnum inSubType) {

		if (inSubType != null) {
			FormController tranPanelFormController = getTranSubTypeFormController(inSubType);

			if (tranPanelFormController != null) {
				ICarinaWidget[] widgets = tranPanelFormController.getFormWidgets();

				for (ICarinaWidget widget : widgets) {
					if (disableWidget(widget)) {
						widget.setEnabled(false);
					}
				}
			}

			// Save and the type dropdown are disabled for any non-null type, even when its panel
			// does not exist.
			getSaveTransactionButton().setEnabled(false);
			if (getTransactionTypeDropdown() != null) {
				getTransactionTypeDropdown().setEnabled(false);
			}
		}
	}

	/**
	 * A field in the always view only metafields list that is also configured as view only is not disabled.
	 */
	private boolean disableWidget(ICarinaWidget inWidget) {
		// Fields outside this list are always disabled, whatever their display mode.
		if (VIEW_ONLY_METAFIELDS.contains(inWidget.getMetafieldId()) && DisplayMode.VIEW_ONLY.equals(getDisplayMode(inWidget))) {
			return false;
		}
		return true;
	}


	/**
	 * Merges both damage maps into one array and returns null when both are null or empty. Each
	 * map key is a bundle number, stamped onto its damages only where they carry none yet.
	 */
	public ValueHolder[] getBundleDamagesValueHolder() {
		ValueHolder[] mergedValueHolder = null;
		int mergedIndex = 0;
		if (_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Map.Entry<String, ValueHolder[]> stringEntry : _bundleDamagesValueHolder.entrySet()) {
				ValueHolder[] bundleDamages = stringEntry.getValue();
				valueHolderCount += bundleDamages.length;
			}

			mergedValueHolder = new ValueHolder[valueHolderCount];
			for (Map.Entry<String, ValueHolder[]> stringEntry : _bundleDamagesValueHolder.entrySet()) {
				String bundleNbr = stringEntry.getKey();
				ValueHolder[] bundleDamages = stringEntry.getValue();
				for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++) {
					// Every element must be a ValueObject, or the cast throws.
					ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
					bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
					mergedValueHolder[mergedIndex] = bundleObject;
					mergedIndex++;
				}
			}
		}
		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Map.Entry<String, ValueHolder[]> stringEntry : _inspBundleDamagesValueHolder.entrySet()) {
				ValueHolder[] bundleDamages = stringEntry.getValue();
				valueHolderCount += bundleDamages.length;
			}

			if (mergedValueHolder == null) {
				mergedValueHolder = new ValueHolder[valueHolderCount];
			}

			for (Map.Entry<String, ValueHolder[]> stringEntry : _inspBundleDamagesValueHolder.entrySet()) {
				String bundleNbr = stringEntry.getKey();
				// A bundle present in the regular map keeps only its regular damages, and its
				// inspection entries are dropped. Example: regular {B1: 2}, inspection {B1: 1, B2:
				// 3} gives a 2-slot array grown by 3 to 5, with B1's inspection damage left out.
				if(_bundleDamagesValueHolder == null || !_bundleDamagesValueHolder.containsKey(bundleNbr)) {
					ValueHolder[] bundleDamages = stringEntry.getValue();
					mergedValueHolder = expandValueHolder(mergedValueHolder, bundleDamages.length);
					for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++) {
						ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
						bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
						mergedValueHolder[mergedIndex] = bundleObject;
						mergedIndex++;
					}
				}
			}
		}
		return mergedValueHolder;
	}

	/**
	 * Returns a copy with inLength empty slots appended after the existing entries, which keep
	 * their indices. Example: length 2 and inLength 3 give length 5, slots 2 to 4 null.
	 */
	private ValueHolder[] expandValueHolder(ValueHolder[] inValueHolderArray, int inLength) {
		int newSize = inValueHolderArray.length + inLength;
		ValueHolder[] expandedArray = new ValueHolder[newSize];
		System.arraycopy(inValueHolderArray, 0, expandedArray, 0, inValueHolderArray.length);
		return expandedArray;
	}

	public Map<String, ValueHolder[]> getInspBundleDamagesValueHolder() {
		return _inspBundleDamagesValueHolder;
	}

	public ConfigurableGateFormController getTruckPanelFormController() {
		return _truckPanelFormController;
	}

	public void showTransactionPane() {
		String selectedTranSubTypeId = (String) getTransactionTypeDropdown().getValue();
		showTransactionPane(selectedTranSubTypeId);
	}

	protected void showTransactionPane(String inSelectedTranSubTypeId) {

	}

	protected void addListenerForTransactionTypeDropDown() {

		// Order matters here. The pane is switched first, so the later lookups of the current
		// transaction panel see the newly selected type.
		getTransactionTypeDropdown().addFormValueListener(new AbstractCarinaFormValueListener() {
			public void safeValueChanged(CarinaFormValueEvent inEvent) {
				if (isTransactionTypeListenerEnabled()) {
					getTransactionTypeDropdown().requestFocus();
					showTransactionPane();

					ValueObject vObj = new ValueObject(RoadField.TRUCKRK_VISIT_DTLS.getFieldId());
					vObj.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, getTranGkey());
					if (getCurrentTransactionPanelFormController() != null) {
						ICarinaWidget iWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR);
						if (getMidPanelFormController() != null && getMidPanelFormController().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
							String ctr = (String) getMidPanelFormController().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER).getValue();
							// The container number is copied from the mid panel only into an empty
							// field, and onChange is fired so dependent fields react as if it were
							// typed.
							if (ctr != null && iWidget != null && iWidget.getValue() == null) {
								iWidget.setValue(ctr);
								iWidget.fireEvent("onChange");
							}
						}
					}

					// A populate-driven selection sets "isPopulate", which stops the lookup from
					// running again. Otherwise a transaction still of type UK is filled from the
					// scan with the newly chosen type.
					if (getTranGkey() !=null && getTransactionTypeDropdown().getAttributes().get("isPopulate") == null) {
						TranSubTypeEnum subTypeEnum = (TranSubTypeEnum) FrameworkPresentationUtils.getEntityFieldValue("TruckTransaction", getTranGkey(), RoadField.TRAN_SUB_TYPE);
						if (TranSubTypeEnum.UK.equals(subTypeEnum)) {
							vObj.setFieldValue(RoadField.TRAN_SUB_TYPE, getSelectedTransactionType());
							populateTransactionPanelfromScan(vObj);
						}
					}

					startPollingTimerForTransactionScaleWeightIfConfigured();

					// Every type change resets the error override and forgets the failed gate
					// tasks.
					setOverrideTranErrors(false);
					_failedTasks.clear();
					getSelectedTransactionType();
					// The empty panel has no fields, so its LOVs are not refreshed.
					if (!EMPTY_PANEL_KEY.equals(getTransactionTypeDropdown().getValue())) {
						refreshLovsForTransactionPanel();
					}

					addCustomTransactionActionButton();
					focusOnFirstFieldInCurrentTransactionPanel();
				}
			}
		});
	}

	public CarinaButton getClearTransactionButton() {
		return _clearTransactionButton;
	}

	public void refreshLovsForTruckPanel() {
		refreshPanel(getTruckPanelFormController());
	}

	public void refreshLovsForTransactionPanel() {
		if (getCurrentTransactionPanelFormController() != null) {
			LOGGER.debug("Refreshing panel for subType " + getSelectedTransactionType());
			refreshPanel(getCurrentTransactionPanelFormController());
		}
	}

	public Long populateTransactionPanelfromScan(ValueObject inTvdtlsVao) {
		Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
		String ctrNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CTR_NBR);
		String chsNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CHS_NBR);
		TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);

		if (getMidPanelFormController() != null) {
			populateMidPanel(inTvdtlsVao);
			// With a mid panel, the type chosen in the dropdown after populating it replaces the
			// scanned type.
			subType = getSelectedTransactionType();
		}
		if (subType != null) {
			getRequiredFieldsFromScan(inTvdtlsVao, subType);
		}
		return tranGkey;
	}

	public void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, TranSubTypeEnum inSubType) {
		getRequiredFieldsFromScan(inTvdtlsVao, inSubType, false);
	}

	public void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, TranSubTypeEnum inSubType, boolean inIsPopulate) {
		FormController formController = getTranSubTypeFormController(inSubType);
		boolean clearWidget = RoadConfig.NULLIFY_FIELD_RECORD_SCAN_ATTRIBUTE_NULL.isSetTo("UPDATE_NULL",FrameworkPresentationUtils.getUserContext());
		if (formController != null) {
			MetafieldIdList fldList = getMetafieldIdListFromWidgets(formController.getFormWidgets());
			// The chassis and container numbers are always fetched, even when the panel has no
			// widget for them, so the size check below always passes.
			if (!fldList.contains(RoadField.TRAN_CHS_NBR)) {
				fldList.add(RoadField.TRAN_CHS_NBR);
			}
			if (!fldList.contains(RoadField.TRAN_CTR_NBR)) {
				fldList.add(RoadField.TRAN_CTR_NBR);
			}

			if (fldList.getSize() > 0) {
				Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
				ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
				// Stage and type come from the form, not from the stored transaction.
				fieldVao.setFieldValue(RoadField.TRAN_STAGE_ID, getStageId());
				fieldVao.setFieldValue(RoadField.TRAN_SUB_TYPE, inSubType);

				ValueObject tvVao = inTvdtlsVao;
				populatePanel(inSubType, tvVao, fieldVao, tranGkey);
				if (inIsPopulate) {
					getTransactionTypeDropdown().setAttribute("isPopulate", true);
				}
				// The dropdown is set only when nothing is selected yet, and never to UK.
				if (getSelectedTransactionType() == null && !TranSubTypeEnum.UK.equals(inSubType)) {
					setTransactionTypeLovSelection(inSubType);
				}

				if (formController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null) {
					ICarinaWidget ctrWidget = formController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR);
					// A stored account number always overwrites the widget. The widget is cleared
					// only when the configuration is set to UPDATE_NULL.
					if (ctrWidget != null && fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR) != null) {
						ctrWidget.setValue(fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR), true);
					} else if (clearWidget && (fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR) == null || ((String) fieldVao
							.getFieldValue(RoadField.TRAN_CTR_ACC_NBR)).isEmpty())) {
						ctrWidget.setValue(null, true);
					}
				}
				if (formController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
					ICarinaWidget chsWidget = formController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
					if (chsWidget != null && fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR) != null) {
						chsWidget.setValue(fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
					} else if (clearWidget && (fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR) == null || ((String) fieldVao
							.getFieldValue(RoadField.TRAN_CHS_ACC_NBR)).isEmpty())) {
						chsWidget.setValue(null, true);
					}
				}
			}
		}
	}

	public void setTransactionTypeLovSelection(TranSubTypeEnum inTranType) {
		// A null type, or one with no registered form, selects the empty panel. The message label
		// is cleared either way.
		if (inTranType != null && getTranSubTypeEnumFormMap().get(inTranType) != null) {
			getTransactionTypeDropdown().setValue(inTranType.getKey());
		} else {
			getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
		}
		getMsgLabel().setValue(null);
	}

	public boolean isFieldPresent(MetafieldId inMetafieldId, TranSubTypeEnum inTranSubTypeEnum) {
		// Gives false for a null type, or for a type with no form.
		if (inTranSubTypeEnum != null) {
			FormController formController = getTranSubTypeFormController(inTranSubTypeEnum);
			if (formController != null) {
				return formController.getFormWidget(inMetafieldId) != null;
			}
		}
		return false;
	}

	public void clearFieldValuesInTranPopulator() {
		if (getTransactionPopulators() != null) {
			Collection<GateFormTransactionPopulator> populators = getTransactionPopulators().values();
			for (GateFormTransactionPopulator populator : populators) {
				populator.clearFieldValues();
			}
		}
	}

	public boolean isStageConfiguredOnlyForTruckVisit() {
		List<TranSubTypeEnum> tranTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(getStageId());
		// True when no transaction types are processed at this stage, leaving only the truck
		// visit.
		return tranTypes.isEmpty();
	}

	public boolean isTranNotMandatory(){
		return getGateConfiguration().isTranNotMandatory(getStageId());
	}

	private void refreshTruckingCompanyLovForDriverCard(Serializable inDriverCardId) {
		Serializable driverCardId = inDriverCardId;
		ICarinaLovWidget trkcWidget = (ICarinaLovWidget) getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		if(trkcWidget != null) {
			Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
			// With a known driver the list narrows to that driver's companies. Otherwise all truck
			// companies are offered, with no extra entry in either case.
			if (driverKey != null) {
				ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
				trkcWidget.setLovKey(lovKey);
			} else {
				trkcWidget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
			}
			trkcWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
		}
	}

	@Nullable
	protected Long getDriverKeyFromTruckCompanyDriver(Serializable inDriverCardId) {
		// A non-String card id makes this cast throw.
		String driverCardId = (String) inDriverCardId;
		Long driverKey = null;
		if (driverCardId != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.DRIVER_CARD_ID.getFieldId(), driverCardId);
			BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetTruckCompanyDriverForDriverCard");
			QueryResult result = res.getQueryResult();
			// A driver key is returned only for exactly one match. No match or several matches
			// give null, and so does a null card id.
			if (result != null && result.getCurrentResultCount() == 1) {
				ValueObject truckDriver = res.getValueObject("TruckDriver");
				if (truckDriver != null) {
					driverKey = truckDriver.getFieldLong(RoadField.DRIVER_GKEY);
				}
			}
		}
		return driverKey;
	}

	private BizResponse createVisitAndTransactionsFromScans(Long inLaneGkey, String inStageId, String inTruckId, String inTruckLicNo,
															String inTruckBatNo, String inTruckTagId, String inDriverCarId) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
		req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
		// Scan values that are null are left out of the request rather than sent. Stage and lane
		// are always sent.
		if (inTruckId != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
		}
		if (inTruckLicNo != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLicNo);
		}
		if (inTruckBatNo != null) {
			req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(), inTruckBatNo);
		}
		if (inTruckTagId != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(), inTruckTagId);
		}
		if (inDriverCarId != null) {
			req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), inDriverCarId);
		}
		return CrudDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
	}

	private void showTimerLiveIndicator() {
		// The interval is divided by 1000 and truncated, so 2500 gives 2.
		setTimeLiveIndicator((int) (_truckPollingInterval / 1000));
	}
}
