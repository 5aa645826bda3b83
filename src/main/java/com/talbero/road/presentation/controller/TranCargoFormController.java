/*
 * Backs a view-only child form that lists the cargo lots held in a parent form widget's value,
 * which is a map from a transaction gkey to its lot value objects. initForm reads the parent
 * widget from this controller's "parentWidget" attribute, takes its map, and publishes the map and
 * this controller on the request context before initializing. After values are assigned, the
 * moved-quantity field receives the summed lot quantities, and the window title follows the first
 * transaction's subtype. Submitting runs an inner command that lets the parent's callback
 * reconfigure its launch button from the map and then hides this window.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ulc.server.application.view.component.VariformBasedFormWidget;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class initializes the window on which the current cargo lots and their matching
 * quantities can be edited.
 */
public class TranCargoFormController extends FormController {

	/** Taken from the value of the parent widget that launches this "child" form.
	 */
	private Map<Long, List<ValueObject>> _valueMap;
	/**
	 * Read from the form attribute in initForm. The submit command and populateMoveQty both use it
	 * without a null check, so both depend on initForm having found it.
	 */
	private VariformBasedFormWidget _parentWidget;
	/**
	 * Key that TranCargoLotFormController reads to find the parent's lot map.
	 */
	public static final String ATTR_PARENT_WIDGET_VALUE = "parentWidgetValue";

	@Override
	public boolean initForm() {
		// Retrieve the parent widget from the form attributes
		_parentWidget = (VariformBasedFormWidget) this.getAttribute("parentWidget");
		// The attribute must hold a VariformBasedFormWidget or the cast above throws. When the
		// attribute is absent, the map stays null and the form does not open.
		if (_parentWidget != null) {
			_valueMap = (Map)_parentWidget.getValue();
		}
		if (PresentationContextUtils.getRequestContext() != null) {
			// Published even when null, because this step runs before the check that decides
			// whether to initialize the form.
			PresentationContextUtils.getRequestContext().setAttribute(ATTR_PARENT_WIDGET_VALUE, _valueMap);
			PresentationContextUtils.getRequestContext().setAttribute("sourceFormController", this);
		}
		// Without both the parent widget and its map, super.initForm is skipped and false is
		// returned.
		if (_parentWidget != null && _valueMap != null) {
			return super.initForm();
		}
		return false;
	}

	@Override
	protected void afterValuesAssigned() {
		super.afterValuesAssigned();
		// Computed after the superclass assigns values, so the total is written after those
		// values.
		populateMoveQty();
	}

	private void populateMoveQty() {
		ICarinaWidget qtyMovedWidget = getFormWidget(RoadField.TRAN_BL_ITEM_QTY_MOVED);
		if (qtyMovedWidget != null && _valueMap != null && !_valueMap.isEmpty()) {
			// Only the lots under the first key the map's iterator yields are counted.
			Map.Entry<Long, List<ValueObject>> mapEntry = _valueMap.entrySet().iterator().next();
			if (mapEntry != null) {
				List<ValueObject> values = mapEntry.getValue();
				if (values != null && !values.isEmpty()) {
					Double totalMovedQty = 0.0;
					for (int i = 0; i < values.size(); i++) {
						ValueObject lotVao = values.get(i);
						if (lotVao != null) {
							Double lotMoveQty = (Double) lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
							if (lotMoveQty != null) {
								totalMovedQty = totalMovedQty + lotMoveQty;
							}
						}
					}
					// For example, lot quantities of 10.0 and null with an initial 2.0 on the
					// parent give 12.0. An initial value of 0 or less adds nothing.
					Double existingMoveQuantity = (Double)(_parentWidget.getAttribute("initialCargoMoveQty"));
					if (existingMoveQuantity != null && existingMoveQuantity > 0) {
						totalMovedQty = totalMovedQty + existingMoveQuantity;
					}
					qtyMovedWidget.setValue(totalMovedQty);
				}
			}
		}
	}

	@Override
	protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
		((FieldUsageImp)inFieldUsage).setDisplayMode(DisplayMode.VIEW_ONLY);
		// Every field is forced to view-only before its widget is created.
		return super.createFormWidget(inFieldUsage);
	}

	public ISubmitFormCommand getCreateUpdateDataCommand() {
		// Replaces the default create/update command. Its execute does not call the superclass, so
		// submitting only hands the map to the parent's callback.
		return new TranCargoSubmitFormCommand(this);
	}

	public void enableButtons() {
		enableDefaultButtonEnablers();
	}

	/**
	 * A non-static inner class, so execute can read the outer controller's _parentWidget and
	 * _valueMap directly.
	 */
	private class TranCargoSubmitFormCommand extends SubmitFormCommand {

		TranCargoSubmitFormCommand(IFormController inFormController) {
			super(inFormController);
		}

		TranCargoSubmitFormCommand() {
			super();
		}

		@Override
		public void execute(Map<String, Object> inAttributes) {
			VariformBasedFormWidget parentWidget = _parentWidget;
			// The callback receives the lot map, the parent's open button and the parent itself.
			// The map is not set back as the parent's value here.
			parentWidget.getCallback().configureLaunchButton(_valueMap, parentWidget.getOpenButton(), _parentWidget);
			// Hide the window once the parent's launch button has been updated.
			getFormUiProcessor().hideWindow(getFormController());
		}
	}

	@Override
	public String createFormViewTitle() {
		//Create a title based on the subtype of the Tran container of the first record in the map.
		String formViewTitle = null;
		TranSubTypeEnum tranSubType = getTranSubType();
		// RB selects the unload label and DB the load label; a null subtype or any other value
		// falls back to the combined label.
		if (tranSubType != null && tranSubType.equals(TranSubTypeEnum.RB)) {
			formViewTitle = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
		}
		else if (tranSubType != null && tranSubType.equals(TranSubTypeEnum.DB)) {
			formViewTitle = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
		}
		else {
			formViewTitle = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_LOAD_UNLOAD_CARGO_LOTS);
		}
		return formViewTitle;
	}

	@Nullable
	private TranSubTypeEnum getTranSubType() {
		//Looks up the subtype of the transaction whose gkey is the first key in the map
		TranSubTypeEnum subType = null;
		if (_valueMap != null) {
			Set keySet = _valueMap != null ? _valueMap.keySet() : new HashSet<>();
			if (keySet != null && !keySet.isEmpty()) {
				// The first key is taken by index from a Serializable copy of the key set and cast
				// to Long for the facade; a non-Long key would fail that cast.
				Object[] objectSet = keySet.toArray(new Serializable[keySet.size()]);
				Serializable[] sourceList = (Serializable[])objectSet;
				Serializable tranGkey = sourceList[0];
				IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
						"roadBizFacade");
				MessageCollector mc = MessageCollectorFactory.createMessageCollector();
				// The message collector passed here is not inspected afterwards; a null result
				// leads to the combined title.
				subType = roadBizFacade.findTranSubTypeForTransaction(PresentationContextUtils.getRequestContext().getUserContext(), mc, (Long)tranGkey);
			}
		}
		return subType;
	}
}
