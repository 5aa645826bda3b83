/*
 * Provides an editable line-item form and table of transaction bundles (bundle number, equipment
 * type, hidden bundle key and damage key), with a button that opens a damage editor for the
 * current bundle. Typing a bundle number fills in the equipment type. Damages entered in the
 * dialog are cached per bundle number in a map that callers can read or clear; if no cached entry
 * is found, damages are fetched from the server. The layout strategy creates the damages button,
 * so layout must run before configureComponent attaches its listener. The button's label (add,
 * edit or view) follows the display mode and whether damages exist.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Table rows store the equipment type twice: its display id under TRANBUNDLE_EQUIP_TYPE and its
 * primary key under EQTYP_GKEY. This lets the table show the id while the form widget works with
 * the key.
 */
public class TranBundleFormWidget extends AbstractBatchingLineItemFormWidget {
	public TranBundleFormWidget(FieldUsage inFieldUsage) {
		super(inFieldUsage, "TruckTransactionBundle",
				ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRANSACTION_BUNDLE),
				ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ALL_TRANSACTION_BUNDLES),
				true);
	}

	/**
	 * The form holds all four fields. The key and damage fields are not laid out (see
	 * TranBundleLayoutStrategy), but they still carry values that getBundleDamages reads.
	 */
	protected MetafieldIdList getFormFields() {
		MetafieldIdList tranBundleFields = new MetafieldIdList();
		tranBundleFields.add(RoadField.TRANBUNDLE_NBR);
		tranBundleFields.add(RoadField.TRANBUNDLE_EQUIP_TYPE);
		tranBundleFields.add(RoadField.TRANBUNDLE_GKEY);
		tranBundleFields.add(RoadField.TRANBUNDLE_DMG);
		return tranBundleFields;
	}

	/**
	 * The table shows only the bundle number and equipment type columns.
	 */
	protected MetafieldIdList getTableFields() {
		MetafieldIdList tranBundleFields = new MetafieldIdList();
		tranBundleFields.add(RoadField.TRANBUNDLE_NBR);
		tranBundleFields.add(RoadField.TRANBUNDLE_EQUIP_TYPE);
		if(tranBundleFields.contains(RoadField.TRANBUNDLE_GKEY)){
			tranBundleFields.remove(RoadField.TRANBUNDLE_GKEY);
		}
		if(tranBundleFields.contains(RoadField.TRANBUNDLE_DMG)){
			tranBundleFields.remove(RoadField.TRANBUNDLE_DMG);
		}
		return tranBundleFields;
	}

	/**
	 * For the equipment type, the incoming value is treated as the type's primary key. For
	 * example, key 42 stores the id of type 42 under TRANBUNDLE_EQUIP_TYPE and 42 under
	 * EQTYP_GKEY; a null key stores null for both. While a new row is being entered, the damages
	 * button is reset to its "add" label.
	 */
	public void setValueInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {
		if (RoadField.TRANBUNDLE_EQUIP_TYPE.equals(inMetafieldId)) {
			Serializable primaryKey = (Serializable) inValue;
			Object id = inValue == null ? null : ViewHelper.getEntityFieldValue(
					"EquipType", primaryKey,
					ArgoRefField.EQTYP_ID);
			inValues.setFieldValue(inMetafieldId, id);
			inValues.setFieldValue(ArgoRefField.EQTYP_GKEY, primaryKey);
		} else {
			inValues.setFieldValue(inMetafieldId, inValue);
		}
		if (isInNewRowMode()) {
			_bundleDamagesButton.setText(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES));
		}
	}

	/**
	 * Reverses setValueInTableModel: the equipment type widget gets back the stored primary key,
	 * not the displayed id.
	 */
	protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
		if (RoadField.TRANBUNDLE_EQUIP_TYPE.equals(inMetafieldId)) {
			return inValues.getFieldValue(ArgoRefField.EQTYP_GKEY);
		}
		return inValues.getFieldValue(inMetafieldId);
	}

	/**
	 * Relies on the damages button already having been created by the layout; otherwise
	 * getBundleDamagesButton returns null here.
	 */
	@Override
	protected void configureComponent() {
		super.configureComponent();
		IFormWidget bundleEqId = getFormWidget(RoadField.TRANBUNDLE_NBR);
		// When an equipment id is resolved in the number field, the equipment's type is copied
		// into the type widget.
		bundleEqId.addFormValueListener(new EquipmentIdListener(null, false, false) {
			protected void populateAdditionalFields(final ValueHolder inEquipmentValues) {
				IFormWidget bundleEqType = getFormWidget(RoadField.TRANBUNDLE_EQUIP_TYPE);
				bundleEqType.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
			}
		});
		getBundleDamagesButton().addActionListener(new AbstractCarinaActionListener() {
			public void safeActionPerformed(ActionEvent inEvent) {
				showBundleDamageDialog();
			}
		});
	}

	/**
	 * In view-only mode, the inherited enabling is skipped entirely. In every mode, the button
	 * label is refreshed afterwards.
	 */
	@Override
	protected void enableWidgets(boolean inEnableWidgets) {
		if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
			disableWidgets();
		} else {
			super.enableWidgets(inEnableWidgets);
			// The bundle key is never entered by the user, so it must not block validation.
			getFormWidget(RoadField.TRANBUNDLE_GKEY).setRequired(false);
		}
		setBundleDamageButtonText(getFieldUsage().getDisplayMode());
	}


	/**
	 * Returns the live cache map itself, keyed by bundle number, so changes made by callers affect
	 * this widget's lookups.
	 */
	public Map<String, ValueHolder[]> getBundleDamageValueHolder() {
		return _bundleDamagesValueHolder;
	}

	/**
	 * Passing EDITABLE makes the label depend on getBundleDamages, which now misses the cleared
	 * cache and may query the server.
	 */
	public void resetBundleDamageValueHolder() {
		_bundleDamagesValueHolder.clear();
		setBundleDamageButtonText(DisplayMode.EDITABLE);
	}

	/**
	 * Disables every form field widget, including the ones that are not laid out, and the post and
	 * delete row buttons.
	 */
	private void disableWidgets() {
		MetafieldIdList list = getFormFields();
		Iterator itr = list.iterator();
		while(itr.hasNext()){
			MetafieldId fieldId = (MetafieldId ) itr.next();
			IFormWidget widget = getFormWidget(fieldId);
			widget.setEnabled(false);
		}
		disablePostNewRowButton();
		disableDeleteRowButton();
	}

	/**
	 * Drops the reference to the button, which the layout strategy created, before the inherited
	 * disposal runs.
	 */
	@Override
	public void dispose() {
		_bundleDamagesButton = null;
		super.dispose();
	}

	protected ULCButton getBundleDamagesButton() {
		return _bundleDamagesButton;
	}

	protected ILayoutStrategy createLayout() {
		return new TranBundleLayoutStrategy(getFormFields());
	}

	/**
	 * Lays out the visible fields in the left column, with the damages button right-aligned
	 * beneath them.
	 */
	private class TranBundleLayoutStrategy extends NullSafeLayoutStrategy {

		TranBundleLayoutStrategy(MetafieldIdList inFieldList) {
			_metafieldList = inFieldList;
		}

		protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
			TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
			// The key field is matched by its qualified id string (BUNDLE_GKEY), and the damage
			// field by its field id.
			if (_metafieldList != null && _metafieldList.getSize() > 0) {
				for (MetafieldId metaField : _metafieldList) {
					if (!metaField.getQualifiedId().equals(BUNDLE_GKEY) &&
							!metaField.getQualifiedId().equals(RoadField.TRANBUNDLE_DMG.getFieldId())) {
						//We need to make sure we do not lay out the Tran Bundle Gkey and Bundle Damages fields.
						panel.addLeftFieldAndLabel(metaField);
					}
				}
			}

			// Creates a new button on every layout call and replaces the outer field, so listeners
			// added to an earlier button stay on that earlier button.
			_bundleDamagesButton = ViewHelper.createButton(RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES, FrameworkIcons.OK_16x16_NORMAL);
			ULCBorderLayoutPane ulcBorderLayoutPane = new ULCBorderLayoutPane();
			ulcBorderLayoutPane.add(new ULCFiller(), ULCBorderLayoutPane.WEST);
			ulcBorderLayoutPane.add(_bundleDamagesButton, ULCBorderLayoutPane.EAST);
			// A vertical gap of 10 separates the field panel from the button row.
			ULCBorderLayoutPane component2 = new ULCBorderLayoutPane(0, 10);
			component2.add(panel.getComponent(), ULCBorderLayoutPane.CENTER);
			component2.add(ulcBorderLayoutPane, ULCBorderLayoutPane.SOUTH);
			return component2;
		}


		private MetafieldIdList _metafieldList;
	}

	/**
	 * Opens a damage editor whose metafield depends on the equipment class of the typed equipment
	 * type. A chassis class uses the chassis damage form; any other class, or no type at all, uses
	 * the generic bundle damage form.
	 */
	private void showBundleDamageDialog() {
		IFormWidget bundleEqType = getFormWidget(RoadField.TRANBUNDLE_EQUIP_TYPE);
		// The UI value is the type's display id, which is resolved to a class through two entity
		// lookups.
		final String bndleEqType = (String) bundleEqType.getUiValue();
		EquipClassEnum eqDmgEqClass = null;
		if (bndleEqType != null) {
			eqDmgEqClass = getBundleEqClassFromEqType(bndleEqType);
		}

		FieldUsage fieldUsage;

		if (EquipClassEnum.CHASSIS.equals(eqDmgEqClass)) {
			fieldUsage = new FieldUsageImp(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, getUlcRequestContext());
		} else {
			fieldUsage = new FieldUsageImp(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, getUlcRequestContext());
		}

		// A view-only parent makes the dialog view-only too, which in turn makes the button read
		// "view".
		if (getFieldUsage().getDisplayMode().equals(DisplayMode.VIEW_ONLY)) {
			((FieldUsageImp) fieldUsage).setDisplayMode(DisplayMode.VIEW_ONLY);
		}

		final EquipClassEnum finalEqDmgEqClass = eqDmgEqClass;
		final EqDamageFormWidget formWidget = new EqDamageFormWidget(fieldUsage, true) {
			protected EquipClassEnum getEqClass() {
				return finalEqDmgEqClass;
			}
		};

		OpenInDialogFormWidget bundleDamageWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
			@Override
			public void configureLaunchButton(final Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
				super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
				if (inCurrentWidgetValue != null) {
					ValueHolder[] damageValueHolder = null;
					// Damages may arrive as an array or as an ArrayList of ValueObjects; both are
					// normalized to a ValueHolder array. A value of any other type leaves the
					// array null, and null is cached.
					if (inCurrentWidgetValue instanceof ValueHolder[]) {
						damageValueHolder = (ValueHolder[]) inCurrentWidgetValue;
					} else if (inCurrentWidgetValue instanceof ArrayList) {
						ArrayList bundleWidgetList = (ArrayList) inCurrentWidgetValue;
						Iterator bundleWidgetListItr = bundleWidgetList.iterator();
						damageValueHolder = new ValueHolder[bundleWidgetList.size()];
						int counter = 0;
						while (bundleWidgetListItr.hasNext()) {
							ValueObject dmgObject = (ValueObject) bundleWidgetListItr.next();
							damageValueHolder[counter] = dmgObject;
							counter++;
						}
					}

					final String bundleNbr = (String) getFormWidget(RoadField.TRANBUNDLE_NBR).getValue();
					// Without a bundle number there is no cache key, so the returned damages are
					// not kept.
					if (bundleNbr != null) {
						_bundleDamagesValueHolder.put(bundleNbr, damageValueHolder);
					}
				} else {
					Object value = getBundleDamages();
					inWidget.getWrappedWidget().setValue(value);
					// Each damage row is replayed field by field through the inner widget's table
					// model, so derived columns are filled in just as if the user had entered
					// them.
					if (value != null && (value instanceof ValueHolder[])) {
						ValueHolder[] valueHolderArray = ((ValueHolder[]) value);
						for (int i = 0; i < valueHolderArray.length; i++) {
							ValueObject valueObject = (ValueObject) valueHolderArray[i];
							MetafieldIdList metafieldIdList = valueObject.getFields();
							for (MetafieldId metafieldId : metafieldIdList) {
								formWidget.setValueInTableModel(metafieldId, valueObject.getFieldValue(metafieldId), valueObject);
							}
						}
					}
				}
				DisplayMode displayMode = inWidget.getWrappedWidget().getFieldUsage().getDisplayMode();
				setBundleDamageButtonText(displayMode);
			}
		});
		// Fires the widget and clicks its open button programmatically, so one press of the
		// damages button opens the dialog directly.
		setBundleDamageButtonText(bundleDamageWidget.getFieldUsage().getDisplayMode());
		bundleDamageWidget.setHelpContext("ROD066");
		bundleDamageWidget.fireEvent();
		bundleDamageWidget.getOpenButton().doClick();
	}



	/**
	 * A null mode, or any mode other than VIEW_ONLY and EDITABLE, leaves the label unchanged. In
	 * editable mode, this may trigger a server lookup through getBundleDamages.
	 */
	private void setBundleDamageButtonText(DisplayMode inDisplayMode) {
		if (inDisplayMode != null) {
			if (DisplayMode.VIEW_ONLY.equals(inDisplayMode)) {
				_bundleDamagesButton.setText(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_VIEW_CTR_DAMAGES));
			} else if (DisplayMode.EDITABLE.equals(inDisplayMode)) {
				if (getBundleDamages() != null) {
					_bundleDamagesButton.setText(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EDIT_CTR_DAMAGES));
				} else {
					_bundleDamagesButton.setText(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES));
				}
			}
		}
	}

	@Nullable
	private Object getBundleDamages() {
		Object nullDmgs = null;
		Boolean fetchFromDatabase = false;
		if (_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty()) {
			final String bundleNbr = (String) getFormWidget(RoadField.TRANBUNDLE_NBR).getValue();
			if (bundleNbr != null) {
				ValueHolder[] existingValueHolder = _bundleDamagesValueHolder.get(bundleNbr);
				if (existingValueHolder != null) {
					return existingValueHolder;
				} else {
					fetchFromDatabase = true;
				}
			}
		} else {
			fetchFromDatabase = true;
		}

		if (fetchFromDatabase) {
			// The server query uses the first key available, in this order: damage key (only if it
			// is a Long), bundle key, then bundle number. For example, with no damage key, a null
			// bundle key and number "ABC1", it queries by number, and an empty result becomes
			// null.
			if (getFormWidget(RoadField.TRANBUNDLE_DMG) != null && getFormWidget(RoadField.TRANBUNDLE_DMG).getValue() != null && getFormWidget(RoadField.TRANBUNDLE_DMG).getValue() instanceof Long) {
				Long bundleDmgGkey = (Long) getFormWidget(RoadField.TRANBUNDLE_DMG).getValue();
				if (bundleDmgGkey != null) {
					List list = hydrateBundleDamages(bundleDmgGkey);
					if (list != null) {
						return list;
					}
				}
			} else {
				Long bundleGkey = (Long) getFormWidget(RoadField.TRANBUNDLE_GKEY).getValue();
				if (bundleGkey != null) {
					List list = getTranBundleDamage(bundleGkey);
					if (list != null) {
						return list;
					}
				} else {
					String bundleNbr = (String) getFormWidget(RoadField.TRANBUNDLE_NBR).getValue();
					if (bundleNbr != null) {
						List list = getBundleDamagesByCtrNbr(bundleNbr);
						if (list != null && !list.isEmpty()) {
							return list;
						}
					}
				}
			}
		}

		return nullDmgs;
	}

	/**
	 * Fetches damages for a bundle key. It calls the same server operation as the two methods
	 * below and differs only in the parameter name sent.
	 */
	private List getTranBundleDamage(Long inBundleGkey) {
		UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext();
		List vao = null;
		Serializable bundleGkey = inBundleGkey;
		if (bundleGkey == null) {
			return null;
		} else {
			BizRequest request = new BizRequest(userContext);
			request.setParameter(RoadField.TRANBUNDLE_GKEY.toString(), bundleGkey);
			BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTranBundleDamage");
			vao = response.getValueObjects();
		}
		return vao;
	}

	/**
	 * Fetches damages by damage key, sent under the TRANBUNDLE_DMG parameter name.
	 */
	private List hydrateBundleDamages(Long inBundleDmgGkey) {
		UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext();
		List vao = null;
		Serializable bundleDmgGkey = inBundleDmgGkey;
		if (bundleDmgGkey == null) {
			return null;
		} else {
			BizRequest request = new BizRequest(userContext);
			request.setParameter(RoadField.TRANBUNDLE_DMG.toString(), bundleDmgGkey);
			BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTranBundleDamage");
			vao = response.getValueObjects();
		}
		return vao;
	}

	/**
	 * Fetches damages by bundle number, sent under the TRANBUNDLE_NBR parameter name.
	 */
	private List getBundleDamagesByCtrNbr(String inCtrNbr) {
		UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext();
		List vao = null;
		Serializable bundleNbr = inCtrNbr;
		if (bundleNbr == null) {
			return null;
		} else {
			BizRequest request = new BizRequest(userContext);
			request.setParameter(RoadField.TRANBUNDLE_NBR.toString(), bundleNbr);
			BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTranBundleDamage");
			vao = response.getValueObjects();
		}
		return vao;
	}

	/**
	 * Resolves the display id to the equipment type's primary key, then reads that type's class.
	 */
	private EquipClassEnum getBundleEqClassFromEqType(String inEqTypeId) {
		Serializable eqTypeGkey = ViewHelper.getEntityPrimaryKey("EquipType", inEqTypeId, ArgoRefField.EQTYP_ID);
		return (EquipClassEnum) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_CLASS);

	}

	/**
	 * Assigned in TranBundleLayoutStrategy.safeLayout and cleared in dispose.
	 */
	private ULCButton _bundleDamagesButton;
	/**
	 * Damages returned from the dialog, keyed by bundle number. These take precedence over server
	 * data in getBundleDamages.
	 */
	private Map<String, ValueHolder[]> _bundleDamagesValueHolder = new HashMap<String,ValueHolder[]>();
	/**
	 * Qualified id of the bundle key field, used to keep it out of the layout.
	 */
	private static String BUNDLE_GKEY ="tranbundleGkey";
}
