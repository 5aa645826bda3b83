/*
 * Controls a form for one cargo lot, taking its values from the lot map that the cargo form
 * publishes. fetchCurrentValues reads that map from this controller's attributes. It looks up the
 * subtype of the map's first transaction to decide whether the move-position field is shown, then
 * returns the lot whose primary key matches, or an empty value object. configureButtonPane makes
 * sure a cancel button is present and has a listener attached.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class initializes the window on which a single cargo lot and its quantity can be edited.
 */
public class TranCargoLotFormController extends SimpleWidgetValueCollectorController {

	/** The cargo lot currently shown in the form.
	 */
	private ValueObject _currentItem;

	@Override
	protected void configure() {
		super.configure();
	}

	/**
     * This method overrides default behavior to obtain the current values given the primary key.
     */
	public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation{
		// Without the parent map, no visibility change is made and an empty value object is
		// returned.
		if (getAttribute(TranCargoFormController.ATTR_PARENT_WIDGET_VALUE) != null)
		{

			Map<Long, List<ValueObject>> map = (Map<Long, List<ValueObject>>) getAttribute(TranCargoFormController.ATTR_PARENT_WIDGET_VALUE);
			if (map != null && !map.isEmpty()) {
				// Only the first entry is used, both for the subtype lookup and for the lot
				// search.
				Map.Entry<Long, List<ValueObject>> mapEntry = map.entrySet().iterator().next();
				Long tranGkey = mapEntry.getKey();
				TranSubTypeEnum tranSubType = getTranSubType(tranGkey);
				if (tranSubType != null) {
					// For DB, the move-position field is always hidden.
					if (TranSubTypeEnum.DB.equals(tranSubType)) {
						ICarinaWidget[] widgets = getFormWidgets();
						for (ICarinaWidget widget : widgets) {
							if (widget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION)) {
								(widget).setVisible(false);
							}
						}
					}
					else if (TranSubTypeEnum.RB.equals(tranSubType)) {
						ICarinaWidget[] widgets = getFormWidgets();
						for (ICarinaWidget widget : widgets) {
							if (widget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION) && inEntityGkey != null) {
								// For RB, the field stays visible only for String keys starting
								// with GATELOT, which the code treats as new records. For example,
								// "GATELOT7" keeps it visible, a Long key hides it, and a null key
								// leaves it unchanged.
								boolean isNewRec = inEntityGkey instanceof String && ((String)inEntityGkey).startsWith("GATELOT");
								if (!isNewRec) {
									(widget).setVisible(false);
								}
							}
						}
					}
				}
				// Visibility has already been set by this point, so it applies even when no lot
				// matches.
				List<ValueObject> values = mapEntry.getValue();
				if (inEntityGkey != null) {
					if (values != null) {
						for (ValueObject vao : values) {
							// Matched with equals, so the key must have the same type as the
							// entity key: a Long 5 does not equal a String "5".
							if (inEntityGkey.equals(vao.getEntityPrimaryKey())) {
								_currentItem = vao;
								// The returned holder is the list's own element, not a copy.
								return _currentItem;
							}
						}
					}
				}
			}
			}
		// Falls back to a value object with no key when nothing matched, when the key is null, or
		// when no map is present.
		_currentItem = new ValueObject(null);
		return _currentItem ;
	}

	@Override
	protected void configureButtonPane() {
		super.configureButtonPane();
		// Reuses the cancel button the superclass created, if there is one, or else builds a new
		// one. Either way, the listener is attached and the button is added under the CANCEL
		// action.
		CarinaButton cancelButton = getButton(FrameworkUserActions.CANCEL);
		if (cancelButton == null) {
			cancelButton = PresentationViewHelper.createCancelButton();
		}
		addCancelButtonListener(cancelButton);
		getFormButtonView().addButton(FrameworkUserActions.CANCEL, cancelButton);
	}

	@Nullable
	private TranSubTypeEnum getTranSubType(Long inTranGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
				"roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The facade is looked up on every call, and the message collector is discarded after the
		// call.
		TranSubTypeEnum subType = roadBizFacade.findTranSubTypeForTransaction(PresentationContextUtils.getRequestContext().getUserContext(), mc, inTranGkey);
		return subType;
	}


}
