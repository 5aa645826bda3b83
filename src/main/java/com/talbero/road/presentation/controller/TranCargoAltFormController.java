/*
 * Drives a view-only child form that shows the cargo lots held in a parent widget's value, which
 * is a map from a transaction gkey to that transaction's list of lot value objects. initForm
 * captures the parent widget and its map, publishes the map and this controller on the request
 * context, and initializes the form only when both exist. Once values are assigned, the
 * moved-quantity field is filled with a computed total. The title follows the subtype of the map's
 * first transaction, and submit hands the map back to the parent.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class initializes the window on which the current cargo lots and their matching
 * quantities can be edited.
 */
public class TranCargoAltFormController extends ValueHolderFormController {

	/** Taken from the value of the parent widget that launches this "child" form.
	 */
	private Map<Long, List<ValueObject>> _valueMap;
	/**
	 * Set once in initForm. Later uses do not check it for null; this holds whenever _valueMap is
	 * non-null, because the map is only ever read from this widget.
	 */
	private ICarinaWidget _parentWidget;
	/**
	 * Request-context key under which initForm publishes the parent's map, so other controllers in
	 * the same request can read it.
	 */
	public static final String ATTR_PARENT_WIDGET_VALUE = "parentWidgetValue";

	@Override
	public boolean initForm() {
		_parentWidget = this.getParentWidget();
		if (_parentWidget != null) {
			// The parent's value must be a Map or this cast throws; its key and element types are
			// not checked here, so a wrongly typed map fails only when its entries are read.
			_valueMap = (Map)_parentWidget.getValue();
		}
		// These attributes are set before the null check below, so a null map is still published
		// even when the form then refuses to open.
		if (PresentationContextUtils.getRequestContext() != null) {
			PresentationContextUtils.getRequestContext().setAttribute(ATTR_PARENT_WIDGET_VALUE, _valueMap);
			PresentationContextUtils.getRequestContext().setAttribute("sourceFormController", this);
		}
		// Returning false without calling super leaves the form uninitialized when there is no
		// parent widget or the parent has no value.
		if (_parentWidget != null && _valueMap != null) {
			return super.initForm();
		}
		return false;
	}

	@Override
	protected void afterValuesAssigned() {
		super.afterValuesAssigned();
		// Called after the superclass has assigned values, so the total set here is the last value
		// written to the moved-quantity field in this step.
		populateMoveQty();
	}

	private void populateMoveQty() {
		ICarinaWidget qtyMovedWidget = getFormWidget(RoadField.TRAN_BL_ITEM_QTY_MOVED);
		if (qtyMovedWidget != null && _valueMap != null && !_valueMap.isEmpty()) {
			// Only the first entry the map's iterator yields is summed; lots under any other key
			// are ignored.
			Map.Entry<Long, List<ValueObject>> mapEntry = _valueMap.entrySet().iterator().next();
			if (mapEntry != null) {
				List<ValueObject> values = mapEntry.getValue();
				if (values != null && !values.isEmpty()) {
					Double totalMovedQty = 0.0;
					for (int i = 0; i < values.size(); i++) {
						ValueObject lotVao = values.get(i);
						if (lotVao != null) {
							// Each lot's move quantity must be a Double or this cast throws; null
							// lots and null quantities add nothing to the sum.
							Double lotMoveQty = (Double) lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
							if (lotMoveQty != null) {
								totalMovedQty = totalMovedQty + lotMoveQty;
							}
						}
					}
					// A positive initial quantity kept on the parent widget is added on top. For
					// example, lots of 3.0 and 2.5 with an initial 4.0 give 9.5, while an initial
					// value of 0 leaves the total at 5.5.
					Double existingMoveQuantity = (Double)(_parentWidget.getAttribute("initialCargoMoveQty"));
					if (existingMoveQuantity != null && existingMoveQuantity > 0) {
						totalMovedQty = totalMovedQty + existingMoveQuantity;
					}
					// The field is still set, to 0.0, when every lot quantity is null.
					qtyMovedWidget.setValue(totalMovedQty);
				}
			}
		}
	}

	@Override
	protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
		((FieldUsageImp)inFieldUsage).setDisplayMode(DisplayMode.VIEW_ONLY);
		// Every field usage is switched to view-only before its widget is built, so no field in
		// this form can be edited.
		return super.createFormWidget(inFieldUsage);
	}

	public void enableButtons() {
		enableDefaultButtonEnablers();
	}

	protected void submit() {
		// Writes the same map object back to the parent, then fires the parent's onChange event so
		// listeners on the parent react to it.
		_parentWidget.setValue(_valueMap);
		_parentWidget.fireEvent("onChange");
	}

	public String createFormViewTitle() {
		//Create a title based on the subtype of the Tran container of the first record in the map.
		String formViewTitle = null;
		TranSubTypeEnum tranSubType = getTranSubType();
		// RB selects the unload label and DB the load label; a null subtype or any other value
		// gets the combined load/unload label.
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
				// The keys are copied into a Serializable array so the first one can be taken by
				// index; it is then cast to Long for the facade, so a non-Long key would fail
				// there.
				Object[] objectSet = keySet.toArray(new Serializable[keySet.size()]);
				Serializable[] sourceList = (Serializable[])objectSet;
				Serializable tranGkey = sourceList[0];
				// The facade is fetched from the application context on every call, and the
				// message collector it fills is not read afterwards.
				IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
						"roadBizFacade");
				MessageCollector mc = MessageCollectorFactory.createMessageCollector();
				subType = roadBizFacade.findTranSubTypeForTransaction(PresentationContextUtils.getRequestContext().getUserContext(), mc, (Long)tranGkey);
			}
		}
		return subType;
	}

	/**
	 * Returns the keys of the given widget's map value that are Serializable, in the map's
	 * iteration order; a null or empty map yields null rather than an empty list.
	 */
	public List<Serializable> computePrimaryKeys(ICarinaWidget inWidget) {
        Map valueMap = (Map) inWidget.getValue();
        Set keySet = valueMap != null ? valueMap.keySet() : null;
        if (keySet == null || keySet.size() == 0) {
            return null;
        }
        ArrayList<Serializable> keys = new ArrayList<Serializable>();
        for (Object key : keySet) {
            if (key instanceof Serializable) keys.add((Serializable) key);
        }
        return keys;
    }
}
