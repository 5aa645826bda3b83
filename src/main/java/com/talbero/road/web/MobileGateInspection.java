/*
 * Runs a multi-page mobile workflow that records road gate inspections of a container or a
 * chassis. Page "one" takes the typed id, page "two" shows the main form, and "optional" pages
 * hold seals, damages, reefer, genset, OOG, placard and bundle data. The framework callbacks share
 * one program data map keyed by variform id, plus session values: IS_CHASSIS, the match list, the
 * second container, the first committed key and the cancel flag. A single matched id prefills the
 * forms from the equipment, its latest unit facility visit and any open receive truck transaction.
 * Commit converts values to kilograms, centimeters and Celsius, saves one or two RoadInspection
 * records, then runs a custom post-process request and resets the session.
 */
package com.talbero.road.web;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.bean.UserEntryModel;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyImpl;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitUtils;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.vessel.web.HatchclerkMobileUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/*
 * Primary Mobile client for the creation and editing of Road inspections.
 */
public class MobileGateInspection extends AbstractMobileProgram {

	/**
	 * Ids of the variforms that clearRoadMobileScreens sets to null when the user presses back on
	 * a page showing MROD002. The static block below fills it once, and every id added there has
	 * its whole FieldChanges entry discarded by that back press.
	 */
	public static final ArrayList<String> ROAD_VARIFORM_LIST = new ArrayList<String>();

	/**
	 * Session key holding a Boolean that is true when the inspection was started from the chassis
	 * field. processGivenDigits stores it, and executeAction, commitAction and selectedEntry unbox
	 * it directly, so it must be stored before any of them reaches that point.
	 */
	public static final String IS_CHASSIS = "isChassis";
	/**
	 * Session key for the program data map of the other container in a two-container inspection.
	 * initializeDefaultValules stores a fresh map under it, exchangeContainer swaps it with the
	 * current map, and commitAction commits it after the first container when its MROD002 holds an
	 * equipment id.
	 */
	private static final String SECOND_CONTAINER = "2nd_container";
	/**
	 * Session key for the list of equipment value objects kept when 2 to 6 candidates match the
	 * typed id. getQueryResult renders that list as the MROD013 table, and selectedEntry picks
	 * from it by row index, so both depend on the list keeping its order.
	 */
	private static final String MULTIPLE_KEYS = "mutiple_keys";
	/**
	 * Session key for the primary key of the first container's inspection, stored only when the
	 * second container's commit fails. The next commit passes it to commitOneContainer, which then
	 * updates that record instead of creating a duplicate.
	 */
	private static final String FIRST_CONTAINER_COMMITED_GKEY = "pkey";
	/**
	 * Marker key put into the program data map itself with a null value, so only containsKey
	 * matters. It disables the check digit test in commitAction and on the M2X20_BUTTON press. It
	 * is set when the id came from the database, when the user commits or sends without
	 * validation, or when an unknown id is accepted.
	 */
	private static final String IGNORE_CHECK_DIGIT = "no_check_digit";
	/**
	 * Session key that is present while an optional page's menu shows SHOW_ERROR or CLEAR_ERROR.
	 * While it exists, customizeMenuBarAction does not add the CNL item. navigateAction removes
	 * it, and so does any menu build for a page that is not optional.
	 */
	public static final String CANCEL_FLAG = "cancel";
	/**
	 * Plain button id string that commitOneContainer compares with the pressed button, so that a
	 * commit from page two with this button skips the commit confirmation validation.
	 */
	private static final String MOBILE_BUTTON_COMMIT_NO_VALIDATE = "mobileButtonCommitNoValidate";
	public static final Logger LOGGER = Logger.getLogger(MobileGateInspection.class);

	// variforms cleared when going back from the main container page
	static {
		// Each id below has its whole entry nulled, so values copied from MROD016 into MROD002 by
		// synchronizeValues are lost together with the main form on that back press.
		ROAD_VARIFORM_LIST.add("MROD002"); // main container
		ROAD_VARIFORM_LIST.add("MROD011"); // placards
		ROAD_VARIFORM_LIST.add("MROD016");
		ROAD_VARIFORM_LIST.add("MRODUnitFlexFields");
	}

	/**
	 * Resets the unit defaults and the second-container map, then sets per-widget presentation
	 * flags through N4MobileUtil, keyed by variform id and field: focus, size, label visibility,
	 * rendering and read-only state. It reads no user input and returns null in every case, so it
	 * reports no messages.
	 */
	@Nullable
	@Override
	public MessageCollector initAction(WebRequestContext inContext, String inPageId,
									   Map<String, FieldChanges> inProgramData) {

		//Initialize some default values
		initializeDefaultValules(inProgramData);

		// Initial focus on the placard page goes to the placard box when the MROD011 form lists
		// that field for CREATE. Otherwise it goes to M_HZ_PLACARD1, and the same fallback applies
		// when the form cannot be found at all.
		FormProvider formProvider = inContext.getFormProvider();
		Form form = formProvider.findForm(inContext, "MROD011", formProvider);
		if (form != null) {
			MetafieldIdList list = form.getMetafieldIdList(FormAction.CREATE);
			if (list.contains(RoadMobileGuiMetafield.M_HZ_PLACARD_BOX)) {
				N4MobileUtil.setFocused("MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, true, false);
			} else {
				N4MobileUtil.setFocused("MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD1, true, false);
			}
		} else {
			N4MobileUtil.setFocused("MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD1, true, false);
		}

		// tektonika html client: explicitly size the LOV widgets
		if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			// set the size of all 5 damage lovs to the max damage code size
			int maxSize = RoadMobileUtil.getMaxDamageCodeSize(inContext);
			// A non-positive maximum, for example when no damage codes exist, leaves the five
			// damage lovs at their default size; all five share the one computed width.
			if (maxSize > 0) {
				N4MobileUtil.setSize("MROD004", RoadMobileGuiMetafield.M_DAMAGE_T1, maxSize);
				N4MobileUtil.setSize("MROD004", RoadMobileGuiMetafield.M_DAMAGE_T2, maxSize);
				N4MobileUtil.setSize("MROD004", RoadMobileGuiMetafield.M_DAMAGE_T3, maxSize);
				N4MobileUtil.setSize("MROD004", RoadMobileGuiMetafield.M_DAMAGE_T4, maxSize);
				N4MobileUtil.setSize("MROD004", RoadMobileGuiMetafield.M_DAMAGE_T5, maxSize);
			}
			// hide the labels of the weight unit widgets
			N4MobileUtil.setLabelHidden("MROD002", RoadMobileGuiMetafield.M_TARE_WT_UNIT, true);
			// Labels of the weight unit widgets are hidden on every form that shows weights: the
			// main form, MROD020 and the chassis form MROD022.
			N4MobileUtil.setLabelHidden("MROD002", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, true);
			N4MobileUtil.setLabelHidden("MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT, true);
			N4MobileUtil.setLabelHidden("MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, true);
			N4MobileUtil.setLabelHidden("MROD022", RoadMobileGuiMetafield.M_TARE_WT_UNIT, true);
			N4MobileUtil.setLabelHidden("MROD022", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, true);
		}

		// do not render the feature LOVs
		N4MobileUtil.setRendered("MROD016", RoadMobileGuiMetafield.M_FEATURE, false);
		N4MobileUtil.setRendered("MROD002", RoadMobileGuiMetafield.M_FEATURE, false);

		// The IMDG field can only be prefilled; populateFieldsFromDB writes the worst hazard class
		// of the unit's goods into it.
		N4MobileUtil.setReadOnly("MROD002", RoadMobileGuiMetafield.M_I_M_D_G, true);

		// freight kind and required temperature are autofilled, so they are read only
		N4MobileUtil.setReadOnly("MROD002", RoadMobileGuiMetafield.M_FRGHT_KIND, true);
		N4MobileUtil.setReadOnly("MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED, true);
		N4MobileUtil.setReadOnly("MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_UNIT, true);
		N4MobileUtil.setReadOnly("MROD006", RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED, true);
		N4MobileUtil.setReadOnly("MROD006", RoadMobileGuiMetafield.M_TEMPERATURE_UNIT, true);


		// weight units are fixed to "kg", so they cannot be selected
		N4MobileUtil.setReadOnly("MROD002",RoadMobileGuiMetafield.M_TARE_WT_UNIT,true);
		N4MobileUtil.setReadOnly("MROD002",RoadMobileGuiMetafield.M_SAFE_WT_UNIT,true);
		N4MobileUtil.setReadOnly("MROD020",RoadMobileGuiMetafield.M_TARE_WT_UNIT,true);
		N4MobileUtil.setReadOnly("MROD020",RoadMobileGuiMetafield.M_SAFE_WT_UNIT,true);
		N4MobileUtil.setReadOnly("MROD022",RoadMobileGuiMetafield.M_TARE_WT_UNIT,true);
		N4MobileUtil.setReadOnly("MROD022",RoadMobileGuiMetafield.M_SAFE_WT_UNIT,true);


		// No messages are produced during initialization, whatever the client type.
		return null;
	}


	/**
	 * This is used to share fields between variforms
	 * e.g. MROD002.M_SEAL <=> MROD009.M_SEAL1
	 * MROD002.M_GRADE <=> MROD016.M_GRADE
	 * MROD002.M_FEATURE <=> MROD016.M_FEATURE
	 * MROD002.M_MATERIAL <=> MROD016.M_MATERIAL
	 * MROD002.M_HZ_PLACARD_BOX <=> MROD011.M_HZ_PLACARD_BOX
	 * MROD002.M_POS_ON_TRUCK <=> MROD015.M_POS_ON_TRUCK
	 * MROD002.M_DOOR_DIRECTION <=> MROD015.M_DOOR_DIRECTION
	 * MROD002.M_C_S_C_DATE <=> MROD017.M_C_S_C_DATE
	 * MROD002.M_TARE_WT <=> MROD020.M_TARE_WT
	 * MROD002.M_TARE_WT_UNIT <=> MROD020.M_TARE_WT_UNIT
	 * MROD002.M_SAFE_WT <=> MROD020.M_SAFE_WT
	 * MROD002.M_SAFE_WT_UNIT <=> MROD020.M_SAFE_WT_UNIT
	 *
	 * @param inProgramData
	 * @param inPageId
	 * @param inVariformList
	 */

	private static void synchronizeValues(Map<String, FieldChanges> inProgramData, String inPageId, List inVariformList)
	{
		// Field sharing depends on the page. On "two" MROD002 is passed first and paired with
		// every optional form. On "optional" the argument order is reversed, and each pair is
		// copied only when its form is in inVariformList, so a form that is not shown leaves
		// MROD002 alone. On "one" the typed ids are paired with the forms that will show them. Any
		// other page id copies nothing.
		if ("two".equals(inPageId)) {
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_SEAL, "MROD009", RoadMobileGuiMetafield.M_SEAL1);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_GRADE, "MROD016", RoadMobileGuiMetafield.M_GRADE);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_FEATURE, "MROD016", RoadMobileGuiMetafield.M_FEATURE);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_MATERIAL, "MROD016", RoadMobileGuiMetafield.M_MATERIAL);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, "MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_POS_ON_TRUCK, "MROD015", RoadMobileGuiMetafield.M_POS_ON_TRUCK);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_DOOR_DIRECTION, "MROD015", RoadMobileGuiMetafield.M_DOOR_DIRECTION);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_C_S_C_DATE, "MROD017", RoadMobileGuiMetafield.M_C_S_C_DATE);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_TARE_WT, "MROD020", RoadMobileGuiMetafield.M_TARE_WT);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT);
			N4MobileUtil.copyFormField(inProgramData, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT);
		} else if ("optional".equals(inPageId)) {
			if (inVariformList.contains("MROD009")) {
				// When MROD009 is shown, the MROD011 placard box is also paired with MROD002, even
				// if MROD011 itself is not on the page.
				N4MobileUtil.copyFormField(inProgramData, "MROD009", RoadMobileGuiMetafield.M_SEAL1, "MROD002", RoadMobileGuiMetafield.M_SEAL);
				N4MobileUtil.copyFormField(inProgramData, "MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, "MROD002", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX);
			}
			if (inVariformList.contains("MROD015")) {
				N4MobileUtil.copyFormField(inProgramData, "MROD015", RoadMobileGuiMetafield.M_POS_ON_TRUCK, "MROD002", RoadMobileGuiMetafield.M_POS_ON_TRUCK);
				N4MobileUtil.copyFormField(inProgramData, "MROD015", RoadMobileGuiMetafield.M_DOOR_DIRECTION, "MROD002", RoadMobileGuiMetafield.M_DOOR_DIRECTION);
			}
			if (inVariformList.contains("MROD016")) {
				N4MobileUtil.copyFormField(inProgramData, "MROD016", RoadMobileGuiMetafield.M_GRADE, "MROD002", RoadMobileGuiMetafield.M_GRADE);
				N4MobileUtil.copyFormField(inProgramData, "MROD016", RoadMobileGuiMetafield.M_FEATURE, "MROD002", RoadMobileGuiMetafield.M_FEATURE);
				N4MobileUtil.copyFormField(inProgramData, "MROD016", RoadMobileGuiMetafield.M_MATERIAL, "MROD002", RoadMobileGuiMetafield.M_MATERIAL);
			}
			if (inVariformList.contains("MROD017")) {
				N4MobileUtil.copyFormField(inProgramData, "MROD017", RoadMobileGuiMetafield.M_C_S_C_DATE, "MROD002", RoadMobileGuiMetafield.M_C_S_C_DATE);
			}
			if (inVariformList.contains("MROD020")) {
				N4MobileUtil.copyFormField(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT, "MROD002", RoadMobileGuiMetafield.M_TARE_WT);
				N4MobileUtil.copyFormField(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "MROD002", RoadMobileGuiMetafield.M_TARE_WT_UNIT);
				N4MobileUtil.copyFormField(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT);
				N4MobileUtil.copyFormField(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT_UNIT);
			}
			if (inVariformList.contains("MROD011")) {
				N4MobileUtil.copyFormField(inProgramData, "MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, "MROD002", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX);
			}
		} else if ("one".equals(inPageId)) {
			// This runs before processGivenDigits, which reads MROD001 and MROD005 in the same
			// press.
			N4MobileUtil.copyFormField(inProgramData, "MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID, "MROD003", RoadMobileGuiMetafield.M_CHASSIS_ID);
			N4MobileUtil.copyFormField(inProgramData, "MROD001", RoadMobileGuiMetafield.M_CONTAINER, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
		}
	}

	/**
	 * Handles every button press. Field sharing runs first, so every later check sees synchronized
	 * values. A first chain validates damage forms on the optional page and can return errors
	 * early. If it returns nothing, a second chain dispatches on page and button: it looks up ids,
	 * toggles shown forms, swaps damage forms, exchanges containers or validates dates. Branches
	 * return an empty BizResponse after changing the shown forms, a collector with errors, or null
	 * when no branch returned.
	 */
	@Nullable
	@Override
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
										  Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		// share field values between variforms
		synchronizeValues(inProgramData, inPageId, inVariformList);
		// Unboxed later in several branches, so IS_CHASSIS must already have been stored by
		// processGivenDigits in this session.
		Boolean isChs = (Boolean) N4MobileUtil.getLocalMapInUserSession(IS_CHASSIS);
		// Container damage forms are validated on any press except back, and tek_html clients skip
		// the check. MROD004 and its more-damages twin MROD004-1 are checked into one collector,
		// so errors from both forms are reported together.
		if ("optional".equals(inPageId) && inVariformList.contains("MROD004") && !FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				// validate the container damages
				MessageCollector msg = new BizResponse();
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.CONTAINER_DAMAGE_FIELDS, "MROD004", msg);
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.CONTAINER_DAMAGE_FIELDS, "MROD004-1", msg);
				if (msg.hasError()) {
					return msg;
				}
			}
		} else if ("optional".equals(inPageId) && inVariformList.contains("MROD012") && !FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {
			// Only the MROD012 set is validated for chassis damages, and tek_html clients again
			// skip it.
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				// validate the chassis damages
				MessageCollector msg = new BizResponse();
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.CHASSIS_DAMAGE_FIELDS, "MROD012", msg);
				if (msg.hasError()) {
					return msg;
				}
			}
		} else if ("optional".equals(inPageId) && inVariformList.contains("MROD019")) {
			// validate for genset damages
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				// This branch also runs for the back button. After a clean validation of MROD019
				// and MROD019-1, back shows the reefer forms MROD006 and MROD007 and returns the
				// empty collector.
				MessageCollector msg = new BizResponse();
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.GENSET_DAMAGE_FIELDS, "MROD019", msg);
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.GENSET_DAMAGE_FIELDS, "MROD019-1", msg);
				if (msg.hasError()) {
					return msg;
				}
				// Back is handled here only for clients other than tek_html. On tek_html the press
				// falls through to the second chain below.
				if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {
					setVariformsOnPage("optional", "MROD006 , MROD007");
					return msg;
				}
			}
		} else if ("optional".equals(inPageId) && inVariformList.contains("MROD010")
				&& !FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE.getFieldId().equals(inSrcButtonId)
				&& !FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {

			// For New Button on more damages page
			MetafieldId buttonId = RoadMobileUtil.BUNDLE_DMG_BUTTON_ID_MAP.get(inSrcButtonId);
			// A bundle damage button on MROD010 is any press other than the two send buttons.
			// BUNDLE_DMG_BUTTON_ID_MAP maps the button to the id field on its row, and the value
			// of that field is check-digit validated.
			String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MROD010", buttonId);

			// A null result or one without errors passes. On error, the pressed button is stored
			// as currentBndlDmgButtonId through the reverse map. The check-digit error is also
			// made overridable, so a later send without validation on MROD010 can open that
			// bundle's damage form.
			MessageCollector msg = RoadMobileUtil.validateCheckDigit(inContext, digits);
			if (msg != null && msg.hasError()) {
				N4MobileUtil.setLocalMapInUserSession("currentBndlDmgButtonId",
						RoadMobileUtil.BUNDLE_ID_DMG_BUTTON_MAP.get(buttonId.getFieldId()));

				N4MobileUtil.addOverridableError(ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT);
				return msg;
			}

		}


		// The second chain runs only when the first chain did not return. On page one any button
		// press leads to a lookup. The container field takes precedence over the chassis field.
		// When both are empty, one required-field error is returned that names both translated
		// labels.
		if ("one".equals(inPageId)) {
			// not interested in inSrcButtonId; we are here for any button press
			String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MROD001", RoadMobileGuiMetafield.M_CONTAINER);
			if (digits == null) {
				digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
						"MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID);
			}
			if (digits == null) {
				MessageCollector msgCollector = new BizResponse();
				String ctrLabel = "fields." + RoadMobileGuiMetafield.M_CONTAINER.getFieldId() + ".label-long";
				String chsLabel = "fields." + RoadMobileGuiMetafield.INSP_CHASSIS_ID.getFieldId() + ".label-long";
				String reqFld1 = N4Mobile.getInstance().getRequestContext().getMessageTranslator().getMessage(new PropertyKeyImpl(ctrLabel));
				String reqFld2 = N4Mobile.getInstance().getRequestContext().getMessageTranslator().getMessage(new PropertyKeyImpl(chsLabel));
				// The two labels come from keys of the form fields.<fieldId>.label-long and are
				// joined by ", " into a single message argument.
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, null, reqFld1 + ", " + reqFld2));
				return msgCollector;
			}
			// processGivenDigits repeats the container-or-chassis choice and stores IS_CHASSIS,
			// which later presses and commitAction rely on.
			return processGivenDigits(inContext, inProgramData, inSrcButtonId);
		}


		else if (inSrcButtonId != null && RoadMobileGuiMetafield.M_BUNDLE_BUTTON.getFieldId().equals(inSrcButtonId)) {
			// Refreshes the bundle master and type on MROD010 from the typed container or chassis.
			// No return follows, so control reaches the back-button check at the end and returns
			// null.
			refreshDependentFields(inProgramData);
		}
		else if(inSrcButtonId != null && RoadMobileGuiMetafield.M2X20_BUTTON.getFieldId().equals(inSrcButtonId))
		{
			// The M2X20_BUTTON press switches to the other container's data. Unless check digits
			// are ignored, the current MROD002 id is checked first. A non-null checkDigit result
			// stops the switch, unless InventoryCargoUtils.ignoreAllOverrideableErrors() is true;
			// the id is then copied into MROD001 and page two shows that digit form so the user
			// can correct it.
			if(!inProgramData.containsKey(IGNORE_CHECK_DIGIT))
			{
				String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
						"MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
				MessageCollector resp = RoadMobileUtil.checkDigit(inContext, digits);
				if (resp != null && !InventoryCargoUtils.ignoreAllOverrideableErrors())
				{
					N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD001",
							RoadMobileGuiMetafield.M_CONTAINER, digits);
					setVariformsOnPage("two", "MROD001");
					return resp;
				}else
				{
					resp = null;
				}
			}

			// After the swap the user model holds the former second container and SECOND_CONTAINER
			// holds the current map, so pressing the button again swaps them back.
			exchangeContainer(inProgramData);
			return  new BizResponse();

		}

		// the "more" buttons swap the damages with those of the more-damages page
		else if (inSrcButtonId != null && RoadMobileGuiMetafield.M_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
			// Each "more" button swaps the named damage form with its more-damages counterpart in
			// the program data and ends the press without messages.
			InventoryMobileUtil.exchangeDamages("MROD004", inProgramData);
			return  new BizResponse();
		}


		else if (inSrcButtonId != null && RoadMobileGuiMetafield.M_NEW_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
			InventoryMobileUtil.exchangeDamages("MROD021", inProgramData);
			return  new BizResponse();
		}

		else if (inSrcButtonId != null && RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
			InventoryMobileUtil.exchangeDamages("MROD012", inProgramData);
			return  new BizResponse();
		}

		else if (inSrcButtonId != null && RoadMobileGuiMetafield.M_GENSET_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
			InventoryMobileUtil.exchangeDamages("MROD019", inProgramData);
			return  new BizResponse();
		}

		// show the genset damages page
		else if (inVariformList.contains("MROD007") && RoadMobileGuiMetafield.M_GENSET_DAMAGES_BUTTON.getFieldId().equals(inSrcButtonId))
		{
			// Shows the genset damage form. For a container the press ends here. For a chassis it
			// falls through to the back-button check at the end and returns null.
			setVariformsOnPage("optional", "MROD019");
			if(!isChs)
				return new BizResponse();
			// for a chassis, continue without returning
		}


		else if (inVariformList.contains("MROD019") && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId) && !isChs) {
			// bounce back from the genset damage page to the reefer page
			setButtonBasedVariformsOnPage("optional", RoadMobileGuiMetafield.M_REEFER_BUTTON);
			// After send on the genset damage page, a container returns to the forms tied to
			// M_REEFER_BUTTON. A chassis does not match this branch and falls through to the ones
			// below.
			return  new BizResponse();
		}


		// manufacture date validation
		else if (inVariformList.contains("MROD017") && !FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)
				)
		{
			// Any press other than back while MROD017 is shown returns the manufacture date check.
			// While that form is on the page, no later branch is reached; navigateAction applies
			// the same check.
			return RoadMobileUtil.validateManufactureDate(inContext, inProgramData);
		}



		else if ("two".equals(inPageId) && inVariformList.contains("MROD001"))
		{

			// Page two while the digit form MROD001 is shown, after a failed check digit. Commit
			// without validation marks the check digit as ignored. Any other press reruns
			// processGivenDigits and stops on any collector it returns, even an empty one. After
			// that, the typed value becomes MROD002's equipment id and the main forms replace
			// whatever processGivenDigits chose.
			if(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT_NO_VALIDATE.getFieldId().equals(inSrcButtonId))
			{
				inProgramData.put(IGNORE_CHECK_DIGIT, null);
			}else
			{
				MessageCollector msg = processGivenDigits(inContext, inProgramData, inSrcButtonId);
				if (msg != null) {
					return msg;
				}
			}
			Object eq = N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MROD001", RoadMobileGuiMetafield.M_CONTAINER);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID, eq);
			setVariformsOnPage("two","MROD002,MRODUnitFlexFields,MROD002Buttons");
			return new BizResponse();
		}


		else if (RoadMobileGuiMetafield.M_CTR_DAMAGES_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
			// When damage codes are configured, the MROD021 form is shown. Otherwise the
			// fixed-field MROD004 form is shown with focus on M_DAMAGE_C1. No return follows, so
			// the press then reaches the back-button check.
			if(RoadMobileUtil.damageCodesConfigured(inContext)) {
				// damage codes configured: use the new damage form
				setVariformsOnPage("optional", "MROD021");
			}
			else {
				setVariformsOnPage("optional", "MROD004");
				N4MobileUtil.setFocused("MROD004", RoadMobileGuiMetafield.M_DAMAGE_C1, true, false);
			}
		} else if (inVariformList.contains("MROD021") && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
			// Send on MROD021 returns the result of validateNewDamageSet as it is, for the whole
			// damage field list.
			return InventoryMobileUtil.validateNewDamageSet(inContext, inProgramData, "MROD021", RoadMobileUtil.DAMAGE_FIELDS);
		} else if (RoadMobileUtil.BUNDLE_DMG_BUTTON_LIST.contains(inSrcButtonId)) {
			// A bundle damage button opens that bundle's damage form after validateBundleId
			// accepts its id row.
			return executeBundleAction(inContext, inProgramData, inSrcButtonId);
		} else if (RoadMobileUtil.BUNDLE_MORE_DMG_BUTTON_LIST.contains(inSrcButtonId) || RoadMobileUtil.BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.contains(inSrcButtonId)) {
			// A bundle "more" button, fixed-field or custom, swaps the bundle's damage forms in
			// the program data.
			return executeExchangeDamagesAction(inContext, inProgramData, inSrcButtonId);
		} else if ("optional".equals(inPageId)
				&& isBundleDamagesVariform(inVariformList) &&
				(FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)
						|| FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId))) {

			// Back or send on any bundle damage form from MROD023 to MROD035. Unless the client is
			// tek_html, the first shown variform and its -1 twin are validated, and the -1 set is
			// checked only when the first set is clean. On success, the bundle list MROD010 is
			// shown again.
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				// validate the bundle damages
				String variformId = (String) inVariformList.get(0);
				MessageCollector mc = new BizResponse();
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.CONTAINER_DAMAGE_FIELDS, variformId, mc);
				if (mc.hasError()) {
					return mc;
				}
				RoadMobileUtil.validateDamageSet(inProgramData, RoadMobileUtil.CONTAINER_DAMAGE_FIELDS, variformId + "-1",
						mc);
				if (mc.hasError()) {
					return mc;
				}
			}
			setVariformsOnPage("optional", "MROD010");
			return new BizResponse();
		} else if ("optional".equals(inPageId) && inVariformList.contains("MROD010") &&
				FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE.getFieldId().equals(inSrcButtonId)
				&& !FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
			// Send without validation on MROD010 after an overridable check-digit error.
			// currentBndlDmgButtonId, stored by the first chain, picks that bundle's custom or
			// fixed-field damage form. This relies on that earlier press having stored the key in
			// the session.
			MetafieldId currentBndlDmgButtonId = (MetafieldId) N4MobileUtil.getLocalMapInUserSession("currentBndlDmgButtonId");
			if(RoadMobileUtil.damageCodesConfigured(inContext)) {
				setVariformsOnPage("optional", RoadMobileUtil.BUNDLE_CUSTOM_DMG_VARIFORM_MAP.get(currentBndlDmgButtonId.getFieldId()));
			}
			else {
				setVariformsOnPage("optional", RoadMobileUtil.BUNDLE_DMG_VARIFORM_MAP.get(currentBndlDmgButtonId.getFieldId()));
			}
			return new BizResponse();
		}


		// Back from a page showing MROD002 nulls the main, placard, MROD016 and flex field data,
		// so those forms come back empty. This is reached only when no branch above returned.
		if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) &&
				inVariformList.contains("MROD002")) {
			clearRoadMobileScreens(inProgramData);
		}

		return null;
	}

	/**
	 * Runs RoadMobileUtil's container validation for the typed id and returns null when it reports
	 * no error; callers treat null as a pass. When there are errors, prepareResponseMessages
	 * filters them so that overridable errors surface only if no other error exists.
	 */
	private BizResponse invokeContainerValidationGroovy(final WebRequestContext inContext,
														final String inCtrNbr)
	{
		BizResponse returnResponse = null;
		BizResponse groovyResponse = RoadMobileUtil.invokeContainerValidationGroovy(inContext, inCtrNbr);
		if(groovyResponse != null && groovyResponse.hasError())
		{
			returnResponse = prepareResponseMessages(groovyResponse.getMessageCollector());
		}
		return  returnResponse;
	}

	/**
	 * Builds the response from the SEVERE messages in two passes. First it appends every error
	 * whose key is not overridable; with no override key list, every error counts as
	 * non-overridable. Only when that pass appended nothing does the second pass append the
	 * overridable errors and register each with addOverridableError. Example: errors A and B with
	 * only A overridable gives just B; error A alone gives A, now overridable. Messages below
	 * SEVERE are dropped.
	 */
	private BizResponse prepareResponseMessages(final MessageCollector inMsgCol)
	{
		final BizResponse returnBizResponse = new BizResponse();
		List<UserMessage> errList = inMsgCol.getMessages(MessageLevel.SEVERE);
		Boolean hasNonOverridableError = false;
		Collection<PropertyKey> overridableKeys = inMsgCol.getErrorOverrides() != null? inMsgCol.getErrorOverrides().getOverrideableErrorKeys() : null;
		if( errList != null && !errList.isEmpty())
		{
			for( UserMessage msg : errList)
			{
				if(overridableKeys != null && !overridableKeys.isEmpty()) {
					if (!overridableKeys.contains(msg.getMessageKey())) {
						returnBizResponse.appendMessage(msg);
						hasNonOverridableError = true;
					}
				}else
				{
					returnBizResponse.appendMessage(msg);
					hasNonOverridableError = true;
				}
			}

			if(!hasNonOverridableError)
			{
				for( UserMessage msg : errList)
				{
					if(overridableKeys != null && !overridableKeys.isEmpty()) {
						if (overridableKeys.contains(msg.getMessageKey())) {
							returnBizResponse.appendMessage(msg);
							N4MobileUtil.addOverridableError(msg.getMessageKey());
						}
					}
				}
			}
		}
		return  returnBizResponse;
	}


	/**
	 * Nulls the entry of each variform shown on the page, which discards its field changes. Forms
	 * not on the page, the second container and all session values are left as they are.
	 */
	@Override
	public void clearAction(WebRequestContext inContext, String inPageId, List<String> inVariformList,
							Map<String, FieldChanges> inProgramData) {
		for (String variformId : inVariformList) {
			inProgramData.put(variformId, null);
		}
	}

	/**
	 * Commits the whole inspection. A chassis is saved as one inspection through commitChsInfo.
	 * For a container, the check digit is tested unless it is ignored, values are synchronized as
	 * on page two, and the container is committed, followed by the second container when it holds
	 * an equipment id. After success, the OOG unit is remembered, a postProcessSuccess custom
	 * action runs, and session data and defaults are reset. It returns null on success.
	 */
	@Override
	public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId,
										 Map<String, FieldChanges> inProgramData)
	{


		// The marker is set before the check-digit test below, so that test is skipped in this
		// same call.
		if(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT_NO_VALIDATE.getFieldId().equals(inButtonId))
		{
			inProgramData.put(IGNORE_CHECK_DIGIT, null);
		}

		// Unboxed directly, so processGivenDigits must have stored IS_CHASSIS before any commit.
		Boolean isChs = (Boolean) N4MobileUtil.getLocalMapInUserSession(IS_CHASSIS);
		String oogUnits = null;

		// The chassis path skips the check digit, the second container, the OOG memory and the
		// custom post-process action.
		if (isChs) {
			MessageCollector chsMsg = commitChsInfo(inContext, inProgramData);
			if (chsMsg != null && chsMsg.hasError()) {
				return chsMsg;
			}
			N4MobileUtil.clearAllProgramDataInUserSession();
			initializeDefaultValules(inProgramData);
			return null;
		}

		// check the digits
		String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
		// A non-null checkDigit result puts the id back into MROD001, and processCntrDigits looks
		// it up as if it had been typed. Only a SEVERE result stops the commit. A single match
		// writes its full id into MROD002, and the commit continues with that id.
		if(!inProgramData.containsKey(IGNORE_CHECK_DIGIT))
		{
			MessageCollector resp = RoadMobileUtil.checkDigit(inContext, digits);
			if (resp != null && !InventoryCargoUtils.ignoreAllOverrideableErrors()) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD001",
						RoadMobileGuiMetafield.M_CONTAINER, digits);
				MessageCollector messageCollector = processCntrDigits(inContext, inProgramData);
				if (messageCollector != null && messageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
					return messageCollector;
				}
			}else
			{
				resp = null;// ignore it and commit it to database
			}
		}
		// The page "two" branch of synchronizeValues runs here with an empty form list. It pairs
		// MROD002 with the optional forms from which commitOneContainer reads CSC date, weights,
		// feature, material, truck position and door direction.
		synchronizeValues(inProgramData, "two", new ArrayList<String>());

		// The key is non-null only after an earlier commit whose second container failed. In that
		// case the first inspection is updated rather than created again.
		Serializable pkey = (Serializable) N4MobileUtil.getLocalMapInUserSession(FIRST_CONTAINER_COMMITED_GKEY);
		MessageCollector msg = commitOneContainer(inContext, inProgramData, pkey, inPageId, inButtonId);
		if (msg.hasError()) {
			return msg;
		}
		// The key is kept only for storing in the session when the second container fails.
		pkey = ((BizResponse) msg).getCreatedPrimaryKey();

		// Neither the check-digit test nor synchronizeValues is applied to the second container.
		// It is committed with a null key, so it is always created.
		Map<String, FieldChanges> secondContainer = (Map) N4MobileUtil.getLocalMapInUserSession(SECOND_CONTAINER);

		if (secondContainer != null) {
			Object eq = N4MobileUtil.getNewValueFromVarifom(secondContainer,
					"MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
			if (eq != null) {
				msg = commitOneContainer(inContext, secondContainer, null, inPageId, inButtonId);
				if (msg != null && msg.hasError()) {
					N4MobileUtil.setLocalMapInUserSession(FIRST_CONTAINER_COMMITED_GKEY, pkey);
					return msg;
				}
			}
		}

		// remember the oog units used in this inspection
		if (N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_O_O_G_UNITS) != null) {
			oogUnits = N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MROD014", RoadMobileGuiMetafield.M_O_O_G_UNITS).toString();

			// store it in memory in order to reuse it in next inspection.
			UserEntryModel model = N4MobileUtil.getUserModel();
			model.setUserEntryExtraProgramMap("oogUnits", oogUnits);
		}
		// custom post-process hook after a successful commit
		BizRequest customReq = new BizRequest(inContext.getUserContext());

		// The custom action receives the program class name, the page, the button and the whole
		// program data. An error from it is returned although the inspections are already saved.
		customReq.setParameter(ArgoBizMetafield.MOBILE_PROGRAM_ID.getFieldId(), this.getClass().getSimpleName());
		customReq.setParameter(ArgoBizMetafield.MOBILE_FORM_ACTION.getFieldId(), "postProcessSuccess");
		customReq.setParameter(ArgoBizMetafield.MOBILE_FORM_PAGE_ID.getFieldId(), inPageId);
		customReq.setParameter(ArgoBizMetafield.MOBILE_FORM_BUTTON_ID.getFieldId(), inButtonId);

		HashMap<String, FieldChanges> programData;
		// The parameter always gets a HashMap: the live map when it already is one, otherwise a
		// shallow copy of its entries.
		if(inProgramData instanceof  HashMap)
		{
			programData = (HashMap<String, FieldChanges>) inProgramData;
		}else
		{
			programData =  new HashMap<String, FieldChanges>();
			programData.putAll(inProgramData);
		}

		customReq.setParameter(ArgoBizMetafield.MOBILE_FORM_DATA.getFieldId(), programData);
		BizResponse customResp = CrudDelegate.executeBizRequest(customReq, "argExecuteMobileFormCustomAction");
		if (customResp.hasError()) {
			return customResp;
		}
		// After the session is cleared, initializeDefaultValules stores a new second-container map
		// and refills the unit defaults in inProgramData.
		N4MobileUtil.clearAllProgramDataInUserSession();
		initializeDefaultValules(inProgramData);
		return null;
	}

	/**
	 * Creates one RoadInspection for a chassis from MROD022, with genset data from MROD007. Lov
	 * selections become a label for the ISO type and a gkey for the line operator and
	 * M_M_R_STATUS. Weights default to kg and are converted to kilograms. An exception while
	 * building the fields is returned as an error response instead of being thrown. No commit
	 * confirmation validation runs here, and a record is never updated.
	 */
	public MessageCollector commitChsInfo(WebRequestContext inContext,
										  Map<String, FieldChanges> inProgramData) {
		// collect the entered values

		String inChsId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_CHS_ID);
		Object iso = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_I_S_O);
		// A MobileLov gives its label for the ISO field and its gkey for the others. Plain values
		// pass through unchanged, except that a tek_html M_M_R_STATUS id is converted to a gkey.
		if (iso instanceof MobileLov) {
			iso = ((MobileLov) iso).getLabel();
		}
		Object lnp = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_L_OPR);
		if (lnp instanceof MobileLov) {
			lnp = ((MobileLov) lnp).getGkey();
		}
		Object mnrStatus = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_M_R_STATUS);

		if (mnrStatus instanceof MobileLov) {
			mnrStatus = ((MobileLov) mnrStatus).getGkey();
		} else if (N4MobileUtil.getBrowserUserAgent().indexOf("tek_html") > -1) {

			mnrStatus = N4MobileUtil.convertLovIdToLovGkey(inContext, mnrStatus, RoadMobileGuiMetafield.M_M_R_STATUS);
		}
		Object lic = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_LICENSE);
		Object note = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_NOTES);
		Object sfwt = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_SAFE_WT);
		Object sfwtU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_SAFE_WT_UNIT);
		Object trwt = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_TARE_WT);
		Object trwtU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_TARE_WT_UNIT);
		Object cscDate = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_C_S_C_DATE);
		Object trb = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD022", RoadMobileGuiMetafield.M_TROUBLE);

		// The chassis damages of MROD012 and MROD012-1 come first. The container and genset
		// damages of MROD004, MROD019 and their -1 forms are then appended, so one damage array
		// carries every damage form.
		List<ValueHolder> chsdmgList = getAllChsDamages(inContext, inProgramData);


		List<ValueHolder> gensetDmgList = new ArrayList<ValueHolder>();

		// also include the container and genset damages
		ValueHolder[] gensetdmgvh = getAllContainerDamages(inContext, inProgramData);
		// Arrays.asList is used only as the source of addAll, so chsdmgList stays a growable
		// ArrayList.
		if (gensetdmgvh != null && gensetdmgvh.length > 0) {
			gensetDmgList = Arrays.asList(gensetdmgvh);
		}

		chsdmgList.addAll(gensetDmgList);
		ValueHolder[] chsdmgvh = new ValueHolder[chsdmgList.size()];
		chsdmgList.toArray(chsdmgvh);

		Object gensetId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_ID);
		Object gensetTy = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_TYPE);
		FieldChanges fields = new FieldChanges();
		try {
			// The genset type conversion is inside the try, so a failure is reported like any
			// other field error.
			Long gensetTypeGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, gensetTy, RoadMobileGuiMetafield.M_GENSET_TYPE);


			N4MobileUtil.applyField(fields, RoadField.INSP_EQ_ID, inChsId);
			N4MobileUtil.applyField(fields, RoadField.INSP_EQTYP_ID, iso);
			N4MobileUtil.applyField(fields, RoadField.INSP_LINE_OP, lnp);
			N4MobileUtil.applyField(fields, RoadField.INSP_LICENSE, lic);
			N4MobileUtil.applyField(fields, RoadField.INSP_MNR_STATUS, mnrStatus);
			N4MobileUtil.applyField(fields, RoadField.INSP_NOTES, note);
			N4MobileUtil.applyField(fields, RoadField.INSP_HAD_TROUBLE, trb);
			// The damage field is applied only when at least one damage was entered.
			if (chsdmgvh.length > 0) {
				N4MobileUtil.applyField(fields, RoadGuiMetafield.INSP_DAMAGE_VAO, chsdmgvh);
			}

			// genset information
			N4MobileUtil.applyField(fields, RoadField.INSP_GENSET_ID, gensetId);
			N4MobileUtil.applyField(fields, RoadField.INSP_GENSET_TYPE, gensetTypeGkey);
			N4MobileUtil.applyField(fields, RoadField.INSP_CSC_DATE, cscDate);

			// The safe weight unit defaults to kg. Example: "30480" with unit "kg" stays 30480.0
			// kilograms. A value that is not a String raises a ClassCastException, which the catch
			// below turns into the error response.
			if (sfwtU == null) {
				sfwtU = "kg";
			}
			Double kg = ArgoEdiUtils.convertTo((String) sfwt, (String) sfwtU, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, null);
			N4MobileUtil.applyField(fields, RoadField.INSP_SAFE_WT, kg);

			if (trwtU == null) {

				trwtU = "kg";
			}
			kg = ArgoEdiUtils.convertTo((String) trwt, (String) trwtU, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, null);
			N4MobileUtil.applyField(fields, RoadField.INSP_TARE_WT, kg);
			// Values from MRODUnitFlexFields are prepared for saving and copied onto the
			// inspection fields.
			FieldChanges unitFlexFieldChanges = InventoryMobileUtil.prepareFormFieldsForSaving(inContext, "MRODUnitFlexFields", inProgramData);
			RoadMobileUtil.applyUnitFlexFieldsToInspection(fields, unitFlexFieldChanges);
		} catch (Exception e) {

			BizResponse rs = new BizResponse();
			rs.registerExceptions(e);
			return rs;
		}
		// Always a create: a chassis commit does not reuse FIRST_CONTAINER_COMMITED_GKEY.
		return CrudDelegate.requestCreate(inContext.getUserContext(), "RoadInspection", null, fields);
	}


	/**
	 * Adjusts menu items per page and keeps CANCEL_FLAG in the session in step with the error menu
	 * items. The title is returned unchanged in every case.
	 */
	@Override
	public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle,
										 List inVariformIDs, List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {

		// While the digit form is shown on page two, SEND replaces the shortcut, commit and clear
		// items. The loop iterates over a copy, so items can be removed from the live list without
		// a ConcurrentModificationException.
		if ("two".equals(inPageId) && inVariformIDs.contains("MROD001")) {
			// add SEND; drop SHORTCUT, COMMIT and CLEAR
			List<MenuBarValueObject> list = new ArrayList<MenuBarValueObject>(inOutMenuBarItems);
			for (MenuBarValueObject obj : list) {
				if (obj.getId().equals("SHORTCUT") || obj.getId().equals("COMMIT")
						|| obj.getId().equals("CLEAR")) {
					inOutMenuBarItems.remove(obj);
				}
			}
			inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("SEND"));
		}

		// allow going back from the main container page without validation
		if ("two".equals(inPageId) && inVariformIDs.contains("MROD002")) {
			// BACK_AND_NO_VALIDATE is inserted at the front, so it appears before a SEND added
			// above.
			inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
		}

		// optional pages get a CNL button unless errors are being shown
		if ("optional".equals(inPageId)) {
			// Once SHOW_ERROR or CLEAR_ERROR appears on an optional page, the flag stays set
			// across later optional pages until navigateAction or a non-optional page removes it.
			// CNL stays hidden for that whole time.
			for (MenuBarValueObject mbarv : inOutMenuBarItems) {
				if ("SHOW_ERROR".equals(mbarv.getId()) || "CLEAR_ERROR".equals(mbarv.getId())) {
					N4MobileUtil.setLocalMapInUserSession(CANCEL_FLAG, "cancel");
					break;
				}
			}

			if (N4MobileUtil.getLocalMapInUserSession(CANCEL_FLAG) == null) {
				// CNL is the BACK_AND_NO_VALIDATE item with its own label, appended at the end of
				// the menu.
				MenuBarValueObject cancel = MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE");
				cancel.setLabel("CNL");
				inOutMenuBarItems.add(cancel);
			}
			return inTitle;
		} else {
			// remove the cancel flag when not on an optional page
			N4MobileUtil.removeLocalMapInUserSession(CANCEL_FLAG);
		}
		return inTitle;
	}

	/**
	 * Commit info for one container inspection.
	 *
	 * @param inContext
	 * @param inProgramData
	 * @param inPkey      primary key of an already created inspection to update, or null to create one
	 * @param inPageId    page the commit was started from
	 * @param inButtonId  button that was pressed
	 * @return
	 */
	private MessageCollector commitOneContainer(WebRequestContext inContext,
												Map<String, FieldChanges> inProgramData, Serializable inPkey, String inPageId, String inButtonId) {


		// collect the entered values

		Object eq = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
		// Values are read from the form where the user enters them. Identity, notes, grade, rail
		// configuration and required temperature come from MROD002, seals 2 to 5 from MROD009, and
		// OOG from MROD014. Reefer data comes from MROD006, genset from MROD007, truck data from
		// MROD015, CSC from MROD017, weights from MROD020, feature and material from MROD016, and
		// the placard flag from MROD011. A MobileLov ISO gives its label.
		Object iso = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_I_S_O);
		if (iso instanceof MobileLov) {
			iso = ((MobileLov) iso).getLabel();
		}
		Object lnp = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_L_OPR);
		if (lnp instanceof MobileLov) {
			lnp = ((MobileLov) lnp).getGkey();
		}
		Object mnrStatus = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_M_R_STATUS);

		// Handled as in commitChsInfo: a MobileLov gives its gkey, and a tek_html plain id is
		// converted to a gkey.
		if (mnrStatus instanceof MobileLov) {
			mnrStatus = ((MobileLov) mnrStatus).getGkey();
		} else if (N4MobileUtil.getBrowserUserAgent().indexOf("tek_html") > -1) {

			mnrStatus = N4MobileUtil.convertLovIdToLovGkey(inContext, mnrStatus, RoadMobileGuiMetafield.M_M_R_STATUS);
		}

		Object lic = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_LICENSE);
		Object trb = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_TROUBLE);
		Object note = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_NOTES);

		// temperature values
		Object reqTemp = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED);
		Object reqTempU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_UNIT);
		// seals come from different variforms
		Object s1 = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_SEAL);
		// Seal 1 comes from MROD002 and seals 2 to 5 from MROD009; MROD009's first seal is not
		// read here.
		Object s2 = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD009", RoadMobileGuiMetafield.M_SEAL2);
		Object s3 = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD009", RoadMobileGuiMetafield.M_SEAL3);
		Object s4 = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD009", RoadMobileGuiMetafield.M_SEAL4);
		Object s5 = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD009", RoadMobileGuiMetafield.M_SEAL5);

		// OOG values
		Object oUnit = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_O_O_G_UNITS);

		Object left = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_OVER_LEFT);
		Object right = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_OVER_RIGHT);
		Object front = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_OVER_FORE);
		Object back = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_OVER_AFT);
		Object top = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD014", RoadMobileGuiMetafield.M_OVER_HEIGHT);


		// reefer temperature values
		Object temp = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD006", RoadMobileGuiMetafield.M_REEFER_TEMPERATURE);
		Object tmpU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD006", RoadMobileGuiMetafield.M_TEMP_OBV_UNIT);
		Object tempSet = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD006", RoadMobileGuiMetafield.M_REEFER_TEMP_SETTING);
		Object tmpSetU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD006", RoadMobileGuiMetafield.M_TEMP_SET_UNIT);

		// genset information
		Object gensetId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_ID);
		Object gensetTy = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_TYPE);

		// truck position data
		Object poT = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD015", RoadMobileGuiMetafield.M_POS_ON_TRUCK);
		Object roT = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD015", RoadMobileGuiMetafield.M_REMAIN_ON_TRUCK);
		Object dD = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD015", RoadMobileGuiMetafield.M_DOOR_DIRECTION);

		Object cscDate = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD017", RoadMobileGuiMetafield.M_C_S_C_DATE);
		Object cscMnf = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD017", RoadMobileGuiMetafield.M_C_S_C_MNF);
		// The manufacture date is entered as MMyy and stored as yyyy-MM-dd, and a missing or
		// unparseable value becomes null. Example: "0319" gives "2019-03-01".
		cscMnf = convertManufactureDate((String) cscMnf);


		Object sfwt = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD020", RoadMobileGuiMetafield.M_SAFE_WT);
		Object sfwtU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT);
		Object trwt = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD020", RoadMobileGuiMetafield.M_TARE_WT);
		Object trwtU = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT);
		// The grade comes from MROD002, while feature and material come from MROD016, the pair
		// that synchronizeValues keeps in step.
		Object grad = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_GRADE);

		Object ftur = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD016", RoadMobileGuiMetafield.M_FEATURE);
		Object matr = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD016", RoadMobileGuiMetafield.M_MATERIAL);
		Object railConfig = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_RAIL_CONFIG);

		// placarded flag
		Object placarded = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX);

		// placards, damages and bundles of the container
		List<Serializable> ctrPlcdVhLst = RoadMobileUtil.getAllContainerPlacards(inContext, inProgramData);
		ValueHolder ctrdmgvh[];
		Map<String, ValueHolder[]> bundles;
		if(RoadMobileUtil.damageCodesConfigured(inContext)) {
			ctrdmgvh = getNewContainerDamages(inContext, inProgramData);
			bundles = getNewContainerBundlesWithDamages(inContext, inProgramData);
		}else
		{
			ctrdmgvh = getAllContainerDamages(inContext, inProgramData);
			bundles = getAllContainerBundlesWithDamages(inContext, inProgramData);
		}


		FieldChanges fields = new FieldChanges();

		try {
			// Lov ids become gkeys and enum ids become AtomizedEnum values. A failure in any
			// conversion leaves through the outer catch as an error response before anything is
			// saved.
			Long gradGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, grad, RoadMobileGuiMetafield.M_GRADE);
			Long gensetTypeGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, gensetTy, RoadMobileGuiMetafield.M_GENSET_TYPE);

			Long fturGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, ftur, RoadMobileGuiMetafield.M_FEATURE);
			// A MobileLov's gkey is passed on as the enum id string; the rail configuration below
			// is handled the same way.
			if (matr instanceof MobileLov) {
				matr = ((MobileLov) matr).getGkey();
			}
			AtomizedEnum matEnum = N4MobileUtil.convertEnumIdToEnum(inContext, EquipMaterialEnum.class, RoadMobileGuiMetafield.M_MATERIAL, (String) matr);

			if (railConfig instanceof MobileLov) {
				railConfig = ((MobileLov) railConfig).getGkey();
			}
			AtomizedEnum railConfigEnum = N4MobileUtil.convertEnumIdToEnum(inContext, TankRailTypeEnum.class, RoadMobileGuiMetafield.M_RAIL_CONFIG, (String) railConfig);


			N4MobileUtil.applyField(fields, RoadField.INSP_EQ_ID, eq, String.class);
			N4MobileUtil.applyField(fields, RoadField.INSP_EQTYP_ID, iso);
			N4MobileUtil.applyField(fields, RoadField.INSP_LINE_OP, lnp);
			N4MobileUtil.applyField(fields, RoadField.INSP_LICENSE, lic);
			N4MobileUtil.applyField(fields, RoadField.INSP_HAD_TROUBLE, trb);
			N4MobileUtil.applyField(fields, RoadField.INSP_SEAL_NBR1, s1, String.class);
			N4MobileUtil.applyField(fields, RoadField.INSP_SEAL_NBR2, s2, String.class);
			N4MobileUtil.applyField(fields, RoadField.INSP_SEAL_NBR3, s3, String.class);
			N4MobileUtil.applyField(fields, RoadField.INSP_SEAL_NBR4, s4, String.class);
			N4MobileUtil.applyField(fields, RoadField.INSP_SEAL_NBR5, s5, String.class);

			if (ctrdmgvh.length > 0) {
				N4MobileUtil.applyField(fields, RoadGuiMetafield.INSP_DAMAGE_VAO, ctrdmgvh);
			}

			N4MobileUtil.applyField(fields, RoadField.INSP_GENSET_ID, gensetId);
			N4MobileUtil.applyField(fields, RoadField.INSP_GENSET_TYPE, gensetTypeGkey);

			N4MobileUtil.applyField(fields, RoadField.INSP_MNR_STATUS, mnrStatus);
			// truck position data
			if (poT instanceof String) {
				// Position on truck may arrive as text. Integer.valueOf turns "2" into 2, and
				// non-numeric text throws NumberFormatException, which the outer catch reports.
				poT = Integer.valueOf((String) poT);
			}
			N4MobileUtil.applyField(fields, RoadField.INSP_POS_ON_TRUCK, poT);
			N4MobileUtil.applyField(fields, RoadField.INSP_REMAIN_ON_TRUCK, roT);

			// A door direction MobileLov is stored by its gkey; other values pass through
			// unchanged.
			if (dD instanceof MobileLov) {
				dD = ((MobileLov) dD).getGkey();
			}
			N4MobileUtil.applyField(fields, RoadField.INSP_DOOR_DIRECTION, dD);

			N4MobileUtil.applyField(fields, RoadField.INSP_CSC_DATE, cscDate);
			N4MobileUtil.applyField(fields, RoadField.INSP_CSC_MNF_DATE, cscMnf);

			N4MobileUtil.applyField(fields, RoadField.INSP_EQ_GRADE, gradGkey);
			N4MobileUtil.applyField(fields, RoadField.INSP_EQ_FTR, fturGkey);
			N4MobileUtil.applyField(fields, RoadField.INSP_EQ_MATERIAL, matEnum);
			N4MobileUtil.applyField(fields, RoadField.INSP_TANK_RAILS, railConfigEnum);
			N4MobileUtil.applyField(fields, RoadField.INSP_PLACARDS, ctrPlcdVhLst);
			N4MobileUtil.applyField(fields, RoadField.INSP_BUNDLES, bundles);
			N4MobileUtil.applyField(fields, RoadField.INSP_NOTES, note);
			N4MobileUtil.applyField(fields, RoadField.INSP_IS_PLACARDED, placarded);

			// temperatures are stored in celsius
			if (temp != null) {
				// Each temperature is converted only when present. The Celsius Double is applied
				// as text with Double as the target type. Example: 41 in F gives 5.0.
				Double celcius = ArgoEdiUtils.convertTo((String) temp, (String) tmpU, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_TEMP_OBSERVED, celcius.toString(), Double.class);
			}
			if (tempSet != null) {
				Double celcius = ArgoEdiUtils.convertTo((String) tempSet, (String) tmpSetU, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_TEMP_SETTING, celcius.toString(), Double.class);
			}
			if (reqTemp != null) {
				Double celcius = ArgoEdiUtils.convertTo((String) reqTemp, (String) reqTempU, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_TEMP_REQUIRED, celcius.toString(), Double.class);
			}

			// OOG dimensions are stored in cm
			if (oUnit == null) {
				// OOG defaults to cm when no unit was chosen, and all five extents share the one
				// unit.
				oUnit = "cm";
			}
			// A conversion failure for any of the five extents, for example an unknown unit
			// symbol, becomes a single invalid-OOG-units violation that names the unit.
			try {
				Double cm = ArgoEdiUtils.convertTo(String.valueOf(left), (String) oUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_OOG_LEFT, cm, Double.class);
				cm = ArgoEdiUtils.convertTo(String.valueOf(right), (String) oUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_OOG_RIGHT, cm, Double.class);
				cm = ArgoEdiUtils.convertTo(String.valueOf(front), (String) oUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_OOG_FRONT, cm, Double.class);
				cm = ArgoEdiUtils.convertTo(String.valueOf(back), (String) oUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_OOG_BACK, cm, Double.class);
				cm = ArgoEdiUtils.convertTo(String.valueOf(top), (String) oUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, null);
				N4MobileUtil.applyField(fields, RoadField.INSP_OOG_TOP, cm, Double.class);
			} catch (Exception uue) {
				// The violation thrown here is caught by the outer catch and returned as the
				// response.
				throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_OOG_UNITS, null, oUnit);
			}

			// Weights from MROD020 default to kg, as in commitChsInfo, before conversion to
			// kilograms.
			if (sfwtU == null) {
				sfwtU = "kg";
			}
			Double kg = ArgoEdiUtils.convertTo((String) sfwt, (String) sfwtU, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, null);
			N4MobileUtil.applyField(fields, RoadField.INSP_SAFE_WT, kg);

			if (trwtU == null) {

				trwtU = "kg";
			}
			kg = ArgoEdiUtils.convertTo((String) trwt, (String) trwtU, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, null);
			N4MobileUtil.applyField(fields, RoadField.INSP_TARE_WT, kg);

			// apply all the fields for unit flex fields form
			FieldChanges unitFlexFieldChanges = InventoryMobileUtil.prepareFormFieldsForSaving(inContext, "MRODUnitFlexFields", inProgramData);
			RoadMobileUtil.applyUnitFlexFieldsToInspection(fields, unitFlexFieldChanges);
		} catch (Exception e) {

			BizResponse rs = new BizResponse();
			rs.registerExceptions(e);
			return rs;
		}

		// commit confirmation validation, skipped for commit without validation on page two
		Boolean skipValidation = ((inPageId != null) && (inButtonId != null)) && "two".equals(inPageId) && MOBILE_BUTTON_COMMIT_NO_VALIDATE.equals(inButtonId);
		// Confirmation validation receives the assembled inspection fields. It runs for every
		// commit except one from page two with the button whose id equals
		// MOBILE_BUTTON_COMMIT_NO_VALIDATE, and its errors stop the save.
		if(!skipValidation) {
			BizResponse validationResponse = RoadMobileUtil.invokeCommitConfirmValidationGroovy(inContext, fields);
			if (validationResponse != null && validationResponse.hasError()) {
				return validationResponse;
			}
		}

		// inPkey is set only for the first container after a failed second commit; the update then
		// writes into the record created earlier.
		if (inPkey != null) {
			return CrudDelegate.requestUpdate(inContext.getUserContext(), "RoadInspection", inPkey, fields);
		} else {
			return CrudDelegate.requestCreate(inContext.getUserContext(), "RoadInspection", null, fields);
		}
	}

	/**
	 * Collects container damages from MROD004 and genset damages from MROD019, each followed by
	 * its -1 more-damages form, in that order. Rows for which getOneContainerDamage returns null
	 * are skipped. damagesFields and variformsId are parallel arrays, so index i pairs a field
	 * table with its form id. An empty array is returned when nothing was entered.
	 */
	private ValueHolder[] getAllContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		List<ValueHolder> list = new ArrayList<ValueHolder>();

		MetafieldId[][][] damagesFields = new MetafieldId[][][] {RoadMobileUtil.CONTAINER_DAMAGE_FIELDS, RoadMobileUtil.GENSET_DAMAGE_FIELDS };
		String[] variformsId = new String[] {"MROD004", "MROD019" };

		for (int i = 0; i < damagesFields.length; i++) {
			MetafieldId[][] fieldArray = damagesFields[i];
			for (MetafieldId[] aDamageFields : fieldArray) {
				ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i], aDamageFields);
				if (vh != null) {
					list.add(vh);
				}
			}
			//+1 more damages if any.
			for (MetafieldId[] aDamageFields : fieldArray) {
				ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i] + "-1", aDamageFields);
				if (vh != null) {
					list.add(vh);
				}
			}
		}
		ValueHolder ctrdmgvh[];
		ctrdmgvh = new ValueHolder[list.size()];
		list.toArray(ctrdmgvh);
		return ctrdmgvh;
	}

	/**
	 * Uses the same scheme for MROD012 and MROD012-1 only. It returns a mutable ArrayList because
	 * commitChsInfo appends the container and genset damages to it.
	 */
	private List<ValueHolder> getAllChsDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		List<ValueHolder> list = new ArrayList<ValueHolder>();

		MetafieldId[][][] damagesFields = new MetafieldId[][][] {RoadMobileUtil.CHASSIS_DAMAGE_FIELDS};
		String[] variformsId = new String[] {"MROD012"};

		for (int i = 0; i < damagesFields.length; i++) {
			MetafieldId[][] fieldArray = damagesFields[i];
			for (MetafieldId[] aDamageFields : fieldArray) {
				ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i], aDamageFields);
				if (vh != null) {
					list.add(vh);
				}
			}
			//+ more damage on more damages page.
			for (MetafieldId[] aDamageFields : fieldArray) {
				ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i] + "-1", aDamageFields);
				if (vh != null) {
					list.add(vh);
				}
			}
		}
		return list;
	}

	/**
	 * The bundle button refreshes the bundle master and type before navigating. Leaving with
	 * MROD017 shown returns the manufacture date check, and CANCEL_FLAG then stays in the session.
	 * Otherwise the flag is removed, so the next optional page can offer CNL again.
	 */
	@Override
	public MessageCollector navigateAction(WebRequestContext inContext,
										   Map<String, FieldChanges> inProgramData,
										   String inSourcePageId,
										   List inVariformList,
										   String inTargetPageId,
										   String inTargetProgramShortcut,
										   String inTargetButtonMfdId) {
		if (RoadMobileGuiMetafield.M_BUNDLE_BUTTON.getFieldId().equals(inTargetButtonMfdId)) {
			refreshDependentFields(inProgramData);
		}
		if(inVariformList.contains("MROD017"))
		{
			return RoadMobileUtil.validateManufactureDate(inContext, inProgramData);
		}
		N4MobileUtil.removeLocalMapInUserSession(CANCEL_FLAG);
		return null;
	}


	/**
	 * Get the query result based the inVariTableId .
	 *
	 * @param inContext
	 * @param inVariTableId The ID of the varitable for which the query result is required.
	 * @return the query result; an empty list if there is none.
	 */
	@Override
	public List getQueryResult(WebRequestContext inContext, String inVariTableId,
							   Set inQueryFields, Map<String, FieldChanges> inProgramData) {
		List<List> list = new ArrayList<List>();
		// Only the MROD013 table is filled: one single-column row per entry of MULTIPLE_KEYS,
		// holding its full equipment id, in list order. selectedEntry relies on that order when it
		// picks by row index. Each row costs one equipment lookup, and MULTIPLE_KEYS must be in
		// the session. Any other table id gets an empty list.
		if (inVariTableId.equals("MROD013")) {
			List<ValueObject> multipleKeys = (List) N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);

			MetafieldIdList eqFields = new MetafieldIdList();
			eqFields.add(ArgoRefField.EQ_ID_FULL);
			for (ValueObject vo : multipleKeys) {
				Serializable eqGkey = vo.getEntityPrimaryKey();
				ValueObject values = N4Mobile.getInstance().getEntityFieldValues("Equipment", eqGkey, eqFields, true);
				Object equipId = values.getFieldValue(ArgoRefField.EQ_ID_FULL);
				List<Object> row = new ArrayList<Object>();
				row.add(equipId);
				list.add(row);
			}
		}
		return list;
	}

	// facility of the equipment's visit that is in the yard or an equipment control state
	@Nullable
	private String getFcyIdForEquipment(String inEquipId) {
		// S30_ECIN, S40_YARD and S50_ECOUT count as being in a facility; advised, inbound and
		// loaded visits do not. A returned value object with no fields means no such visit, which
		// yields null.
		Object[] incomingStates = new Object[]{UfvTransitStateEnum.S30_ECIN,
				UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT};

		MetafieldId yardId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_FACILITY, ArgoField.FCY_ID);
		DomainQuery dq = QueryUtils
				.createDomainQuery("UnitFacilityVisit")
				.addDqField(yardId)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inEquipId))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, incomingStates));
		ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);
		if (values.getFieldCount() > 0) {
			return (String) values.getFieldValue(yardId);
		}
		return null;
	}

	/**
	 * Swaps the current and the second container's program data. The license from MROD002 is first
	 * written into the other container, so both share it. The user model then takes the stored
	 * map, and the current map goes into SECOND_CONTAINER, so two calls restore the original
	 * state. initializeDefaultValules must have stored the second map first.
	 */
	private void exchangeContainer(Map<String, FieldChanges> inProgramData)
	{
		Map<String, FieldChanges> secondContainer = (Map) N4MobileUtil.getLocalMapInUserSession(SECOND_CONTAINER);

		UserEntryModel model = N4MobileUtil.getUserModel();

		// the license stays the same for both containers
		FieldChange keepSame = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_LICENSE);
		if (keepSame != null) {
			N4MobileUtil.setFieldChangeIntoVarifom(secondContainer, "MROD002", RoadMobileGuiMetafield.M_LICENSE, keepSame.getNewValue());
		}

		//Swap...
		model.setUserEntryProgramData(secondContainer);
		N4MobileUtil.setLocalMapInUserSession(SECOND_CONTAINER, inProgramData);
	}


	/**
	 * Handles a row picked from the MROD013 list. The row index selects the entry of MULTIPLE_KEYS
	 * in the order getQueryResult listed them. Its equipment gkey then prefills the chassis forms
	 * or the container forms, depending on IS_CHASSIS. It returns null in every case.
	 */
	@Nullable
	@Override
	public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey,
										  List<String> inVariformList, Map<String, FieldChanges> inProgramData) {
		List<ValueObject> multipleKeys = (List) N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);
		ValueObject vo = (ValueObject) multipleKeys.toArray()[inSelectedRowIndex];
		Serializable gkey = vo.getEntityPrimaryKey();
		Boolean isChs = (Boolean) N4MobileUtil.getLocalMapInUserSession(IS_CHASSIS);

		if (isChs) {
			populateChsFields(gkey, inProgramData);
		} else {
			populateFieldsFromDB(gkey, inProgramData);
		}
		return null;
	}

	/**
	 * Collects the active equipment of the given class matching the digits into inOutList.
	 *
	 * @return always null
	 */
	@Nullable
	private MessageCollector findEquipments(String inDigits, EquipClassEnum inEqClass, List inOutList) {
		// An exact full-id match is tried first, and the partial search runs only when that finds
		// nothing.
		List<ValueObject> eqList = searchEquipmentForExactMatch(inDigits, inEqClass, true);
		if (eqList.isEmpty()) {
			eqList = searchEquipmentForExactMatch(inDigits, inEqClass, false);
		}
		// A single match is kept even when it already has a visit in a facility, which is logged
		// at debug level. With 2 to 6 matches, only those without such a visit are kept. Above 6,
		// all are kept so the caller can report too many. Example: 3 matches with 1 in the yard
		// leaves 2. For one match the two blocks exclude each other, so it is added once.
		if (eqList.size() == 1) {
			String eqId = (String) eqList.get(0).getFieldValue(ArgoRefField.EQ_ID_FULL);
			String fcyId = getFcyIdForEquipment(eqId);
			if (fcyId != null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("MobileGateInspection: Unit: " + eqId + " is already in the facility: " + fcyId);
				}
				inOutList.add(eqList.get(0));
			}
		}
		if (eqList.size() <= 6) {
			for (ValueObject vo : eqList) {
				String equipId = (String) vo.getFieldValue(ArgoRefField.EQ_ID_FULL);
				if (getFcyIdForEquipment(equipId) == null) {
					inOutList.add(vo);
				}
			}
		} else {
			inOutList.addAll(eqList);
		}
		return null;
	}

	/**
	 * Queries active equipment, limited to a class when one is given. Exact mode matches the full
	 * id. Otherwise, when UnitUtils can build a full id from the digits, a like filter on the full
	 * id is used; if not, a like filter on the number-only part is used. The raw list of value
	 * objects is returned.
	 */
	private List searchEquipmentForExactMatch(String inDigits, EquipClassEnum inEqClass, Boolean inIsExactMatch) {
		DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
				.addDqField(ArgoRefField.EQ_ID_FULL)
				.addDqField(ArgoRefField.EQ_CLASS)
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		if (inEqClass != null) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_CLASS, inEqClass));
		}

		if (inIsExactMatch) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL, inDigits));
		} else {
			String searchDigits = inDigits;
			PredicateIntf filter = null;
			String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, false);
			if (strFullCtr == null) {
				searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);
				filter = PredicateFactory.like(ArgoRefField.EQ_ID_NBR_ONLY, searchDigits);
			} else {
				searchDigits = strFullCtr;
				filter = PredicateFactory.like(ArgoRefField.EQ_ID_FULL, searchDigits);
			}
			dq.addDqPredicate(filter);
		}

		QueryResult qt = N4Mobile.getInstance().processQuery(dq);
		return qt.getRetrievedResults();
	}

	/**
	 * Prefills the container forms for a chosen equipment gkey. The equipment gives tare, safe
	 * weight, id and, unless excluded, ISO. The newest visit of a unit carrying it gives hazard
	 * class, freight kind, required temperature, remarks, damages, OOG, genset, line operator,
	 * grade, seals and flex fields. An open receive transaction gives door direction and truck
	 * position. Without a visit, only the line operator and grade come from the equipment.
	 */
	private static void populateFieldsFromDB(Serializable inEqGkey, Map<String, FieldChanges> inProgramData) {
		WebRequestContext wContext = N4Mobile.getInstance().getRequestContext();

		HatchclerkMobileUtil hatchclerkMobileUtil = (HatchclerkMobileUtil) wContext.getBean("hatchclerkMobileUtil");
		MetafieldId unitDmgMfld = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.MOBILE_DAMAGES_VAO);

		List<String> dnpFieldsList = InventoryMobileUtil.getFieldsNotToPrepopulate(wContext.getUserContext());

		// Prepopulate ISO and seals only if they are not in the DO_NOT prepopulate list
		boolean dnpISO = false;
		boolean dnpSeals = false;
		if (!dnpFieldsList.isEmpty()) {
			if (dnpFieldsList.contains("ISO")) {
				dnpISO = true;
			}
			if (dnpFieldsList.contains("SEALS")) {
				dnpSeals = true;
			}
		}
		// the id comes from the database, so the check digit is ignored
		inProgramData.put(IGNORE_CHECK_DIGIT,null);

		MetafieldIdList eqFields = new MetafieldIdList();
		eqFields.add(ArgoRefField.EQ_ID_FULL);
		eqFields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
		eqFields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
		if (!dnpISO) {
			eqFields.add(ArgoRefField.EQ_EQUIP_TYPE);
		}
		ValueHolder primEqValues = (ValueHolder) N4Mobile.getInstance()
				.getEntityFieldValues("Equipment", inEqGkey, eqFields, true);

		// Weights are shown as the text of the stored kilogram value with unit kg, and a missing
		// weight becomes an empty string.
		String tare = (primEqValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG)) != null ?
				primEqValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG).toString() : "";
		String safe = (primEqValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG)) != null ?
				primEqValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG).toString() : "";
		String unitId = (String) primEqValues.getFieldValue(ArgoRefField.EQ_ID_FULL);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT, tare);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_TARE_WT, tare);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg");

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT, safe);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT, safe);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg");
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID, unitId);


		// When ISO is excluded from the query, this value is null and M_I_S_O is not written here.
		Object typeId = primEqValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
		if (typeId != null) {
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_I_S_O, typeId);
		}

		// commodity & temperature data
		MetafieldId ufvGoods = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InventoryField.UNIT_GOODS);
		// Compound ids walk from the visit through its unit to the goods, for example unit, goods,
		// hazards, worst hazard class, so one query returns all of these nested values.
		MetafieldId ufvFrghtKind = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InventoryField.UNIT_FREIGHT_KIND);
		MetafieldId unitGoodsHazds = MetafieldIdFactory.getCompoundMetafieldId(ufvGoods, InventoryField.GDS_HAZARDS);
		MetafieldId unitGoodsHazdsIMDG = MetafieldIdFactory.getCompoundMetafieldId(unitGoodsHazds, InventoryBizMetafield.WORST_HAZARD_CLASS);

		MetafieldId unitGoodsReeferReq = MetafieldIdFactory.getCompoundMetafieldId(ufvGoods, InventoryField.GDS_REEFER_RQMNTS);
		MetafieldId unitGoodsReeferReqTempC = MetafieldIdFactory.getCompoundMetafieldId(unitGoodsReeferReq, InventoryField.RFREQ_TEMP_REQUIRED_C);

		MetafieldId unitAcryId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InventoryBizMetafield.UNIT_ACRY_ID);
		MetafieldId unitAcryEqTypeId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);

		MetafieldId unitNotes = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InventoryBizMetafield.UNIT_REMARK);
		MetafieldId isUnitOog = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_IS_OOG);
		MetafieldId unitOogBack = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_OOG_BACK_CM);
		MetafieldId unitOogFront = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_OOG_FRONT_CM);
		MetafieldId unitOogLeft = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_OOG_LEFT_CM);
		MetafieldId unitOogRight = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_OOG_RIGHT_CM);
		MetafieldId unitOogTop = MetafieldIdFactory.getCompoundMetafieldId(InventoryCompoundField.UFV_UNIT, InvField.UNIT_OOG_TOP_CM);

		// Loaded visits count here, unlike in getFcyIdForEquipment; populateChsFields stops at
		// S50_ECOUT.
		Object[] incomingStates = new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S30_ECIN, UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT, UfvTransitStateEnum.S60_LOADED};

		// this subquery matches the units carrying the requested equipment
		DomainQuery subQuery = QueryUtils
				.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UE_EQ_ID_FULL, unitId))
				.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));

		// A visit qualifies when a unit equipment row with the chosen full id belongs to the
		// visit's unit, since eqProperty ties the subquery to the outer UFV_UNIT_GKEY. Results
		// come newest move first.
		DomainQuery dq = QueryUtils
				.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqField(unitDmgMfld)
				.addDqField(ufvFrghtKind)
				.addDqField(unitGoodsHazdsIMDG)
				.addDqField(unitGoodsReeferReqTempC)
				.addDqField(unitAcryId)
				.addDqField(unitAcryEqTypeId)
				.addDqField(unitNotes)
				.addDqField(isUnitOog)
				.addDqField(unitOogBack)
				.addDqField(unitOogFront)
				.addDqField(unitOogLeft)
				.addDqField(unitOogRight)
				.addDqField(unitOogTop)
				.addDqField(UnitField.UFV_TRANSIT_STATE)
				.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery))
				.addDqOrdering(Ordering.desc(UnitField.UFV_TIME_OF_LAST_MOVE))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, incomingStates));
		QueryResult qr = N4Mobile.getInstance().processQuery(dq);
		// keep only the unit facility visit results
		ArrayList<ValueObject> valueObjects = new ArrayList<ValueObject>();
		// Only results whose entity class is UnitFacilityVisit are kept; a null result leaves the
		// list empty.
		if (qr != null) {
			List vaoList = qr.getRetrievedResults();
			Iterator iterator = vaoList.iterator();
			while (iterator.hasNext()) {
				ValueObject vao = (ValueObject) iterator.next();
				if (StringUtils.equals(vao.getEntityClassName(), "UnitFacilityVisit")) {
					valueObjects.add(vao);
				}
			}
		}
		// A value object with no fields stands for "no visit" and sends the code to the
		// equipment-only branch below.
		ValueObject values = new ValueObject("UnitFacilityVisit");
		if (!valueObjects.isEmpty()) {
			if (valueObjects.size() == 1) {
				values = valueObjects.get(0);
			} else {
				// With several visits, this keeps the first one in query order whose transit state
				// is not S10_ADVISED; the query sorts by time of last move, descending. If every
				// visit is advised, values still has no fields and the first result is used.
				for (ValueObject vao : valueObjects) {
					UfvTransitStateEnum ufvTransitStateEnum = (UfvTransitStateEnum) vao.getFieldValue(UnitField.UFV_TRANSIT_STATE);
					if (ufvTransitStateEnum != null && !UfvTransitStateEnum.S10_ADVISED.equals(ufvTransitStateEnum)) {
						values = vao;
						break;
					}
				}
				if (values.getFieldCount() <= 0) {
					values = valueObjects.get(0);
				}
			}
		}

		if (values.getFieldCount() > 0) {
			final String imdg = (String) values.getFieldValue(unitGoodsHazdsIMDG);
			if (imdg != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_I_M_D_G, imdg);
			}

			final FreightKindEnum frghtKind = (FreightKindEnum) values.getFieldValue(ufvFrghtKind);
			if (frghtKind != null) {
				// Freight kind is written by its enum name. Required temperature is written as the
				// text of the Celsius Double on both MROD002 and MROD006.
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_FRGHT_KIND, frghtKind.getName());
			}
			final Double reqT = (Double) values.getFieldValue(unitGoodsReeferReqTempC);
			if (reqT != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED, reqT.toString());
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD006", RoadMobileGuiMetafield.M_TEMPERATURE_REQUIRED, reqT.toString());
			}
			final String unitRemark = (String) values.getFieldValue(unitNotes);

			// If there are damages associated to a unit, add them...
			ValueObject dupUnitValues = new ValueObject(null);
			// With more than five damages, dupUnitValues copies the visit values and replaces the
			// damage array with the entries from the sixth onward, for the more-damages form.
			// Example: 8 damages give an array of 3, holding elements 5 to 7. With five or fewer,
			// it keeps the original array.
			dupUnitValues.appendValueObject(values);
			ValueHolder[] ctrdmgvh = (ValueHolder[]) values.getFieldValue(unitDmgMfld);
			if (ctrdmgvh != null && ctrdmgvh.length > 5) {
				int len = ctrdmgvh.length - 5;
				ValueHolder[] newValHolder = new ValueHolder[len];
				System.arraycopy(ctrdmgvh, 5, newValHolder, 0, newValHolder.length);
				dupUnitValues.setFieldValue(unitDmgMfld, newValHolder);
			}
			// The form filled here follows the same damage-codes switch that executeAction and
			// commitOneContainer use.
			if(InventoryMobileUtil.damageCodesConfigured(wContext)) {
				InventoryMobileUtil.populateFormFields(wContext, "MROD021", inProgramData, values, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
				InventoryMobileUtil.setMoreDamagesFormFields(wContext, inProgramData, "MROD021", dupUnitValues, ctrdmgvh, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
			}
			else {
				InventoryMobileUtil.populateFormFields(wContext, "MROD004", inProgramData, values, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
				InventoryMobileUtil.setMoreDamagesFormFields(wContext, inProgramData, "MROD004", dupUnitValues, ctrdmgvh, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
			}
			// The OOG extents are read here but written into MROD014 further down, after the flex
			// fields.
			final Long oogBack = (Long) values.getFieldValue(unitOogBack);
			final Long oogFront = (Long) values.getFieldValue(unitOogFront);
			final Long oogLeft = (Long) values.getFieldValue(unitOogLeft);
			final Long oogRight = (Long) values.getFieldValue(unitOogRight);
			final Long oogTop = (Long) values.getFieldValue(unitOogTop);

			final String acryId = (String) values.getFieldValue(unitAcryId);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_ID, acryId);


			// The genset type id is matched against argoLov.acryEquipType. Clients other than
			// tek_html get a MobileLov with its value and label. tek_html clients, and any id with
			// no match, keep the plain id.
			Object acryType = values.getFieldValue(unitAcryEqTypeId);
			if (acryType != null) {
				Collection<LovValue> acryTypes = N4Mobile.getInstance().getLovValues("argoLov.acryEquipType", RoadMobileGuiMetafield.M_GENSET_TYPE.getFieldId());
				LovValue acryTypeVal = findValueInLov(acryType, acryTypes);
				if (acryTypeVal != null) {
					if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html"))
						acryType = new MobileLov(acryTypeVal.getValue(), acryTypeVal.getLabel(N4Mobile.getInstance().getRequestContext()));
				}
			}
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD007", RoadMobileGuiMetafield.M_GENSET_TYPE, acryType);


			// This unit gkey drives the unit lookup, the flex fields, the truck transaction query
			// and the bundle refresh below.
			Serializable unitGkey = (Serializable) values.getFieldValue(UnitField.UFV_UNIT_GKEY);

			MetafieldIdList unitFields = new MetafieldIdList();
			unitFields.add(UnitField.UNIT_ID);
			unitFields.add(UnitField.UNIT_LINE_OPERATOR_ID);
			unitFields.add(UnitField.UNIT_LINE_OPERATOR_GKEY);
			unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_GKEY);
			unitFields.add(UnitField.UNIT_PRIMARY_UE_GRADE_ID);

			// ISO and the four seals are fetched only when the do-not-prepopulate list does not
			// exclude them.
			if (!dnpISO)
				unitFields.add(UnitField.UNIT_PRIMARY_EQTYPE_ID);
			if (!dnpSeals) {
				unitFields.add(UnitField.UNIT_SEAL_NBR1);
				unitFields.add(UnitField.UNIT_SEAL_NBR2);
				unitFields.add(UnitField.UNIT_SEAL_NBR3);
				unitFields.add(UnitField.UNIT_SEAL_NBR4);
			}

			ValueHolder unitValues = (ValueHolder) N4Mobile.getInstance().getEntityFieldValues("Unit", unitGkey, unitFields, true);

			Object eqTypeId = unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);

			// For clients other than tek_html, a line operator found in argoLov.lineOperator
			// becomes a MobileLov; otherwise the plain id is written.
			Object lineop = unitValues.getFieldValue(UnitField.UNIT_LINE_OPERATOR_ID);
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				if (lineop != null) {
					Collection<LovValue> lineOperators = N4Mobile.getInstance().getLovValues("argoLov.lineOperator", RoadMobileGuiMetafield.M_L_OPR.getFieldId());
					LovValue lineOpVal = findValueInLov(lineop, lineOperators);
					if (lineOpVal != null) {
						lineop = new MobileLov(lineOpVal.getValue(), lineOpVal.getLabel(N4Mobile.getInstance().getRequestContext()));
					}

				}
			}

			Object eqGradeId = unitValues.getFieldValue(UnitField.UNIT_PRIMARY_UE_GRADE_ID);
			populateGrade(inProgramData, eqGradeId);

			// prepopulate remarks from the unit
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_NOTES, unitRemark);
			// These writes replace the equipment id and ISO set earlier from the equipment with
			// the unit's values.
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID, unitId);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_L_OPR, lineop);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_I_S_O, eqTypeId);

			// Seal 1 goes to both MROD002 and MROD009, since those forms share it. Seals 2 to 4 go
			// to MROD009 only, and a null seal leaves its field untouched.
			String sealNbr1 = (String) unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR1);
			if (sealNbr1 != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_SEAL, sealNbr1);
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD009", RoadMobileGuiMetafield.M_SEAL1, sealNbr1);
			}
			String sealNbr2 = (String) unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR2);
			if (sealNbr2 != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD009", RoadMobileGuiMetafield.M_SEAL2, sealNbr2);
			}
			String sealNbr3 = (String) unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR3);
			if (sealNbr3 != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD009", RoadMobileGuiMetafield.M_SEAL3, sealNbr3);
			}
			String sealNbr4 = (String) unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR4);
			if (sealNbr4 != null) {
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD009", RoadMobileGuiMetafield.M_SEAL4, sealNbr4);
			}

			// populate the unit flex fields
			InventoryMobileUtil.populateUnitFlexFieldForm(N4Mobile.getInstance().getRequestContext(), unitGkey, "MRODUnitFlexFields", inProgramData);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD014", RoadMobileGuiMetafield.M_OVER_LEFT, oogLeft);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD014", RoadMobileGuiMetafield.M_OVER_RIGHT, oogRight);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD014", RoadMobileGuiMetafield.M_OVER_FORE, oogFront);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD014", RoadMobileGuiMetafield.M_OVER_AFT, oogBack);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD014", RoadMobileGuiMetafield.M_OVER_HEIGHT, oogTop);

			// prepopulate door direction and truck position from an active receive transaction
			TranStatusEnum notActive[] = new TranStatusEnum[]{TranStatusEnum.CANCEL, TranStatusEnum.CLOSED, TranStatusEnum.COMPLETE};
			// A receive transaction counts as active when it is not cancelled, closed or complete
			// and its sub type is RM, RE or RI. getEntityFieldValues returns one value object for
			// it.
			TranSubTypeEnum receive[] = new TranSubTypeEnum[]{ TranSubTypeEnum.RM, TranSubTypeEnum.RE, TranSubTypeEnum.RI};
			DomainQuery dq2 = QueryUtils.createDomainQuery("TruckTransaction").addDqField(RoadField.TRAN_CTR_TYPE_ID)
					.addDqField(RoadField.TRAN_CTR_DOOR_DIRECTION).addDqField(RoadField.TRAN_CTR_TRUCK_POSITION)
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, unitGkey))
					.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)))
					.addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, receive));
			ValueObject values2 = N4Mobile.getInstance().getEntityFieldValues("TruckTransaction", dq2);
			if (values2.getFieldCount() > 0) {
				Object doorDir = values2.getFieldValue(RoadField.TRAN_CTR_DOOR_DIRECTION);

				// For clients other than tek_html, the door direction enum becomes a MobileLov of
				// its key and translated description. It is written to MROD002 and MROD015 for
				// every client.
				if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
					if (doorDir != null) {
						String label = N4Mobile.getInstance().getRequestContext().getMessageTranslator()
								.getMessage(((AtomizedEnum) doorDir).getDescriptionPropertyKey());
						doorDir = new MobileLov(((AtomizedEnum) doorDir).getKey(), label);
					}
				}
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_DOOR_DIRECTION,
						doorDir);
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD015", RoadMobileGuiMetafield.M_DOOR_DIRECTION,
						doorDir);
				//For truck postion

				Object posOnTruck = values2.getFieldValue(RoadField.TRAN_CTR_TRUCK_POSITION);

				if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html") && posOnTruck != null) {
				}
				// Truck position is written as stored, for every client type, into both forms that
				// show it.
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_POS_ON_TRUCK,
						posOnTruck);
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD015", RoadMobileGuiMetafield.M_POS_ON_TRUCK,
						posOnTruck);
			}

			// refresh the bundle fields for this unit
			refreshDependentFields(inProgramData, unitGkey);

		} else {
			// no visit found: take the line operator from the equipment
			eqFields.add(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID);
			// With no visit, the operator id and gkey are taken from the equipment. Clients other
			// than tek_html get MobileLov(gkey, id).
			eqFields.add(ArgoBizMetafield.EQUIPMENT_OPERATOR);
			primEqValues = (ValueHolder) N4Mobile.getInstance().getEntityFieldValues("Equipment", inEqGkey, eqFields, false);
			Object line = primEqValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID);

			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				if (line != null) {
					Long lineopGkey = (Long) primEqValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					line = new MobileLov(lineopGkey.toString(), (String) line);
				}
			}
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_L_OPR, line);

			// set the grade
			IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
			// The grade comes from the inventory facade for the equipment gkey and is written only
			// when non-null.
			WebRequestContext context = (WebRequestContext) N4Mobile.getInstance().getRequestContext();
			String gradeId = invBizFacade.getGradeIdFromUnitEquipment(context.getUserContext(), inEqGkey);
			populateGrade(inProgramData, gradeId);
		}
	}

	/**
	 * Browse thru the lov to locate the grade
	 *
	 * @param inProgramData
	 * @param inEqGradeId
	 */
	private static void populateGrade(Map<String, FieldChanges> inProgramData, Object inEqGradeId) {
		// A null grade id leaves MROD002's grade untouched. Otherwise the id is looked up in
		// argoLov.eqGrade. A match becomes a MobileLov for clients other than tek_html, and in all
		// other cases the raw id is written.
		if (inEqGradeId != null) {
			Collection<LovValue> eqGrades = N4Mobile.getInstance().getLovValues("argoLov.eqGrade", RoadMobileGuiMetafield.M_GRADE.getFieldId());
			LovValue eqGradeVal = findValueInLov(inEqGradeId, eqGrades);
			if (eqGradeVal != null) {
				if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html"))
					inEqGradeId = new MobileLov(eqGradeVal.getValue(), eqGradeVal.getLabel(N4Mobile.getInstance().getRequestContext()));
			}
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_GRADE, inEqGradeId);
		}
	}

	/**
	 * Finds the lov value whose label id equals inId.
	 *
	 * @param inId
	 * @param inLov
	 * @return the matching lov value, or null
	 */
	private static LovValue findValueInLov(Object inId, Collection<LovValue> inLov) {
		// Linear scan: each label is translated and reduced to its id by extractIdFromLovLabel,
		// then compared with inId through equals, so only an inId equal to that String matches.
		// The first match wins, and null means no match. inId must be non-null.
		LovValue lovVal = null;
		String label;
		for (LovValue lv : inLov) {
			label = lv.getLabel(N4Mobile.getInstance().getRequestContext());
			label = N4MobileUtil.extractIdFromLovLabel(label);
			if (inId.equals(label)) {
				lovVal = lv;
				break;
			}
		}
		return lovVal;
	}


	private static  void populateChsFields(Serializable inEqGkey, Map<String, FieldChanges> inProgramData) {

		// Prefills the chassis form MROD022 with the equipment's tare, safe weight in kg, id and
		// ISO. When a visit whose primary equipment is the chassis exists, its unit also supplies
		// the line operator, ISO, remarks and the MROD012 damages. Otherwise only the equipment
		// operator is set. Only ISO can be excluded by the do-not-prepopulate list.
		WebRequestContext wContext = N4Mobile.getInstance().getRequestContext();

		List<String> dnpFieldsList = InventoryMobileUtil.getFieldsNotToPrepopulate(wContext.getUserContext());

		// Prepopulate ISO only if it is not in the DO_NOT prepopulate list
		boolean dnpISO = false;
		if (!dnpFieldsList.isEmpty()) {
			if (dnpFieldsList.contains("ISO"))
				dnpISO = true;
		}
		// the id comes from the database, so the check digit is ignored
		inProgramData.put(IGNORE_CHECK_DIGIT,null);

		MetafieldIdList eqFields = new MetafieldIdList();
		eqFields.add(ArgoRefField.EQ_ID_FULL);
		eqFields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
		eqFields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
		if (!dnpISO)
			eqFields.add(ArgoRefField.EQ_EQUIP_TYPE);
		ValueHolder primEqValues = (ValueHolder) N4Mobile.getInstance()
				.getEntityFieldValues("Equipment", inEqGkey, eqFields, true);

		String tare = (primEqValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG)) != null ?
				primEqValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG).toString() : "";
		String safe = (primEqValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG)) != null ?
				primEqValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG).toString() : "";
		String unitId = (String) primEqValues.getFieldValue(ArgoRefField.EQ_ID_FULL);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT, tare);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_TARE_WT, tare);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg");
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg");

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT, safe);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_SAFE_WT, safe);
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg");
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg");
		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_CHS_ID, unitId);

		Object typeId = primEqValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
		if (typeId != null) {
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_I_S_O, typeId);
		}

		// Unlike populateFieldsFromDB, this matches the visit's primary equipment id directly,
		// excludes loaded visits, uses no ordering and takes the single value object that is
		// returned.
		Object[] incomingStates = new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S30_ECIN, UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT};



		MetafieldId unitDmgMfld = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.MOBILE_DAMAGES_VAO);
		DomainQuery dq = QueryUtils
				.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqField(unitDmgMfld)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ_ID_FULL, unitId))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, incomingStates));
		ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);
		if (values.getFieldCount() > 0) {

			Serializable unitGkey = (Serializable) values.getFieldValue(UnitField.UFV_UNIT_GKEY);

			MetafieldIdList unitFields = new MetafieldIdList();
			unitFields.add(UnitField.UNIT_ID);
			unitFields.add(UnitField.UNIT_LINE_OPERATOR_ID);
			unitFields.add(UnitField.UNIT_LINE_OPERATOR_GKEY);
			unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_GKEY);
			unitFields.add(UnitField.UNIT_REMARK);

			if (!dnpISO)
				unitFields.add(UnitField.UNIT_PRIMARY_EQTYPE_ID);

			ValueHolder unitValues = (ValueHolder) N4Mobile.getInstance().getEntityFieldValues("Unit", unitGkey, unitFields, true);

			Object lineop = unitValues.getFieldValue(UnitField.UNIT_LINE_OPERATOR_ID);
			Object eqTypeId = unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);

			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				if (lineop != null) {
					// The MobileLov is built straight from the operator gkey and id, without a lov
					// lookup.
					Long lineopGkey = (Long) unitValues.getFieldValue(UnitField.UNIT_LINE_OPERATOR_GKEY);
					lineop = new MobileLov(lineopGkey.toString(), (String) lineop);
				}
			}
			Object unitNotes = unitValues.getFieldValue(UnitField.UNIT_REMARK);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_CHS_ID, unitId);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_L_OPR, lineop);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_I_S_O, eqTypeId);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_NOTES, unitNotes);

			// If there are damages associated to a unit, add them...
			ValueObject dupUnitValues = new ValueObject(null);
			dupUnitValues.appendValueObject(values);
			ValueHolder ctrdmgvh[] = (ValueHolder[]) values.getFieldValue(unitDmgMfld);
			// Damages are split at five as in populateFieldsFromDB, but they always go to the
			// chassis form MROD012.
			if (ctrdmgvh != null && ctrdmgvh.length > 5) {
				int len = ctrdmgvh.length - 5;
				ValueHolder[] newValHolder = new ValueHolder[len];
				System.arraycopy(ctrdmgvh, 5, newValHolder, 0, newValHolder.length);
				dupUnitValues.setFieldValue(unitDmgMfld, newValHolder);
			}
			InventoryMobileUtil.populateFormFields(wContext, "MROD012", inProgramData, values, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
			InventoryMobileUtil.setMoreDamagesFormFields(wContext, inProgramData, "MROD012", dupUnitValues, ctrdmgvh, RoadMobileUtil.MOBILE_DAMAGE_FIELDS_MAP);
		} else {
			// chassis may not exist in TOS yet, so set owner, which may exist, to default
			eqFields.add(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID);
			eqFields.add(ArgoBizMetafield.EQUIPMENT_OPERATOR);

			primEqValues = (ValueHolder) N4Mobile.getInstance().getEntityFieldValues("Equipment", inEqGkey, eqFields, false);
			Object line = primEqValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID);

			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				if (line != null) {
					Long lineopGkey = (Long) primEqValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					line = new MobileLov(lineopGkey.toString(), (String) line);
				}
			}
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_L_OPR, line);
		}
	}

	/*
	 * Updates the bundle fields that depend on the entered container or chassis.
	 */
	private static void refreshDependentFields(Map<String, FieldChanges> inProgramData) {
		// Passes a null unit gkey through to RoadMobileUtil.setBundleChangesInVariform.
		refreshDependentFields(inProgramData, null);
	}

	private static void refreshDependentFields(Map<String, FieldChanges> inProgramData, Serializable inUnitGkey)
	{
		// A container wins over a chassis. An equipment id on MROD002 applies that bundle's
		// changes and sets MROD010's master to it with type Container. Otherwise a chassis id from
		// MROD003 gives type Chassis. With neither, MROD010 is left unchanged.
		String eq = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
		// chassis id
		String ch = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD003", RoadMobileGuiMetafield.M_CHASSIS_ID);


		if (!StringUtils.isEmpty(eq)) {

			RoadMobileUtil.setBundleChangesInVariform(eq, inProgramData,inUnitGkey);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", RoadMobileGuiMetafield.M_BUNDLE_MASTER, eq);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", RoadMobileGuiMetafield.M_BUNDLE_TYPE, "Container");
		} else if (!StringUtils.isEmpty(ch)) {
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", RoadMobileGuiMetafield.M_BUNDLE_MASTER, ch);
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", RoadMobileGuiMetafield.M_BUNDLE_TYPE, "Chassis");
		}
	}


	/**
	 * Looks up the entered container or chassis digits and prepares page two.
	 *
	 * @param inContext
	 * @param inProgramData
	 * @param inSrcButtonId
	 * @return
	 */
	@Nullable
	private MessageCollector processGivenDigits(final WebRequestContext inContext,
												final Map<String, FieldChanges> inProgramData,
												final String inSrcButtonId) {
		// Container data entry to search
		boolean isChs = false;
		// Each lookup first resets IS_CHASSIS to false and drops any earlier match list, so a
		// previous search's state does not carry over.
		N4MobileUtil.setLocalMapInUserSession(IS_CHASSIS, Boolean.FALSE);
		N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);

		String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD001", RoadMobileGuiMetafield.M_CONTAINER);
		// The container field wins, and the chassis field is used only when it is empty. The
		// page-two forms are chosen here, before the lookup, so they stay set even when the lookup
		// fails.
		if (digits == null) {
			digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
					"MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID);
			isChs = true;
			N4MobileUtil.setLocalMapInUserSession(IS_CHASSIS, Boolean.TRUE);
			setVariformsOnPage("two", "MROD022, MROD007 ,MRODUnitFlexFields");
		} else {
			setVariformsOnPage("two", "MROD002,MROD002Buttons,MRODUnitFlexFields");
		}

		// An id shorter than the configured minimum is rejected, and the minimum appears in the
		// message. Example: a minimum of 4 with "123" gives the too-few-characters error. A null
		// or empty id skips everything and returns null.
		int noOfDigits = (Integer) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
		if (digits != null && !digits.isEmpty()) {
			if (digits.length() < noOfDigits) {
				MessageCollector msgCollector = new BizResponse();
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
				return msgCollector;
			} else {
				List rlist = new ArrayList();
				MessageCollector msg = findEquipments(digits, isChs ? EquipClassEnum.CHASSIS : EquipClassEnum.CONTAINER, rlist);
				if (msg != null) {
					if (!FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE.getFieldId().equals(inSrcButtonId)) {
						return msg;
					}
				}
				// One match prefills the forms, more than 6 is an error, 2 to 6 shows the MROD013
				// list, and zero goes to the unknown-id handling.
				int nFound = rlist.size();

				if (nFound == 1) {
					N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
					ValueObject vo = (ValueObject) (rlist.get(0));
					Serializable gkey = vo.getEntityPrimaryKey();
					EquipClassEnum eqClass = (EquipClassEnum) vo.getFieldValue(ArgoRefField.EQ_CLASS);
					if (!isChs) {
						// The matched class is checked against the field that was used, and a
						// mismatch returns an invalid-primary-equipment error naming the expected
						// class.
						if (!EquipClassEnum.CONTAINER.equals(eqClass)) {
							MessageCollector msgCollector = new BizResponse();
							msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INVALID_PRIMARY_EQ, null, new Object[]{EquipClassEnum.CONTAINER.getName()});
							return msgCollector;
						}
						// Unless the user sent without validation, container validation runs on
						// the typed id, and its errors stop the press before any prefill.
						if (!FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE.getFieldId().equals(inSrcButtonId)) {
							// Check with any validation from external system
							BizResponse response = invokeContainerValidationGroovy(inContext, digits);
							if (response != null) {
								return response;
							}
						}

						populateFieldsFromDB(gkey, inProgramData);
					} else {
						if (!EquipClassEnum.CHASSIS.equals(eqClass)) {

							MessageCollector msgCollector = new BizResponse();
							msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INVALID_PRIMARY_EQ, null, new Object[]{EquipClassEnum.CHASSIS.getName()});
							return msgCollector;
						}
						populateChsFields(gkey, inProgramData);
					}
				} else if (nFound > 6) {
					// More than six matches: the list is dropped and the error reports the count.
					N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
					MessageCollector msgCollector = new BizResponse();
					msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, nFound));
					return msgCollector;
				} else if (nFound > 0) {
					// Two to six matches: the list is stored for getQueryResult and selectedEntry,
					// and a duplicate error is returned while the single-selection page for
					// MROD013 is prepared.
					N4MobileUtil.setLocalMapInUserSession(MULTIPLE_KEYS, rlist);
					MessageCollector msgCollector;
					msgCollector = new BizResponse();
					msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
					// show the list so the user can pick one of the matches
					initPageForSingleSelection("MROD013");
					return msgCollector;
				} else {
					// No match, but sent without validation: the typed id is accepted, check
					// digits are marked ignored, and the forms for the class are shown. For a
					// chassis, the id and kg units are also written into MROD022.
					if (FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE.getFieldId().equals(inSrcButtonId)) {
						inProgramData.put(IGNORE_CHECK_DIGIT, null);
						refreshDependentFields(inProgramData);

						if (isChs) {
							setVariformsOnPage("two", "MROD022, MROD007,MRODUnitFlexFields");
							N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_CHS_ID, digits);
							N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022",
									RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg");
							N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022",
									RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg");
						} else {
							setVariformsOnPage("two", "MROD002,MRODUnitFlexFields,MROD002Buttons");
						}

					} else {
						// equipment not found: before erroring out, check the digits and invoke the validation groovy
						BizResponse resp = null;
						// check digit only for containers

						if (!isChs) {
							// The check digit is tested for containers only. A chassis keeps resp
							// null, so it takes the error path below.
							resp = RoadMobileUtil.checkDigitHelper(inContext, digits);
						}

						// For an invalid id or a chassis, container validation runs first, and any
						// messages from it are returned instead. Otherwise an overridable error is
						// returned, chassis unknown or invalid check digit, so a send without
						// validation can accept the id.
						if (resp == null || !(Boolean) resp.getQueryResult().getValue(0, ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID)) {

							MessageCollector msgCollector = invokeContainerValidationGroovy(inContext, digits);
							if (msgCollector != null && msgCollector.containsMessage()) {
								return msgCollector;
							}

							msgCollector = new BizResponse();
							if (isChs) {
								msgCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHASSIS_UNKNOWN, null, null);
								N4MobileUtil.addOverridableError(RoadPropertyKeys.GATE__CHASSIS_UNKNOWN);
							} else {
								msgCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT, null, null);
								N4MobileUtil.addOverridableError(ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT);
							}
							return msgCollector;
						} else {

							// A valid check digit for an unknown container refreshes the bundle
							// fields, and the main forms are shown once container validation
							// passes.
							refreshDependentFields(inProgramData);
							if (isChs) {
								setVariformsOnPage("two", "MROD022, MROD007, MRODUnitFlexFields");
								N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022", RoadMobileGuiMetafield.M_CHS_ID, digits);

								N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022",
										RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg");
								N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD022",
										RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg");
							} else {
								// validate the container with the validation groovy
								BizResponse  response = invokeContainerValidationGroovy(inContext, digits);
								if(response != null)
								{
									return response;
								}
								setVariformsOnPage("two", "MROD002,MRODUnitFlexFields,MROD002Buttons");
							}

						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Initialize default values for units
	 *
	 * @param inProgramData
	 */
	private static void initializeDefaultValules(Map<String, FieldChanges> inProgramData) {
		// Stores a new empty SECOND_CONTAINER and writes the same unit defaults into it and into
		// inProgramData: C for temperatures, kg for weights, and for OOG the unit last stored in
		// the user model, falling back to cm. It runs at start and after every successful commit,
		// so any earlier second container is replaced.
		N4MobileUtil.setLocalMapInUserSession(SECOND_CONTAINER, new HashMap<String, FieldChanges>());
		Map<String, FieldChanges> secondContainer = (Map<String, FieldChanges>) N4MobileUtil.getLocalMapInUserSession(SECOND_CONTAINER);

		// fill up the defaulting arrays
		Map<String, FieldChanges>[] maps = new Map[]{inProgramData, secondContainer};
		String oogUnits = "cm";

		//initialize the last used oog units if any
		if (N4MobileUtil.getUserModel().getUserEntryExtraProgramMap("oogUnits") != null)
			oogUnits = N4MobileUtil.getUserModel().getUserEntryExtraProgramMap("oogUnits").toString();

		// default the unit symbols rather than the unit names
		for (Map<String, FieldChanges> map : maps) {

			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD002", RoadMobileGuiMetafield.M_TEMPERATURE_UNIT, "C");
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD002", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg"); // kg
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD002", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg"); // kg

			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD006", RoadMobileGuiMetafield.M_TEMPERATURE_UNIT, "C");
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD006", RoadMobileGuiMetafield.M_TEMP_OBV_UNIT, "C");
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD006", RoadMobileGuiMetafield.M_TEMP_SET_UNIT, "C");

			// using the symbol of the OOG units to avoid errors while converting the units
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD014", RoadMobileGuiMetafield.M_O_O_G_UNITS, oogUnits);

			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD020", RoadMobileGuiMetafield.M_SAFE_WT_UNIT, "kg"); // kg
			N4MobileUtil.setFieldChangeIntoVarifom(map, "MROD020", RoadMobileGuiMetafield.M_TARE_WT_UNIT, "kg"); // kg

		}
	}

	@Nullable
	private String convertManufactureDate(String inMnfd)
	{
		// SimpleDateFormat parses leniently by default, so "1319" is read as January of the
		// following year instead of being rejected.
		if(inMnfd != null) {
			DateFormat df = new SimpleDateFormat("MMyy");
			DateFormat cf = new SimpleDateFormat("yyyy-MM-dd");
			try{
				Date date = df.parse(inMnfd);

				return cf.format(date);
			}catch (ParseException e)
			{
				// unparseable date: no manufacture date
			}
		}
	  return  null;
	}

	/**
	 * Reads each DAMAGE_FIELDS entry from MROD021 and then from MROD021-1, skipping empty ones, so
	 * damages from the main form come first in the array.
	 */
	private static ValueHolder[] getNewContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		List<ValueHolder> list = new ArrayList<ValueHolder>();

		ValueHolder ctrdmgvh[];
		for (MetafieldId damageField : RoadMobileUtil.DAMAGE_FIELDS) {
			ValueHolder vh = InventoryMobileUtil.getOneContainerNewDamage(inContext, inProgramData, "MROD021", damageField);
			if (vh != null) {
				list.add(vh);
			}
		}
		// +1 more damages if any.
		for (MetafieldId damageField : RoadMobileUtil.DAMAGE_FIELDS) {
			ValueHolder vh = InventoryMobileUtil.getOneContainerNewDamage(inContext, inProgramData, "MROD021-1", damageField);
			if (vh != null) {
				list.add(vh);
			}
		}
		ctrdmgvh = list.toArray(new ValueHolder[list.size()]);
		return ctrdmgvh;
	}

	/* Get damages from more custom damages page into valueholder array */
	private Map<String, ValueHolder[]> getNewContainerBundlesWithDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		// For each bundle id field on MROD010 that holds a value, collects that bundle's damages
		// from its custom form (found through BUNDLE_CUSTOM_DMG_ID_MAP) and from the form's -1
		// twin, keyed by bundle id. A bundle without damages maps to an empty array. The same id
		// entered on two rows keeps only the later row's damages.
		String bndlId;
		Map<String, ValueHolder[]> bundleHolder = new HashMap<String, ValueHolder[]>();

		for (MetafieldId row : RoadMobileUtil.BUNDLE_ID_FIELDS) {
			bndlId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD010", row);
			if (bndlId != null) {
				List<ValueHolder> bndlDamageVao = new ArrayList<ValueHolder>();
				String variformId = RoadMobileUtil.BUNDLE_CUSTOM_DMG_ID_MAP.get(row.getFieldId());
				for (MetafieldId damageField : RoadMobileUtil.DAMAGE_FIELDS) {
					ValueHolder vh = InventoryMobileUtil.getOneContainerNewDamage(inContext, inProgramData, variformId, damageField);
					if (vh != null) {
						bndlDamageVao.add(vh);
					}
				}
				// +1 more damages if any.
				for (MetafieldId damageField : RoadMobileUtil.DAMAGE_FIELDS) {
					ValueHolder vh = InventoryMobileUtil.getOneContainerNewDamage(inContext, inProgramData, variformId + "-1", damageField);
					if (vh != null) {
						bndlDamageVao.add(vh);
					}
				}
				bundleHolder.put(bndlId, bndlDamageVao.toArray(new ValueHolder[bndlDamageVao.size()]));
			}
		}
		return bundleHolder;
	}

	/* Get damages from entire bundle damages page into valueholder array */
	private Map<String, ValueHolder[]> getAllContainerBundlesWithDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		// Fixed-field variant of the method above, using BUNDLE_DMG_ID_MAP and
		// CONTAINER_DAMAGE_FIELDS. The one-element damagesFields and variformsId arrays keep the
		// loop shape of getAllContainerDamages.
		String bndlId;
		Map<String, ValueHolder[]> bundleHolder = new HashMap<String, ValueHolder[]>();

		MetafieldId[][][] damagesFields = new MetafieldId[][][] {RoadMobileUtil.CONTAINER_DAMAGE_FIELDS  };

		for (MetafieldId row : RoadMobileUtil.BUNDLE_ID_FIELDS) {
			bndlId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MROD010", row);
			if (bndlId != null) {
				List<ValueHolder> bndlDamageVao = new ArrayList<ValueHolder>();
				String variformId = RoadMobileUtil.BUNDLE_DMG_ID_MAP.get(row.getFieldId());
				String[] variformsId = new String[]{variformId};

				for (int i = 0; i < damagesFields.length; i++) {
					MetafieldId[][] fieldArray = damagesFields[i];
					for (MetafieldId[] aDamageFields : fieldArray) {
						ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i], aDamageFields);
						if (vh != null) {
							bndlDamageVao.add(vh);
						}
					}
					//+1 more damages if any.
					for (MetafieldId[] aDamageFields : fieldArray) {
						ValueHolder vh = RoadMobileUtil.getOneContainerDamage(inContext, inProgramData, variformsId[i] + "-1", aDamageFields);
						if (vh != null) {
							bndlDamageVao.add(vh);
						}
					}
				}
				bundleHolder.put(bndlId, bndlDamageVao.toArray(new ValueHolder[bndlDamageVao.size()]));
			}
		}
		return bundleHolder;
	}

	/* To check varifom is bundle damages or not*/
	private static boolean isBundleDamagesVariform(List inVariformList) {
		// True when any of the thirteen forms MROD023 through MROD035 is shown.
		return (inVariformList.contains("MROD023") || inVariformList.contains("MROD024")
				|| inVariformList.contains("MROD025") || inVariformList.contains("MROD026")
				|| inVariformList.contains("MROD027") || inVariformList.contains("MROD028")
				|| inVariformList.contains("MROD029") || inVariformList.contains("MROD030")
				|| inVariformList.contains("MROD031") || inVariformList.contains("MROD032")
				|| inVariformList.contains("MROD033") || inVariformList.contains("MROD034")
				|| inVariformList.contains("MROD035"));
	}

	/* On bundle actions, it will navigate to respective more damage page*/
	private MessageCollector executeBundleAction(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		String variformId;
		variformId = (String) getVariformButtonMap().get(inSrcButtonId);
		// The form opened is the custom or the fixed-field damage form mapped to the pressed
		// bundle button. It opens only after validateBundleId accepts the id row on MROD010.
		if(RoadMobileUtil.damageCodesConfigured(inContext)){
			 variformId = RoadMobileUtil.BUNDLE_CUSTOM_DMG_VARIFORM_MAP.get(inSrcButtonId);
		}
		else {
			variformId = RoadMobileUtil.BUNDLE_DMG_VARIFORM_MAP.get(inSrcButtonId);
		}
		MessageCollector mc = new BizResponse();
		RoadMobileUtil.validateBundleId(inProgramData, inSrcButtonId, "MROD010", mc);
		if (mc.hasError()) {
			return mc;
		}
		setVariformsOnPage("optional", variformId);
		return new BizResponse();
	}

	/* Exchange Bundle more damages page to bundle damages page*/
	private MessageCollector executeExchangeDamagesAction(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		// Two exchanges run in order: the form mapped to the button by getVariformButtonMap, then
		// the more-damages form from the custom or the fixed-field map.
		InventoryMobileUtil.exchangeDamages((String) getVariformButtonMap().get(inSrcButtonId), inProgramData);
		if(RoadMobileUtil.damageCodesConfigured(inContext)) {
			InventoryMobileUtil.exchangeDamages(RoadMobileUtil.BUNDLE_CUSTOM_DMG_MORE_MAP.get(inSrcButtonId), inProgramData);
		}
		else {
			InventoryMobileUtil.exchangeDamages(RoadMobileUtil.BUNDLE_DMG_MORE_MAP.get(inSrcButtonId), inProgramData);
		}
		return new BizResponse();
	}

	  /**
   * Looks up the container digits entered on MROD001.
   *
   * @param inContext
   * @param inProgramData
   * @return an error for too few digits, no match or several matches; an empty response for a single match;
   * null when no digits were entered.
   */
  @Nullable
  private MessageCollector processCntrDigits(WebRequestContext inContext,
		Map<String, FieldChanges> inProgramData) {

	// Used by commitAction after a failed check digit. The main forms are shown first and are
	// replaced by MROD001 only when nothing matches. No class check, external validation or
	// prefill happens here, and a single match only writes its full id into MROD002. Example: a
	// minimum of 4 with "12" gives the too-few error.
	String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
			"MROD001", RoadMobileGuiMetafield.M_CONTAINER);
	int noOfDigits = (Integer) ArgoConfig.
			NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
	if (digits != null && !digits.isEmpty()) {
	  if (digits.length() >= noOfDigits) {
		List rlist = new ArrayList();
		findEquipments(digits, EquipClassEnum.CONTAINER, rlist);

		int nFound = rlist.size();
		setVariformsOnPage("two", "MROD002,MROD002Buttons,MRODUnitFlexFields");

		if (nFound > 6) {
		  N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
		  MessageCollector msgCollector = new BizResponse();
		  msgCollector.registerExceptions(BizViolation.create(
				  InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, nFound));
		  return msgCollector;
		}
		  // Zero matches shows the digit form again with an overridable check-digit error, so a
		  // later commit without validation can go ahead.
		  if (nFound == 0) {
		  setVariformsOnPage("two", "MROD001");

		  MessageCollector msgCollector = new BizResponse();
		  msgCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT, null, null);
		  N4MobileUtil.addOverridableError(ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT);
		 return msgCollector;
		}

		  if (nFound == 1) {
		  N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
		  ValueObject vo = (ValueObject) (rlist.get(0));
		  String eqpId = (String) vo.getFieldValue(ArgoRefField.EQ_ID_FULL);
		  N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID, eqpId);
		 return new BizResponse();
		}
		// Two to six matches are stored for the MROD013 selection list, and a duplicate error is
		// returned.
		N4MobileUtil.setLocalMapInUserSession(MULTIPLE_KEYS, rlist);
		MessageCollector msgCollector = new BizResponse();
		msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
		initPageForSingleSelection("MROD013");

		return msgCollector;
		}

		MessageCollector msgCollector = new BizResponse();
		msgCollector.registerExceptions(BizViolation.create(
				InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
		return msgCollector;
	}
	return null;
  }



	/**
	 * Nulls the data of every id in ROAD_VARIFORM_LIST; the second container and all session
	 * values are left unchanged.
	 */
	private void clearRoadMobileScreens(Map<String, FieldChanges> inProgramData)
	{
		for(String variformId : ROAD_VARIFORM_LIST) {
			inProgramData.put(variformId, null);
		}
    }


}
