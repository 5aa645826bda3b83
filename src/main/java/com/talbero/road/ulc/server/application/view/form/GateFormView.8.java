package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import java.util.ArrayList;
import java.util.Iterator;
import org.jetbrains.annotations.Nullable;

/**
 * Form panel for gate transactions. The methods shown copy inspection and unit values into the
 * transaction form widgets.
 */
public class GateFormView extends AbstractLazyPanel {

	/**
	 * Copies inspection values onto the matching transaction widgets. Widgets whose metafield has
	 * no branch here keep their value. inForChs picks whether the shared inspection genset, type
	 * and damage values fill the chassis widgets or the container widgets, never both. A null
	 * inspection object leaves every widget unchanged.
	 */
	private void prepopulateInspectionInfo(IFormWidget[] inTranFormWidgets, ValueObject inInspVao,
											  Double inTempRequired, Double inVentRequired, VentUnitEnum inVentUnit,
									 Double inHmdtyRequired , Double inO2Required , Double inCo2Required, boolean inForChs) {
		if (inInspVao != null) {
			for (int i = 0; i < inTranFormWidgets.length; i++) {
				IFormWidget formWidget = inTranFormWidgets[i];
				final MetafieldId metafieldId = formWidget.getMetafieldId();

				if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR1);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR2);
					formWidget.setValue(inspWidgetValue, true);
				}  else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR3);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR4);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_EQ_GRADE.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_GRADE);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_MNR_STATUS.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_MNR_STATUS);
					formWidget.setValue(inspWidgetValue, true);
				} else if (metafieldId.equals(RoadField.TRAN_CSC_DATE)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_DATE);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_MATERIAL.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_TANK_RAILS.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_TANK_RAILS);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_IS_PLACARDED.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_IS_PLACARDED);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_BUILD_DATE.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_ACC_TYPE_ID.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_ACC_TYPE_ID.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_NOTES);
					// Notes are passed to appendInspectionNotes instead of replacing the widget
					// value, unlike every other field here.
					appendInspectionNotes(inspWidgetValue, formWidget);
				} else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
					// false makes getOogVao read the inspection Double fields. A null result
					// clears the widget when the inspection has no OOG value.
					Object inspWidgetValue = getOogVao(inInspVao, false);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
					// The inspection value must be a ValueObject array or null; any other type
					// throws ClassCastException here.
					ValueObject[] vaoPc = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO);
					Object inspWidgetValue = vaoPc;
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
					Object inspWidgetValue = getReeferVao(inInspVao, inTempRequired, inVentRequired, inVentUnit, inHmdtyRequired, inO2Required, inCo2Required, false);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {

					ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
					if ( inspBundles != null && inspBundles.length > 0 ) {
						// The form's bundles are read before setValue below replaces them, so
						// gkeys come from the bundles the form held before this call.
						Object formBundles = ( formWidget.getValue() != null) ? formWidget.getValue():null;
						for ( ValueObject inspBundle : inspBundles ) {
							//Map fields from InspBundleVao to TranBundleVao fields
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
							String inspBundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, inspBundleNbr);
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
							// A gkey lookup happens only for bundles with a number. A number with
							// no match in the form stores 0 as the gkey, because that is the
							// lookup's default.
							if ( formBundles != null && inspBundleNbr != null ) {
								Long formBundleGkey = getBundleGkeyFromFormVao(formBundles, inspBundleNbr);
								inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_GKEY, formBundleGkey);
							}
						}
					}
					Object inspWidgetValue = inspBundles;
					// The widget is set even when the inspection has no bundles, so a null or
					// empty array replaces what the form showed.
					formWidget.setValue(inspBundles, true);
				} else if ( UnitField.UNIT_FLEX_STRING01.equals(metafieldId) ) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
					formWidget.setValue(inspWidgetValue, true);
				} else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)  && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_TYPE_ID.equals(metafieldId)  && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
					formWidget.setValue(inspWidgetValue, true);
				}

			}
		}
	}

	/**
	 * Finds the gkey of the form bundle whose TRANBUNDLE_NBR equals inInspBundleNbr; the first
	 * match wins. Returns 0 when nothing matches and null when the match has no gkey. The form
	 * value must be an ArrayList or a ValueHolder array of ValueObjects; any other type fails on
	 * the cast.
	 */
	@Nullable
	private Long getBundleGkeyFromFormVao(Object inFormBundles, String inInspBundleNbr) {
		Long returnBundleKey =0L;
		if ( inFormBundles instanceof ArrayList ) {
			ArrayList bundleList = (ArrayList)inFormBundles;
			Iterator bundleListItr = bundleList.iterator();
			int counter = 0;
			while ( bundleListItr.hasNext() ) {
				ValueObject bundleObject =  (ValueObject) bundleListItr.next();
				String formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
				if ( formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr) ) {
					returnBundleKey = (Long)bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY) ;
					break;
				}
			}
		}
 		else {
			// Any value that is not an ArrayList is assumed to be a ValueHolder array.
			ValueHolder[] formBundles =  (ValueHolder[]) inFormBundles;
			for ( int vaoIndex= 0; vaoIndex < formBundles.length ; vaoIndex++ ) {
				ValueObject bundleObject = (ValueObject)formBundles[vaoIndex] ;
				String formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
				if ( formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr) ) {
					returnBundleKey = (Long)bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY) ;
					break;
				}
			}
		}

		return returnBundleKey;
	}

	@Nullable
	private ValueObject getOogVao(ValueObject inValueObject, boolean inIsTranVao) {
		boolean allNull = true;
		if (inValueObject != null) {
			Number oogFront, oogBack, oogLeft, oogRight, oogTop;
			if (inIsTranVao) {
				oogFront = (Long) inValueObject.getFieldValue(RoadField.TRAN_OOG_FRONT);
				oogBack = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_BACK);
				oogLeft = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_LEFT);
				oogRight = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_RIGHT);
				oogTop = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_TOP);
			} else {
				oogFront = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_FRONT);
				oogBack = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_BACK);
				oogLeft = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_LEFT);
				oogRight = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_RIGHT);
				oogTop = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_TOP);
			}
		ValueObject oogvao = new ValueObject("TruckTransaction");
		if ( oogFront != null ) {
			// longValue drops any fraction from inspection Doubles, so 30.7 is stored as 30.
			oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT,oogFront.longValue() );
			allNull = false;
		}

		if ( oogBack != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
			allNull = false;
		}

		if ( oogLeft != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
			allNull = false;
		}

		if ( oogRight != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
			allNull = false;
		}

		if ( oogTop != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
			allNull = false;
		}

		// Returning null rather than an empty object lets callers treat "no OOG" as the absence of
		// a value.
		if ( !allNull ) {
			return oogvao;
		}
		}
		return null;
	}

	@Nullable
	private ValueObject getUnitOogVao(ValueObject inValueObject) {
		boolean allNull = true;
		if (inValueObject != null) {
			Number oogFront = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
			Number oogBack = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_BACK_CM);
			Number oogLeft = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
			Number oogRight = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
			Number oogTop = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_TOP_CM);

			ValueObject oogvao = new ValueObject("TruckTransaction");
			if ( oogFront != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
				allNull = false;
			}

			if ( oogBack != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
				allNull = false;
			}

			if ( oogLeft != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
				allNull = false;
			}

			if ( oogRight != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
				allNull = false;
			}

			if ( oogTop != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
				allNull = false;
			}

			if ( !allNull ) {
				return oogvao;
			}
		}
		return null;
	}

}
