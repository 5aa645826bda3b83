package com.talbero.road.presentation.controller;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IValueHolderCollectorWidget;
import com.talbero.framework.presentation.ui.IWrappingWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.web.RoadGuiMetafield;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form whose transaction panel changes with the transaction subtype. It keeps one form and
 * one lazily built controller for each subtype.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController
{
	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	/**
	 * Filled by createTranSubTypeEnumFormMap for the subtypes processed at a stage.
	 */
	public Map<TranSubTypeEnum, Form> _tranSubTypeEnumFormMap = new HashMap<TranSubTypeEnum, Form>();
	/**
	 * Caches only controllers whose subtype has a form.
	 */
	public Map<TranSubTypeEnum, FormController> _tranSubTypeEnumFormControllerMap = new HashMap<TranSubTypeEnum, FormController>();
	public CachedGateConfiguration _config;
	protected Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;
	protected Map<FormController, GateFormTransactionPopulator> _transactionPopulators;
	protected String _gateId;

	/**
	 * Translates the metafields of the given widgets into the transaction fields that have to be
	 * read to fill them. The transaction status is always included.
	 */
	public MetafieldIdList getMetafieldIdListFromWidgets(ICarinaWidget[] inFormWidgets)
	{
		MetafieldIdList list = new MetafieldIdList();
		for (int i = 0; i < inFormWidgets.length; i++)
		{
			ICarinaWidget formWidget = inFormWidgets[i];
			MetafieldId metafieldId = formWidget.getMetafieldId();
			if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CHS_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_HAZ);
			}
			else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_PLACARDS);
			}
			else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId))
			{
				// One out-of-gauge widget expands into five dimension fields: top, front, back,
				// left and right.
				list.add(RoadField.TRAN_OOG_TOP);
				list.add(RoadField.TRAN_OOG_FRONT);
				list.add(RoadField.TRAN_OOG_BACK);
				list.add(RoadField.TRAN_OOG_LEFT);
				list.add(RoadField.TRAN_OOG_RIGHT);
			}
			else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId))
			{
				// One reefer widget expands into twelve fields covering temperature, vent,
				// atmosphere, fault code, fuel level and hours.
				list.add(RoadField.TRAN_TEMP_REQUIRED);
				list.add(RoadField.TRAN_TEMP_OBSERVED);
				list.add(RoadField.TRAN_TEMP_SETTING);
				list.add(RoadField.TRAN_VENT_REQUIRED);
				list.add(RoadField.TRAN_VENT_UNIT);
				list.add(RoadField.TRAN_VENT_SETTING);
				list.add(RoadField.TRAN_HUMIDITY_REQUIRED);
				list.add(RoadField.TRAN_O2_REQUIRED);
				list.add(RoadField.TRAN_CO2_REQUIRED);
				list.add(RoadField.TRAN_REEFER_FAULT_CODE);
				list.add(RoadField.TRAN_REEFER_FUEL_LEVEL);
				list.add(RoadField.TRAN_REEFER_HOURS);
			}
			else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId))
			{
				// the bundle widget adds no transaction field
			}
			else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CHS_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_POSITION_SLOT_ID.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_POSITION);
			}
			else if (InventoryField.UNIT_FLEX_STRING01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING01);
			}
			else if (InventoryField.UNIT_FLEX_STRING02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING02);
			}
			else if (InventoryField.UNIT_FLEX_STRING03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING03);
			}
			else if (InventoryField.UNIT_FLEX_STRING04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING04);
			}
			else if (InventoryField.UNIT_FLEX_STRING05.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING05);
			}
			else if (InventoryField.UNIT_FLEX_STRING06.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING06);
			}
			else if (InventoryField.UNIT_FLEX_STRING07.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING07);
			}
			else if (InventoryField.UNIT_FLEX_STRING08.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING08);
			}
			else if (InventoryField.UNIT_FLEX_STRING09.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING09);
			}
			else if (InventoryField.UNIT_FLEX_STRING10.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING10);
			}
			else if (InventoryField.UNIT_FLEX_STRING11.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING11);
			}
			else if (InventoryField.UNIT_FLEX_STRING12.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING12);
			}
			else if (InventoryField.UNIT_FLEX_STRING13.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING13);
			}
			else if (InventoryField.UNIT_FLEX_STRING14.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING14);
			}
			else if (InventoryField.UNIT_FLEX_STRING15.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING15);
			}
			else if (InventoryField.UFV_FLEX_STRING01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING01);
			}
			else if (InventoryField.UFV_FLEX_STRING02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING02);
			}
			else if (InventoryField.UFV_FLEX_STRING03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING03);
			}
			else if (InventoryField.UFV_FLEX_STRING04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING04);
			}
			else if (InventoryField.UFV_FLEX_STRING05.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING05);
			}
			else if (InventoryField.UFV_FLEX_STRING06.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING06);
			}
			else if (InventoryField.UFV_FLEX_STRING07.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING07);
			}
			else if (InventoryField.UFV_FLEX_STRING08.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING08);
			}
			else if (InventoryField.UFV_FLEX_STRING09.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING09);
			}
			else if (InventoryField.UFV_FLEX_STRING10.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING10);
			}
			else if (InventoryField.UFV_FLEX_DATE01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE01);
			}
			else if (InventoryField.UFV_FLEX_DATE02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE02);
			}
			else if (InventoryField.UFV_FLEX_DATE03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE03);
			}
			else if (InventoryField.UFV_FLEX_DATE04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE04);
			}
			else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId))
			{
				// A bill of lading is read through the compound goods field together with the unit
				// facility visit.
				list.add(RoadCompoundField.TRAN_UNIT_GOODS_BL);
				list.add(RoadCompoundField.TRAN_UFV);
			}
			else
			{
				// Any metafield not listed above is read unchanged.
				list.add(metafieldId);
			}
		}
		// The status is added once per call whatever the widgets are, so an empty widget array
		// yields a list holding only TRAN_STATUS.
		list.add(RoadField.TRAN_STATUS);
		return list;
	}
	
	public Map<FormController, GateFormTransactionPopulator> getTransactionPopulators()
	{
		return _transactionPopulators;
	}

	public GateFormTransactionPopulator getTransactionPopulator(TranSubTypeEnum inTranType)
	{
		FormController transactionPanel = getTranSubTypeFormController(inTranType);
		// Returns null when the type has no form controller, or when no populator was registered
		// for that controller.
		return transactionPanel != null ? getTransactionPopulators().get(transactionPanel) : null;
	}

	/**
	 * Does nothing here. Populators are registered through addTransactionPopulator.
	 */
	public void addTransactionPopulators()
	{

	}

	public CarinaButton getTranHelpButton()
	{
		return _tranHelpButton;
	}

	public int getMinFieldWidth()
	{
		return _minFieldWidth;
	}

	private CarinaButton _tranHelpButton;
	private int _minFieldWidth;

	@Nullable
	public CachedGateConfiguration getGateConfiguration()
	{
		// The configuration is read on the first call and kept afterwards. Only resetGateId
		// replaces it, so a cached value survives until the gate changes.
		if (_config == null)
		{
			_config = RoadPresentationUtils.readGateConfiguration(getUserContext(), getGateId());
		}
		return _config;
	}

	public void createTranSubTypeEnumFormMap(String inStageId)
	{
		List<String> subTypes = getGateConfiguration().getTranTypesProcessedAtStage(inStageId);
		for(String subType : subTypes)
		{
			TranSubTypeEnum tranSubType = TranSubTypeEnum.getEnum(subType);
			Form form = null;
			try
			{
				// If the stage-specific form lookup raises a BizViolation, the generic
				// "FORM_DOESNT_REQUIRE" form is used, so every subtype processed at the stage gets
				// a map entry. A repeated subtype string overwrites its earlier entry.
				form = findForm(tranSubType, getGateId(), inStageId);
			}
			catch (BizViolation inBizViolation)
			{
				form = findForm("FORM_DOESNT_REQUIRE");
			}
			_tranSubTypeEnumFormMap.put(tranSubType, form);
		}
	}

	private void resetGateId(String inGateId)
	{
		// A null id keeps the current gate. Only a different id replaces both the gate id and its
		// configuration, so the configuration always belongs to the gate it was read for.
		if (inGateId != null && !getGateId().equals(inGateId))
		{
			_gateId = inGateId;
			_config = RoadPresentationUtils.readGateConfiguration(getUserContext(), inGateId);
		}
	}

	public DisplayMode getDisplayMode(ICarinaWidget inFormWidget)
	{
		// Returns null when the widget has no field usage.
		if (inFormWidget.getFieldUsage() != null)
		{
			return inFormWidget.getFieldUsage().getDisplayMode();
		}
		return null;
	}
	/**
	 * Does nothing here. It runs once for each newly cached transaction form controller.
	 */
	protected void addTransactionPopulator(FormController inFormController, TranSubTypeEnum inSubType)
	{
		
	}

	public boolean isTransactionTypeUnkown(ValueObject inVao)
	{
		// The transaction is fetched only when the value object carries a truck transaction key,
		// and that key must be a Long. Only the subtype decides the result: true for UK, false
		// otherwise, including when no key is present.
		if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS) != null)
		{
			Long tranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadField.TRAN_STAGE_ID, RoadField.TRAN_NEXT_STAGE_ID});
			ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
			TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
			if (TranSubTypeEnum.UK.equals(subType))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the form controller of the transaction form for the given transaction type,
	 * creating, initializing and caching it on first use.
	 *
	 * @param inSelectedTransactionType Specifies the transaction type whose form controller is needed.
	 * @return The transaction form controller, or null if there is no form for the type.
	 */
	public FormController getTranSubTypeFormController(TranSubTypeEnum inSelectedTransactionType)
	{
		FormController tranSubTypeFormController = getTranSubTypeEnumFormControllerMap().get(inSelectedTransactionType);
		// A controller is created before it is known whether a form exists. It is cached only when
		// a form is found, so a type without a form returns null on every call and is looked up
		// again each time.
		if (tranSubTypeFormController == null)
		{
			tranSubTypeFormController = new TranSubTypeFormController();
			Form tranSubTypeForm = getTranSubTypeEnumFormMap().get(inSelectedTransactionType);
			if (tranSubTypeForm != null)
			{
				LOGGER.info("Processing form " + tranSubTypeForm.getVariformId());
				tranSubTypeFormController.setAttribute("formAction", FormAction.CREATE);
				tranSubTypeFormController.setAttribute("displayButtons", false);
				// The variform must be set before initForm, and listeners are added only after
				// init, because the widgets they attach to exist only once the form is built.
				tranSubTypeFormController.setVariform(tranSubTypeForm);
				tranSubTypeFormController.initForm();
				addTransactionalPanelFormListeners(tranSubTypeFormController);
				tranSubTypeFormController.setValues(null);
				
				// The controller is cached before the populator hook runs, so a hook that calls
				// getTranSubTypeFormController for this type gets this instance rather than
				// building a second one.
				_tranSubTypeEnumFormControllerMap.put(inSelectedTransactionType, tranSubTypeFormController);
				addTransactionPopulator(tranSubTypeFormController, inSelectedTransactionType);
				
				return tranSubTypeFormController;
			}
			else return null;
		}
		else
		{
			return tranSubTypeFormController;
		}
	}

	@NotNull
	public List<FieldUsage> getFormFieldUsageList(Form inForm, FormAction inFormAction)
	{
		List<FieldUsage> fieldUsageList = new ArrayList<FieldUsage>();
		// Returns an empty list, never null, when the form is null or has no items for the action.
		if (inForm != null && inForm.getFormContent(inFormAction).getItems() != null)
		{
			for (Iterator items = inForm.getFormContent(inFormAction).getItems().iterator(); items.hasNext(); )
			{
				FormFieldItem ffi = (FormFieldItem) items.next();
				fieldUsageList.add(ffi);
			}
		}
		return fieldUsageList;
	}

	/**
	 * Does nothing here. It is called after initForm and before setValues(null) on each new
	 * transaction controller.
	 */
	protected void addTransactionalPanelFormListeners(FormController inTranSubTypeFormController)
	{
	}

	public void setWidgetValueIfUnset(ICarinaWidget inCarinaWidget, Object inValue)
	{
		// Sets the value only when the widget is empty, so a value already present is kept. A null
		// widget is ignored.
		if (inCarinaWidget != null && inCarinaWidget.getValue() == null)
		{
			inCarinaWidget.setValue(inValue);
		}
	}

	protected void createTruckButtonsAndLabels()
	{
	}

	protected ICarinaWidget createLabelWidget(String inLabelTempField)
	{
		// The label is a view-only text widget keyed by the given field name.
		FieldUsageImp fieldUsage = new FieldUsageImp(MetafieldIdFactory.valueOf(inLabelTempField), PresentationContextUtils.getRequestContext());
		fieldUsage.setWidgetType(GuiWidgetType.TEXT);
		fieldUsage.setDisplayMode(DisplayMode.VIEW_ONLY);
		return createFormWidget(fieldUsage);
	}

	protected void clearTransactionFields()
	{
		// Walks every subtype, not just those with forms. Types without a cached controller are
		// skipped.
		for (TranSubTypeEnum subType : (List<TranSubTypeEnum>) (TranSubTypeEnum.getEnumList()))
		{
			FormController  transactionPanelFormController = getTranSubTypeEnumFormControllerMap() == null ? null : (FormController)getTranSubTypeEnumFormControllerMap().get(subType);
			if(transactionPanelFormController != null)
			{
				// reset the EQO item lookup to the empty list before clearing the panel
				if( transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null &&
						transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM) instanceof ICarinaLovWidget)
				{
					ICarinaLovWidget lovWidget = (ICarinaLovWidget) transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM);
					lovWidget.setLovKey(RoadLovFactory.EMPTY_LOV);

				}
				clearPanel(transactionPanelFormController);
				
				// The transaction type dropdown is re-enabled once for each panel that is cleared.
				getTransactionTypeDropdown().setEnabled(true);
				ICarinaWidget tranChsIsOwners = transactionPanelFormController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
				ICarinaWidget tranChsNbr = transactionPanelFormController.getFormWidget(RoadField.TRAN_CHS_NBR);
				if(tranChsIsOwners != null && tranChsNbr != null)
				{
					UserContext userContext = getUserContext();
					// The owner flag is set again only when the configuration turns it on. When it
					// is off, the cleared value stays.
					boolean defaultChsIsOwners  = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
					if(defaultChsIsOwners)
					{
						tranChsIsOwners.setValue(defaultChsIsOwners,false);
					}
				}
			}
		}

		// Bundle and inspection damage holders are emptied so that damages from the previous
		// transaction do not carry over.
		if(_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty())
		{
			_bundleDamagesValueHolder.clear();
		}
		if(getInspBundleDamagesValueHolder() != null && !getInspBundleDamagesValueHolder().isEmpty())
		{
			getInspBundleDamagesValueHolder().clear();
		}
		if(getMidPanelFormController() != null)
		{
			clearPanel(getMidPanelFormController());
		}
		// Clears the populate marker so the next transaction starts unmarked.
		if(getTransactionTypeDropdown().getAttributes().containsKey("isPopulate"))
		{
			getTransactionTypeDropdown().setAttribute("isPopulate",null);
		}
	}

	public boolean isHasTruckSearchPanel()
	{
		return false;
	}
	public void refreshPanel(FormController inFormController)
	{
		if (inFormController != null)
		{
			ICarinaWidget formWidgets[] = inFormController.getFormWidgets();
			for(int i = 0; i < formWidgets.length; i++)
			{
				ICarinaWidget formWidget = formWidgets[i];
				// The LOV check comes first, so a LOV widget is always refreshed as a LOV, even if
				// its metafield is the container damage one.
				if (formWidget instanceof ICarinaLovWidget)
				{
					refreshTransactionLovKeys((ICarinaLovWidget) formWidget, inFormController);
				}
				else if(formWidget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CTR_DMG_VAO) && formWidget instanceof IWrappingWidget)
				{
					IWrappingWidget dlgwdgt = (IWrappingWidget) formWidget;
					ICarinaWidget dmgwdgt = dlgwdgt.getWrappedWidget();
					// For a wrapped container damage widget, the component and type LOVs of its
					// nested damage form are refreshed, not the wrapper itself.
					if (dmgwdgt instanceof IValueHolderCollectorWidget)
					{
						FormController formController = ((IValueHolderCollectorWidget) dmgwdgt).getFormController();
						if (formController != null)
						{
							refreshLovsForDamages(formController.getFormWidget(InventoryField.DMGITEM_COMPONENT));
							refreshLovsForDamages(formController.getFormWidget(InventoryField.DMGITEM_TYPE));
						}
					}
				}
			}
		}
	}
}
