/*
 * Helper routines for the road-inspection mobile screens. They validate what the user entered in
 * variforms (container check digits, damage rows, manufacture dates and bundle IDs). They also
 * turn variform values into damage value objects and placard gkeys, and fill bundle damage forms
 * from server data. Server work goes through CrudDelegate business requests or a FinderQuery,
 * while form values are read and written through N4MobileUtil against the inProgramData map, keyed
 * by variform ID. Much of the behaviour is driven by the static arrays and maps near the end,
 * which tie form fields to damage attributes, bundle slots to buttons, and buttons to variform
 * IDs. When custom damage codes sit in the JSFManager shared data under "cDamageCodes", damage
 * parsing and bundle form selection switch to a custom path.
 */
package com.talbero.road.web;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods and lookup tables. The static blocks fill every map and list once when
 * the class loads, and no method here changes them afterwards, so all later reads see the same
 * contents.
 */
public class RoadMobileUtil {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private RoadMobileUtil() {

    }

    /**
	 * @param inContext
	 * @param inEquipId
	 * @return : {@link Boolean}
	 * @Purpose:
	 */
	public static boolean isContainerIdExistsAndActive(WebRequestContext inContext, String inEquipId) {
		EquipClassEnum eqClass = EquipClassEnum.CONTAINER;
		// The lookup is always made with the container equipment class, whatever the ID looks
		// like; the answer rests solely on one field of the first row that comes back.
		ValueHolder vh = getEquipmentProperties(inContext, inEquipId, eqClass);
		String existingEqIdFull = (String) vh.getFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL);
		// A non-null existing full ID counts as a known container. validateCheckDigit relies on
		// this to skip the check-digit test for containers already on record.
		return existingEqIdFull != null;
	}

	/**
	 *
	 * @param inContext
	 * @param inEquipId
	 * @param inEqClass
	 * @return
	 * @Purpose:
	 */
	private static ValueHolder getEquipmentProperties(WebRequestContext inContext,
			String inEquipId, EquipClassEnum inEqClass) {
		// The request carries the caller's user context. Equipment class and full ID are passed as
		// named parameters, keyed here by each field's toString form.
		BizRequest request = new BizRequest(inContext.getUserContext());
		request.setParameter(ArgoRefField.EQ_CLASS.toString(), inEqClass);
		request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inEquipId);
		// Runs the named business request "argGetEquipmentProperties" and takes its query result.
		// Row 0 of that result is read directly, so the request is expected to return at least one
		// row for any ID passed in.
		BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
		QueryResult queryResult = response.getQueryResult();
		return queryResult.getValueHolder(0);
	}

    /**
     * Applies fields from unit to inspection. <Br/>
     * 	resultant changes will be added or updated in inOutInspectionFields
     * @param inOutInspectionFields
     * @param inUnitFieldChanges
     */
    public static void applyUnitFlexFieldsToInspection(FieldChanges inOutInspectionFields,
                                                       FieldChanges inUnitFieldChanges) {
        // The two flex arrays are walked in step, so entry i of UNIT_FLEX_FIELDS_METAFIELDIDS
        // feeds entry i of INSPECTION_FLEX_FIELDS_METAFIELDIDS. Both hold fifteen entries and must
        // be kept in the same order and at the same length.
        FieldChange fieldChange = null;
        for (int i = 0; i < UNIT_FLEX_FIELDS_METAFIELDIDS.length; i++) {
            // Only flex fields that actually changed on the unit are copied. For example, a change
            // of unit flex string 03 to "X" sets inspection flex string 03 to "X", while
            // inspection fields with no matching unit change keep whatever value they already had.
            if ((fieldChange = inUnitFieldChanges.getFieldChange(UNIT_FLEX_FIELDS_METAFIELDIDS[i])) != null) {
                inOutInspectionFields.setFieldChange(INSPECTION_FLEX_FIELDS_METAFIELDIDS[i], fieldChange.getNewValue());
            }
        }
    }

	/**
	 * @param inContext : {@link WebRequestContext}
	 * @param inDigit   : {@link String}
	 * @return: {@link MessageCollector}
	 */
	public static MessageCollector validateCheckDigit(WebRequestContext inContext, String inDigit) {
		// A null ID gives null, the same result as a valid one, so an empty field produces no
		// message.
		if (inDigit != null) {
			// Containers already on record skip the check-digit test, so a known ID is never
			// reported as having a bad check digit, even if it would fail the test.
			if (isContainerIdExistsAndActive(inContext, inDigit)) {
				return null;
			} else {
				// For unknown IDs the result is whatever checkDigit returns: null when the digit
				// passes, otherwise a collector holding one severe message.
				return checkDigit(inContext, inDigit);
			}
		}
		return null;
	}

	/**
	 * @param inContext : {@link WebRequestContext}
	 * @param inDigits  : {@link String}
	 * @return: {@link MessageCollector}
	 */
	@Nullable
	public static MessageCollector checkDigit(WebRequestContext inContext, String inDigits) {
		// The double-blind validation request answers in row 0 of its query result, whose validity
		// flag alone decides the outcome here.
		BizResponse resp = checkDigitHelper(inContext, inDigits);
		Boolean isDigitValid = (Boolean) resp.getQueryResult().getValue(0,
				ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID);
		// The flag is unboxed here, so the response row must carry a Boolean in that field.
		if (!isDigitValid) {
			// A fresh BizResponse serves as the collector and holds only the severe
			// invalid-check-digit message, with no message arguments.
			MessageCollector msgCollector = new BizResponse();
			msgCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT, null, null);
			// Besides the message, the key is passed to N4MobileUtil.addOverridableError. This is
			// the same call prepareResponseMessagesWithErrorOverride uses for the errors it treats
			// as overridable.
			N4MobileUtil.addOverridableError(ArgoPropertyKeys.EQID_INVALID_CHECK_DIGIT);
			return msgCollector;
		}
		// null signals that the check digit is valid.
		return null;
	}

	/**
	 * @param inContext
	 * @param inDigits
	 * @return : {@link BizResponse}
	 * @Purpose:
	 */
	public static BizResponse checkDigitHelper(WebRequestContext inContext,
			String inDigits) {
		// Parameters are keyed by field ID, and the equipment class is always container, whatever
		// ID is supplied.
		BizRequest request = new BizRequest(inContext.getUserContext());
		request.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), EquipClassEnum.CONTAINER);
		request.setParameter(ArgoRefField.EQ_ID_FULL.getFieldId(), inDigits);
		// The raw response is returned, so checkDigit, or any other caller, reads the validity
		// flag from row 0 of its query result.
		return CrudDelegate.executeBizRequest(request, "argDoubleBlindEqIdValidation");
	}

	/**
	 * Invokes the container validation groovy.
	 * @param inContext : {@link WebRequestContext}
	 * @param inDigits  : {@link String}
	 * @return: {@link BizResponse}
	 */
	public static BizResponse invokeContainerValidationGroovy(WebRequestContext inContext, String inDigits) {
		BizRequest request = new BizRequest(inContext.getUserContext());
		// Only the full equipment ID is passed; no equipment class goes with this request.
		request.setParameter(ArgoRefField.EQ_ID_FULL.getFieldId(), inDigits);
		// Error overrides built by the factory with false are attached before execution, in the
		// same way as in invokeCommitConfirmValidationGroovy.
		IErrorOverrides overrides = MessageCollectorFactory.createErrorOverrides(false);
		request.setErrorOverrides(overrides);
		// The response goes back unchanged. Unlike the commit-confirm variant, its errors are not
		// split here into blocking and overridable ones.
		return CrudDelegate.executeBizRequest(request, "rodInvokeContainerValidationGroovy");
	}

    /**
     * Validate damage set. If any field is null/empty, all the fields should be blank. Else fill all.
     * If it fails, register exception.
     *
     * @param inProgramData the in program data
     * @param inFields      the in fields
     * @param inVariformId  the in variform id
     * @param inOutMsg      the in out msg
     */
    public static void validateDamageSet(Map<String, FieldChanges> inProgramData,
            MetafieldId[][] inFields, String inVariformId, MessageCollector inOutMsg) {
        // The three holders are reused across rows; each pass of the loop overwrites all three
        // before testing them, so nothing leaks from one row to the next.
        Object dmgS1 = null;
        Object dmgT1 = null;
        Object dmgC1 = null;
        // Each row follows the CONTAINER_DAMAGE_FIELDS layout: index 0 is the component, index 2
        // the type and index 3 the severity. Location, quantity and the measures at the other
        // indices are not checked.
        for (MetafieldId[] aDamageFields : inFields) {
            dmgS1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[3]);
            // List-of-values entries are reduced to their trimmed label, so they can be compared
            // with the placeholder in isSelected and shown as text in the message.
            if (dmgS1 instanceof MobileLov) {
                dmgS1 = ((MobileLov) dmgS1).getTrimmedLabel();
            }
            dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[2]);
            if (dmgT1 instanceof MobileLov) {
                dmgT1 = ((MobileLov) dmgT1).getTrimmedLabel();
            }
            dmgC1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[0]);
            if (dmgC1 instanceof MobileLov) {
                dmgC1 = ((MobileLov) dmgC1).getTrimmedLabel();
            }
            // An error is raised when severity or type is non-null, at least one of the three is
            // selected, and at least one is not. With severity label X, type at the placeholder
            // and component null, all three tests hold, so X, ?, ? is reported. With all three at
            // the placeholder the middle test fails and nothing is reported. With a component
            // alone, and severity and type both null, the first test fails and the row passes.
            if ((dmgS1 != null || dmgT1 != null)
                    && ((!isSelected(dmgS1) || !isSelected(dmgT1) || !isSelected(dmgC1))
                    && (isSelected(dmgS1) || isSelected(dmgT1) || isSelected(dmgC1)))) {
                // Unselected parts appear as "?" in the message, so the user can see which of the
                // three still needs a value.
                dmgS1 = isSelected(dmgS1) ? dmgS1 : "?";
                dmgT1 = isSelected(dmgT1) ? dmgT1 : "?";
                dmgC1 = isSelected(dmgC1) ? dmgC1 : "?";
                // Arguments go in severity, component, type order. The exception is added to the
                // caller's collector and the loop continues, so several incomplete rows each add
                // their own exception.
                inOutMsg.registerExceptions(BizViolation.create(RoadPropertyKeys.ROAD_MOBILE_INSPECTION_DAMAGE_NOT_COMPLETED, null, dmgS1, dmgC1, dmgT1));
            }
        }
    }

    /**
     * Checks if is selected the given damage MobileLov.
     *
     * @param inObject the in object
     * @return true, if is selected
     */
    private static boolean isSelected(Object inObject) {
        // A value counts as chosen only when it is non-null and not equal to the " ---- "
        // placeholder string.
        return (inObject != null && !inObject.equals(" ---- "));
    }

    /**
     * Gets the damage from in variform and creates a value object
     *
     * @param inContext     the in context
     * @param inProgramData the in program data
     * @param inVariformId  the in variform id
     * @param inFields      the in fields
     * @return the one container damage
     */
    @Nullable
    public static ValueHolder getOneContainerDamage(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
            String inVariformId, Object[] inFields) {
        // The casts expect inFields in the CONTAINER_DAMAGE_FIELDS row layout: component,
        // location, type, severity, quantity, length, width, depth. An array shorter than eight
        // entries throws on the later indices.
        final MetafieldId severity = (MetafieldId) inFields[3];
        final MetafieldId component = (MetafieldId) inFields[0];
        final MetafieldId location = (MetafieldId) inFields[1];
        final MetafieldId type = (MetafieldId) inFields[2];
        final MetafieldId quantity = (MetafieldId) inFields[4];
        final MetafieldId length = (MetafieldId) inFields[5];
        final MetafieldId width = (MetafieldId) inFields[6];
        final MetafieldId depth = (MetafieldId) inFields[7];
        // The damage type is read before the branch because both paths need it. It is the key for
        // the custom lookup, and it is always converted to a gkey further down.
        Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, type);
        Object dmgS1 = null;
        Object dmgC1 = null;
        Object dmgL1 = null;
        Object dmgQty = null;
        Object dmgLen = null;
        Object dmgWid = null;
        Object dmgDep = null;
        // The custom-code path is taken only when the browser user agent contains "tek_html" and
        // custom damage codes are configured. Otherwise each field is read one by one from the
        // variform.
        if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")  && InventoryMobileUtil.damageCodesConfigured(inContext)){
            // On this path the damage type the user typed is the key into the custom code map. The
            // map's String[] value supplies severity at index 0 and component at index 1, while
            // location, quantity and the measures stay null. A type with no entry leaves severity
            // and component null.
            String[] sevLoc = getConvertedDamageValues(inContext, (String) dmgT1);
            if(sevLoc != null){
                dmgS1 = sevLoc[0];
                dmgC1 = sevLoc[1];
            }
        } else {
            // A severity chosen from a list contributes its gkey, while typed text is upper-cased
            // before it is resolved against the severity enum.
            dmgS1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, severity);
            if (dmgS1 instanceof MobileLov) {
                dmgS1 = ((MobileLov) dmgS1).getGkey();
            } else if(dmgS1 != null) {
                dmgS1 = ((String) dmgS1).toUpperCase();
            }
            // Location and the numeric fields are read raw. The numeric ones are parsed further
            // down, and only when present.
            dmgL1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, location);
            dmgC1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, component);
            dmgQty = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, quantity);
            dmgLen = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, length);
            dmgWid = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, width);
            dmgDep = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, depth);
        }
        // Severity is resolved against the damage severity enum by its string form, and the result
        // is stored as-is in the value object.
        Object severityGkey = AtomizedEnum.resolve(EqDamageSeverityEnum.class,
                (String) dmgS1);
        // Type and component are converted to lookup gkeys, each using its own form field ID to
        // choose the lookup. If either comes back null, the whole damage is dropped and null is
        // returned.
        Long damageTypeGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgT1, type);
        Long damageComponentGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgC1, component);
        if (damageTypeGkey != null && damageComponentGkey != null) {
            // Type, component and severity together form the minimum damage. Without all three no
            // value object is built and the method returns null.
            if (dmgS1 != null) {
                // The type and component gkeys are each written under two field IDs, the inventory
                // item field and the reference gkey field, so a reader using either name finds
                // them.
                ValueObject dmgvao = new ValueObject("");
                dmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageTypeGkey.longValue());
                dmgvao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY,
                        damageTypeGkey.longValue());
                dmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT,
                        damageComponentGkey.longValue());
                dmgvao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageComponentGkey.longValue());
                dmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityGkey);
                if (dmgL1 != null) {
                    dmgvao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgL1);
                }
                // Quantity and the three measures arrive as strings and are parsed here: "3"
                // becomes the long 3 and "2.5" becomes the double 2.5. Text that is not a number
                // throws NumberFormatException, which reaches the caller.
                if (dmgQty != null) {
                    dmgvao.setFieldValue(InventoryField.DMGITEM_QUANTITY,
                            Long.valueOf((String) dmgQty));
                }
                if (dmgLen != null) {
                    dmgvao.setFieldValue(InventoryField.DMGITEM_LENGTH,
                            Double.valueOf((String) dmgLen));
                }
                if (dmgWid != null) {
                    dmgvao.setFieldValue(InventoryField.DMGITEM_WIDTH,
                            Double.valueOf((String) dmgWid));
                }
                if (dmgDep != null) {
                    dmgvao.setFieldValue(InventoryField.DMGITEM_DEPTH,
                            Double.valueOf((String) dmgDep));
                }

                return dmgvao;
            }
        }
        return null;
    }

    @Nullable
    private static String[] getConvertedDamageValues(WebRequestContext inContext, String inDamageType) {
        // The custom damage map lives in the JSFManager bean's shared data under "cDamageCodes".
        // CUSTOM_DAMAGE_CODE holds the same key, so a change to the key has to be made in both
        // places.
        JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
        Map damageTypeMapping = (Map)jsfmanager.getSharedData("cDamageCodes");
         // Returns the severity and component pair mapped to this damage type, or null when no map
         // is loaded or the type has no entry.
         if(damageTypeMapping != null) {
             return (String[])damageTypeMapping.get(inDamageType);
         }else{
              return null;
         }
    }

    /**
     * Scans the custom damage map for its longest code and returns that length plus one; for keys
     * "AB" and "DENT" it returns 5. An empty map yields 0 and an absent map yields -1, so the two
     * cases give different results.
     */
    public static int getMaxDamageCodeSize(WebRequestContext inContext){
        JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
        Map<String, String[]> damageTypeMapping = (Map)jsfmanager.getSharedData("cDamageCodes");
        int max = 0;
        if(damageTypeMapping != null) {
            Set keys = damageTypeMapping.keySet();
            for( Iterator it = keys.iterator(); it.hasNext(); ){
                String key = (String)it.next();
                if(key.length() + 1 > max){
                    max = key.length() + 1;
                }
            }
        } else {
            max = -1;
        }

        return max;
    }


    /**
     * True only when the shared custom damage map exists and holds at least one entry.
     * populateDamages uses this to choose between the custom and the standard bundle damage
     * variform IDs.
     */
    public static boolean damageCodesConfigured(WebRequestContext inContext){
        JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
        Map damageTypeMapping = (Map)jsfmanager.getSharedData("cDamageCodes");
        if(damageTypeMapping != null && damageTypeMapping.size() >= 1) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Validate manufacture date. Is it of MMYY format or not.
	 *
	 * @param inContext     the in context
	 * @param inProgramData the in program data
	 * @return the message collector
	 */
	@Nullable
	public static MessageCollector validateManufactureDate(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
		// Reads the manufacture date from variform "MROD017". A missing value passes the check and
		// yields null.
		String mnfd = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD017", RoadMobileGuiMetafield.M_C_S_C_MNF);
		if (mnfd != null) {
			// Leading and trailing spaces are removed before the checks, so " 0725 " is treated
			// exactly like "0725".
			mnfd = mnfd.trim();
			DateFormat df = new SimpleDateFormat("MMyy");
			try {
				// The checks run from loose to strict: exactly four characters, the whole value
				// parsing as an integer, a month part of at most 12, then a parse with the MMyy
				// pattern. Any failure, including a NumberFormatException or ParseException, lands
				// in the single catch. For example, "1325" passes the length and integer tests but
				// fails on month 13.
				if (mnfd.length() != 4)
					throw new Exception();
				//if not integer, throw number format exception
				Integer.parseInt(mnfd);
				if (Integer.parseInt(mnfd.substring(0, 2)) > 12)
					throw new Exception();
				// The parsed date is discarded; only whether the parse throws matters here.
				df.parse(mnfd);
			} catch (Exception e) {
				// The error names the field by its long label and gives MMYY as the expected
				// format in the message arguments.
				MessageCollector msgCollector = new BizResponse();
				String fieldLabel = MetafieldPresentationUtils.getFieldLongName(inContext, RoadMobileGuiMetafield.M_C_S_C_MNF);
				msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__INVALID_DATE_STRING, null, new Object[]{fieldLabel, "MMYY"});
				return msgCollector;
			}
		}
		// null means the date was either absent or valid.
		return null;

	}

	/**
	 * Gets the all container placards.
	 *
	 * @param inContext     the in context
	 * @param inProgramData the in program data
	 * @return the all container placards
	 */
	public static List<Serializable> getAllContainerPlacards(WebRequestContext inContext,
                                              Map<String, FieldChanges> inProgramData) {
        // The six placard fields are checked in order, so the returned list keeps placard order
        // but leaves out blank ones. With only placards 1 and 4 filled, the list holds two gkeys,
        // the first one from placard 1.
        Object[] rows = new Object[]{
                RoadMobileGuiMetafield.M_HZ_PLACARD1,
                RoadMobileGuiMetafield.M_HZ_PLACARD2,
                RoadMobileGuiMetafield.M_HZ_PLACARD3,
                RoadMobileGuiMetafield.M_HZ_PLACARD4,
                RoadMobileGuiMetafield.M_HZ_PLACARD5,
                RoadMobileGuiMetafield.M_HZ_PLACARD6
        };
        List<Serializable> list = new ArrayList<Serializable>();

        for (Object row : rows) {
            Serializable placard = getOnePlacard(inContext, inProgramData, (MetafieldId) row);
            if (placard != null) {
                list.add(placard);
            }
        }
        // An empty list, never null, is returned when no placard is filled.
        return list;
    }

    /**
     * Gets the one placard.
     *
     * @param inContext     the in context
     * @param inProgramData the in program data
     * @param inPlacard     the in placard
     * @return the one placard
     */
    @Nullable
    private static Serializable getOnePlacard(WebRequestContext inContext,
                                              Map<String,FieldChanges> inProgramData, MetafieldId inPlacard) {
        // Placard values are always read from variform "MROD011". A filled one is converted to its
        // lookup gkey using the placard's own field ID to choose the lookup.
        Object placard = N4MobileUtil.getNewValueFromVarifom(inProgramData,
				"MROD011", inPlacard);
        if (placard != null) {
            return N4MobileUtil.convertLovIdToLovGkey(inContext, placard,
                    inPlacard);
        }
        return null;
    }

	/**
	 * Check the Mandatory fields of Bundle Id and set the error on response
	 *
	 * @param inProgramData             the in program data
	 * @param inSrcButtonId             the in src button id
	 * @param inVariformId              the var form Id
	 * @param inOutMessageCollector     the message collector
	 */
	public static void validateBundleId(Map<String, FieldChanges> inProgramData, String inSrcButtonId, String inVariformId, MessageCollector inOutMessageCollector) {
		// The pressed button is mapped back to its bundle ID field. inSrcButtonId must be one of
		// the seven bundle damage button IDs, because an unknown one gives null here and the next
		// line calls a method on the result.
		MetafieldId bndlDmgId = BUNDLE_DMG_BUTTON_ID_MAP.get(inSrcButtonId);
		// The value is looked up by the right-most node of the bundle ID field, not by the full
		// field ID.
		String bundleIdValue = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, bndlDmgId.getMfidRightMostNode());
		// Only null counts as missing. The required-field violation names the bundle ID field and
		// is added to the caller's collector.
		if (bundleIdValue == null) {
			inOutMessageCollector.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, bndlDmgId));

		}
	}

	/**
	 * @param inEqId
	 * @param inProgramData
	 * @Purpose: Method will fetch all Bundles and corresponding damages and assign it to the variform
	 */
	public static void setBundleChangesInVariform(String inEqId, Map<String, FieldChanges> inProgramData) {
		// Passes no unit gkey, so only the most recent inspection is consulted, and nothing is
		// loaded when that inspection has no bundles.
		setBundleChangesInVariform(inEqId,inProgramData,null);
	}

    public static void setBundleChangesInVariform(String inEqId, Map<String, FieldChanges> inProgramData,
                                                  Serializable inUnitGkey) {

		// The request context is taken from the N4Mobile singleton rather than passed in as a
		// parameter.
		WebRequestContext wContext = N4Mobile.getInstance().getRequestContext();
		// Bundles and their damages from the most recent inspection are tried first. The unit's
		// own slave values are used only when that map is empty and a unit gkey was supplied.
		Map<String, ValueHolder[]> bundleDmgMap = obtainBundleDamagesMap(inEqId);
		if (bundleDmgMap != null && !bundleDmgMap.isEmpty())  {
			// i picks the next bundle slot in BUNDLE_ID_FIELDS, which has seven entries, so an
			// eighth bundle would index past the end of the array. Slots are filled in HashMap
			// iteration order, which follows neither insertion order nor bundle ID order.
			int i = 0;
			for (Map.Entry<String, ValueHolder[]> bndlDmgEntry : bundleDmgMap.entrySet()) {
				if (bndlDmgEntry != null) {
					MetafieldId bundleFieldId = BUNDLE_ID_FIELDS[i];
					// Writes the bundle ID into slot i of variform "MROD010". It then fills that
					// slot's damage form through the button that BUNDLE_ID_DMG_BUTTON_MAP gives
					// for the slot's field ID.
					N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", bundleFieldId, bndlDmgEntry.getKey());
					ValueHolder[] damageItemsVao = bndlDmgEntry.getValue();
					populateBundleDamages(wContext, inProgramData, BUNDLE_ID_DMG_BUTTON_MAP.get(bundleFieldId.getFieldId()), damageItemsVao);
					i++;
				}
			}
		}else if (inUnitGkey != null){
            // The unit's slave values are fetched with the request context and also stored in the
            // user session under "unitSlaveValues".
            ValueHolder unitSlaveValues = InventoryMobileUtil.getUnitSlavesVao(inUnitGkey,wContext);
            N4MobileUtil.setLocalMapInUserSession("unitSlaveValues",unitSlaveValues);
            N4MobileUtil.getFieldChangesFromVarifom(inProgramData,
                    "MROD010", true);
            // The bundle-to-damages map is carried inside the slave values under a dedicated dummy
            // field. It must be present, because its entries are iterated directly with no null
            // check.
            Map<String, ValueHolder[]> map = (HashMap) unitSlaveValues.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES);
            int i = 0;
            // Slots are filled the same way as in the inspection path above, with the same limit
            // of seven slots and the same HashMap ordering.
            for (Map.Entry<String, ValueHolder[]> bndlDmgEntry : map.entrySet()) {
                if (bndlDmgEntry != null) {
                    MetafieldId bundleFieldId = BUNDLE_ID_FIELDS[i];
                    N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MROD010", bundleFieldId, bndlDmgEntry.getKey());
                    ValueHolder[] damageItemsVao = bndlDmgEntry.getValue();
                    populateBundleDamages(wContext, inProgramData, BUNDLE_ID_DMG_BUTTON_MAP.get(bundleFieldId.getFieldId()), damageItemsVao);
                    i++;
                }
            }

        }
    }

	/**
	 * @param inContext
	 * @param inProgramData
	 * @param inDmgBtnMfId
	 * @param inDamageItemsVao
	 * @Purpose: populates damages related to the particular bundle
	 */
	public static void populateBundleDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, MetafieldId inDmgBtnMfId, ValueHolder... inDamageItemsVao) {
		// A null or empty damage array is ignored, so a bundle with no damages leaves its form
		// untouched.
		if (inDamageItemsVao != null && inDamageItemsVao.length > 0)  {
			// Bundle damages always use BUNDLE_DAMAGE_FIELDS_MAP together with the INSP_BNDLE_VAO
			// field. They fit together: populateDamages places the array under that field, and
			// every target in the map is a compound rooted at it.
			populateDamages(inContext, inProgramData, inDmgBtnMfId, BUNDLE_DAMAGE_FIELDS_MAP, RoadBizMetafield.INSP_BNDLE_VAO, inDamageItemsVao);
		}

	}

	/**
	 * @param inContext
	 * @param inProgramData
	 * @param inDmgBtnMfId
	 * @param inDmgFieldMap
	 * @param inBundleVaoField
	 * @param inDamageItemsVao
	 * @Purpose:
	 */
	private static void  populateDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, MetafieldId inDmgBtnMfId, Map<MetafieldId, MetafieldId> inDmgFieldMap, MetafieldId inBundleVaoField, ValueHolder... inDamageItemsVao) {
        if (inDamageItemsVao != null && inDamageItemsVao.length > 0) {
			String bndlDmgVariformId;
			// With custom damage codes configured, the button maps to a custom variform ID;
			// otherwise it maps to the standard one. Both tables are the private maps near the end
			// of the class, not their public counterparts.
			if(damageCodesConfigured(inContext)) {
				bndlDmgVariformId = BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.get(inDmgBtnMfId.getFieldId());
			}else{
				 bndlDmgVariformId = BNDL_DMG_VARIFORM_BTN_MAP.get(inDmgBtnMfId.getFieldId());
			}
			// A throwaway value object holds the damage array under the given field, in the shape
			// populateFormFields reads through the field map.
			ValueObject dupUnitValues = new ValueObject(null);
			dupUnitValues.setFieldValue(inBundleVaoField, inDamageItemsVao);
			InventoryMobileUtil.populateFormFields(inContext, bndlDmgVariformId,
					inProgramData, dupUnitValues, inDmgFieldMap);
			// The field maps key five damage sets, with suffixes 1 to 5, so only damages beyond
			// the fifth go to the more-damages fields.
			if (inDamageItemsVao.length > 5) {
				//Damages after the first five are copied into a separate array
				//and populated into the more-damages fields.
				int len = inDamageItemsVao.length - 5;
				// With eight damages, len is 3, and the items at indices 5, 6 and 7 move to
				// positions 0 to 2 of the new array.
				ValueHolder [] moreDamagesVh = new ValueHolder[len];
				System.arraycopy(inDamageItemsVao, 5, moreDamagesVh, 0, len);
				// The same holder is reused with its field now pointing only at the overflow,
				// while the full array is still passed alongside it.
				dupUnitValues.setFieldValue(inBundleVaoField,moreDamagesVh);
				InventoryMobileUtil.setMoreDamagesFormFields(inContext, inProgramData,
						bndlDmgVariformId, dupUnitValues, inDamageItemsVao, inDmgFieldMap);
        	}
		}

	}

	/**
	 * @param inEqId
	 * @return
	 * @Purpose: Fetches Bundle Map with Sub-BundleId as Key and Value holder of Bundle Damage as Value
	 */
	private static Map<String, ValueHolder[]> obtainBundleDamagesMap(
			String inEqId) {
		WebRequestContext wContext = N4Mobile.getInstance().getRequestContext();

		// Always returns a map, empty when the inspection has no bundles, so callers never receive
		// null from here.
		Map<String, ValueHolder[]> bundleDmgMap = new HashMap<String, ValueHolder[]>();
		// The generic helper's result is taken here as an array of value holders.
		ValueHolder[] ctrDmgValueHolderArray = getMobileBundlesVao(inEqId, wContext);
		if (ctrDmgValueHolderArray != null && ctrDmgValueHolderArray.length > 0) {
			for (ValueHolder ctrDmgValueHolder : ctrDmgValueHolderArray) {
				// Each entry is cast to ValueObject. Its bundle equipment ID becomes the key and
				// its damage array the value, so a repeated bundle ID keeps only the damages read
				// last.
				ValueObject ctrDmgValueObject = (ValueObject)ctrDmgValueHolder;
				String bndlEqId = (String) ctrDmgValueObject.getFieldValue(RoadField.BNDL_EQ_ID);
				ValueHolder[] damageItemsVao = (ValueHolder[]) ctrDmgValueObject.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
				bundleDmgMap.put(bndlEqId, damageItemsVao);
			}
		}
		return bundleDmgMap;
   }

    /**
     * @Purpose: To fetch the bundle value object for a Container
     *
     * @param inEqId        is the Equipment Id of the Container Unit
     * @param inContext     is the Request Context Object
     * @return T            is the query result
     */
    @Nullable
    private static <T> T getMobileBundlesVao(String inEqId, WebRequestContext inContext) {
        // Finds the most recent inspection for the equipment ID through a finder API. It returns
        // the bundle field of the first row, cast unchecked to whatever type the caller assigns it
        // to.
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("rodFindRecentInspectionByEqId");
        query.setQueryParameter(RoadField.INSP_EQ_ID.getFieldId(), inEqId);
        QueryResult qr = N4MobileUtil.getQueryResult(inContext, query);
        // null is returned when the query yields no result or has no first row.
        if (qr != null) {
            ValueHolder values = qr.getValueHolder(0);
            if (values != null) {
                return (T) values.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
            }
        }
        return null;
    }

	/**
	 * Invokes the commit confirm validation groovy.
	 * @param inContext
	 * @param inFieldChanges
	 * @return
	 */
	public static BizResponse invokeCommitConfirmValidationGroovy(WebRequestContext inContext, FieldChanges inFieldChanges){
		// All field changes travel in a single parameter named by VALIDATE_COMMIT_CONFIRM_FIELDS.
		BizRequest request = new BizRequest(inContext.getUserContext());
		request.setParameter(VALIDATE_COMMIT_CONFIRM_FIELDS, inFieldChanges);
		// Error overrides from the factory are attached before the request runs, in the same way
		// as for the container validation request.
		IErrorOverrides overrides = MessageCollectorFactory.createErrorOverrides(false);
		request.setErrorOverrides(overrides);
		BizResponse resp = CrudDelegate.executeBizRequest(request, "rodInvokeCommitConfirmValidationGroovy");
		BizResponse returnResponse = null;
		// On error the messages are rebuilt so that blocking errors hide overridable ones. With no
		// error the original response is returned untouched.
		if(resp.hasError()){
			returnResponse = prepareResponseMessagesWithErrorOverride(resp.getMessageCollector(), request);
		}
		return returnResponse != null ? returnResponse : resp;
	}


	/**
	 * Prepares a response from the severe errors of the given collector.
	 *
	 * Errors that cannot be overridden are added to the response. Only if there are none of them,
	 * the overridable errors are added and registered as overridable errors.
	 *
	 * @param inMsgCol
	 * @param inBizRequest
	 * @return
	 */
	private static BizResponse prepareResponseMessagesWithErrorOverride(MessageCollector inMsgCol, BizRequest inBizRequest){
		// The new response is tied to the original request, and only severe messages are
		// considered; messages at any other level are left out.
		BizResponse returnResponse = new BizResponse(inBizRequest);
		List<UserMessage> errList = inMsgCol.getMessages(MessageLevel.SEVERE);
		Boolean hasNonOverridableError = false;
		// The overridable keys come from the collector's own error overrides. When it has none, or
		// the set is empty, every severe error is treated as blocking.
		Collection<PropertyKey> overridableKeys = inMsgCol.getErrorOverrides() != null ? inMsgCol.getErrorOverrides().getOverrideableErrorKeys() : null;
		if(errList !=null && !errList.isEmpty()){
			// First pass: each error whose key is not overridable is appended, and the response is
			// marked as having a blocking error.
			for(UserMessage msg : errList){
				if(overridableKeys != null && !overridableKeys.isEmpty()) {
					if (!overridableKeys.contains(msg.getMessageKey())) {
						returnResponse.appendMessage(msg);
						hasNonOverridableError = true;
					}
				} else {
					returnResponse.appendMessage(msg);
					hasNonOverridableError = true;
				}
			}
			// The second pass runs only when no blocking error was found. With errors A
			// (overridable) and B (not), the response holds just B and nothing is registered. With
			// A alone, the response holds A and A's key is registered through N4MobileUtil.
			if(!hasNonOverridableError){
				for (UserMessage msg : errList) {
					if(overridableKeys != null && !overridableKeys.isEmpty()
                            && overridableKeys.contains(msg.getMessageKey())) {
                        returnResponse.appendMessage(msg);
						N4MobileUtil.addOverridableError(msg.getMessageKey());
					}
				}
			}
		}
		// With no severe messages the response comes back empty.
		return returnResponse;
	}

	/** Block of Container Damages*/
	public  static final MetafieldId[][] CONTAINER_DAMAGE_FIELDS = new MetafieldId[][]{
		new MetafieldId[]{ RoadMobileGuiMetafield.M_DAMAGE_C1,  RoadMobileGuiMetafield.M_DAMAGE_L1,  RoadMobileGuiMetafield.M_DAMAGE_T1,
				RoadMobileGuiMetafield.M_DAMAGE_S1, RoadMobileGuiMetafield.M_DAMAGE_Q1, RoadMobileGuiMetafield.M_DAMAGE_L_N1,
				RoadMobileGuiMetafield.M_DAMAGE_W1, RoadMobileGuiMetafield.M_DAMAGE_D1},
		new MetafieldId[]{RoadMobileGuiMetafield.M_DAMAGE_C2, RoadMobileGuiMetafield.M_DAMAGE_L2, RoadMobileGuiMetafield.M_DAMAGE_T2,
				RoadMobileGuiMetafield.M_DAMAGE_S2, RoadMobileGuiMetafield.M_DAMAGE_Q2, RoadMobileGuiMetafield.M_DAMAGE_L_N2,
				RoadMobileGuiMetafield.M_DAMAGE_W2, RoadMobileGuiMetafield.M_DAMAGE_D2},
		new MetafieldId[]{RoadMobileGuiMetafield.M_DAMAGE_C3, RoadMobileGuiMetafield.M_DAMAGE_L3, RoadMobileGuiMetafield.M_DAMAGE_T3,
				RoadMobileGuiMetafield.M_DAMAGE_S3, RoadMobileGuiMetafield.M_DAMAGE_Q3, RoadMobileGuiMetafield.M_DAMAGE_L_N3,
				RoadMobileGuiMetafield.M_DAMAGE_W3, RoadMobileGuiMetafield.M_DAMAGE_D3},
		new MetafieldId[]{RoadMobileGuiMetafield.M_DAMAGE_C4, RoadMobileGuiMetafield.M_DAMAGE_L4, RoadMobileGuiMetafield.M_DAMAGE_T4,
				RoadMobileGuiMetafield.M_DAMAGE_S4, RoadMobileGuiMetafield.M_DAMAGE_Q4, RoadMobileGuiMetafield.M_DAMAGE_L_N4,
				RoadMobileGuiMetafield.M_DAMAGE_W4, RoadMobileGuiMetafield.M_DAMAGE_D4},
		new MetafieldId[]{RoadMobileGuiMetafield.M_DAMAGE_C5, RoadMobileGuiMetafield.M_DAMAGE_L5, RoadMobileGuiMetafield.M_DAMAGE_T5,
				RoadMobileGuiMetafield.M_DAMAGE_S5, RoadMobileGuiMetafield.M_DAMAGE_Q5, RoadMobileGuiMetafield.M_DAMAGE_L_N5,
				RoadMobileGuiMetafield.M_DAMAGE_W5, RoadMobileGuiMetafield.M_DAMAGE_D5}
	  };
	/** Block of Genset Damages*/
	public  static final MetafieldId[][] GENSET_DAMAGE_FIELDS = new MetafieldId[][]{
		new MetafieldId[]{ RoadMobileGuiMetafield.M_GENSET_DAMAGE_C1,  RoadMobileGuiMetafield.M_GENSET_DAMAGE_L1,  RoadMobileGuiMetafield.M_GENSET_DAMAGE_T1,
				RoadMobileGuiMetafield.M_DAMAGE_S1, RoadMobileGuiMetafield.M_DAMAGE_Q1, RoadMobileGuiMetafield.M_DAMAGE_L_N1,
				RoadMobileGuiMetafield.M_DAMAGE_W1, RoadMobileGuiMetafield.M_DAMAGE_D1},
		new MetafieldId[]{RoadMobileGuiMetafield.M_GENSET_DAMAGE_C2, RoadMobileGuiMetafield.M_GENSET_DAMAGE_L2, RoadMobileGuiMetafield.M_GENSET_DAMAGE_T2,
				RoadMobileGuiMetafield.M_DAMAGE_S2, RoadMobileGuiMetafield.M_DAMAGE_Q2, RoadMobileGuiMetafield.M_DAMAGE_L_N2,
				RoadMobileGuiMetafield.M_DAMAGE_W2, RoadMobileGuiMetafield.M_DAMAGE_D2},
		new MetafieldId[]{RoadMobileGuiMetafield.M_GENSET_DAMAGE_C3, RoadMobileGuiMetafield.M_GENSET_DAMAGE_L3, RoadMobileGuiMetafield.M_GENSET_DAMAGE_T3,
				RoadMobileGuiMetafield.M_DAMAGE_S3, RoadMobileGuiMetafield.M_DAMAGE_Q3, RoadMobileGuiMetafield.M_DAMAGE_L_N3,
				RoadMobileGuiMetafield.M_DAMAGE_W3, RoadMobileGuiMetafield.M_DAMAGE_D3},
		new MetafieldId[]{RoadMobileGuiMetafield.M_GENSET_DAMAGE_C4, RoadMobileGuiMetafield.M_GENSET_DAMAGE_L4, RoadMobileGuiMetafield.M_GENSET_DAMAGE_T4,
				RoadMobileGuiMetafield.M_DAMAGE_S4, RoadMobileGuiMetafield.M_DAMAGE_Q4, RoadMobileGuiMetafield.M_DAMAGE_L_N4,
				RoadMobileGuiMetafield.M_DAMAGE_W4, RoadMobileGuiMetafield.M_DAMAGE_D4},
		new MetafieldId[]{RoadMobileGuiMetafield.M_GENSET_DAMAGE_C5, RoadMobileGuiMetafield.M_GENSET_DAMAGE_L5, RoadMobileGuiMetafield.M_GENSET_DAMAGE_T5,
				RoadMobileGuiMetafield.M_DAMAGE_S5, RoadMobileGuiMetafield.M_DAMAGE_Q5, RoadMobileGuiMetafield.M_DAMAGE_L_N5,
				RoadMobileGuiMetafield.M_DAMAGE_W5, RoadMobileGuiMetafield.M_DAMAGE_D5}
	  };
	/** Block of Chassis Damages*/
	public  static final MetafieldId[][] CHASSIS_DAMAGE_FIELDS = new MetafieldId[][]{
		new MetafieldId[]{ RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C1,  RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L1,  RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T1,
				RoadMobileGuiMetafield.M_DAMAGE_S1, RoadMobileGuiMetafield.M_DAMAGE_Q1, RoadMobileGuiMetafield.M_DAMAGE_L_N1,
				RoadMobileGuiMetafield.M_DAMAGE_W1, RoadMobileGuiMetafield.M_DAMAGE_D1},
		new MetafieldId[]{RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C2, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L2, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T2,
				RoadMobileGuiMetafield.M_DAMAGE_S2, RoadMobileGuiMetafield.M_DAMAGE_Q2, RoadMobileGuiMetafield.M_DAMAGE_L_N2,
				RoadMobileGuiMetafield.M_DAMAGE_W2, RoadMobileGuiMetafield.M_DAMAGE_D2},
		new MetafieldId[]{RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C3, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L3, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T3,
				RoadMobileGuiMetafield.M_DAMAGE_S3, RoadMobileGuiMetafield.M_DAMAGE_Q3, RoadMobileGuiMetafield.M_DAMAGE_L_N3,
				RoadMobileGuiMetafield.M_DAMAGE_W3, RoadMobileGuiMetafield.M_DAMAGE_D3},
		new MetafieldId[]{RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C4, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L4, RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T4,
				RoadMobileGuiMetafield.M_DAMAGE_S4, RoadMobileGuiMetafield.M_DAMAGE_Q4, RoadMobileGuiMetafield.M_DAMAGE_L_N4,
				RoadMobileGuiMetafield.M_DAMAGE_W4, RoadMobileGuiMetafield.M_DAMAGE_D4},
		new MetafieldId[]{RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C5,  RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L5,  RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T5,
				RoadMobileGuiMetafield.M_DAMAGE_S5, RoadMobileGuiMetafield.M_DAMAGE_Q5, RoadMobileGuiMetafield.M_DAMAGE_L_N5,
				RoadMobileGuiMetafield.M_DAMAGE_W5, RoadMobileGuiMetafield.M_DAMAGE_D5}
	  };
	/**
	 * Maps the damage form field IDs to the corresponding unit damage fields.
	 */
	public static final Map<MetafieldId, MetafieldId> DAMAGE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();

    static {
		/**
		 * Mappings for Container Damages
		 * */
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		// Each key is a form field, and each value is a three-level compound: UFV_UNIT, then
		// UNIT_DAMAGE_VAO, then the damage item attribute. Type fields point at the damage type
		// gkey and component fields at the component gkey, the same attributes
		// getOneContainerDamage fills.
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH)));
		// The same eight attributes repeat for sets 2 to 5, so the set number is the only
		// difference between their keys.
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_SEVERITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_QUANTITY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LENGTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_WIDTH)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_DEPTH)));
		/**
		 * Mappings for New Damages
		 * */
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE)));
		// The new-damage type fields map to DMGITEM_TYPE, not to the reference damage type gkey
		// used by the T fields above.
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, InventoryField.DMGITEM_TYPE)));
		/**
		 * Mappings for Chassis Damages
		 * */
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		// Chassis entries cover only type, component and location. Chassis rows in
		// CHASSIS_DAMAGE_FIELDS reuse the container severity, quantity and measure fields, which
		// are already keyed above.
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, ArgoRefField.EQCMP_GKEY)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
		DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_DAMAGE_VAO, UnitField.DMGITEM_LOCATION)));
	}

	/** Damage Metafields for mobile_damages_vao Collection.
	 * For custom damage setup */
	public static final Map<MetafieldId, MetafieldId> MOBILE_DAMAGE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();

	static {
		// Uses the same sixty keys as DAMAGE_FIELDS_MAP with the same attributes, but routes them
		// through MOBILE_DAMAGES_VAO instead of UNIT_DAMAGE_VAO. A field added to one map without
		// the other makes the two maps differ.
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH)));
		// The new-damage types again target DMGITEM_TYPE, as they do in DAMAGE_FIELDS_MAP.
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE)));

		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY)));

		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_C5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY)));

		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
		MOBILE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_CHASSIS_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION)));
	}

	/** New damage type fields */
	public static final MetafieldId[] DAMAGE_FIELDS = new MetafieldId[]{RoadMobileGuiMetafield.M_NEW_DAMAGE_T1,
					RoadMobileGuiMetafield.M_NEW_DAMAGE_T2, RoadMobileGuiMetafield.M_NEW_DAMAGE_T3, RoadMobileGuiMetafield.M_NEW_DAMAGE_T4, RoadMobileGuiMetafield.M_NEW_DAMAGE_T5};

	/** All the Container Damages */
	public static final MetafieldId[] CONTAINER_BUNDLE_DAMAGE_FIELDS = new MetafieldId[]{
			/** Block of Container Damages*/
			 RoadMobileGuiMetafield.M_DAMAGE_C1,  RoadMobileGuiMetafield.M_DAMAGE_L1,  RoadMobileGuiMetafield.M_DAMAGE_T1,
					RoadMobileGuiMetafield.M_DAMAGE_S1, RoadMobileGuiMetafield.M_DAMAGE_Q1, RoadMobileGuiMetafield.M_DAMAGE_L_N1,
					RoadMobileGuiMetafield.M_DAMAGE_W1, RoadMobileGuiMetafield.M_DAMAGE_D1,
					//*** Second Set **//
					RoadMobileGuiMetafield.M_DAMAGE_C2, RoadMobileGuiMetafield.M_DAMAGE_L2, RoadMobileGuiMetafield.M_DAMAGE_T2,
					RoadMobileGuiMetafield.M_DAMAGE_S2, RoadMobileGuiMetafield.M_DAMAGE_Q2, RoadMobileGuiMetafield.M_DAMAGE_L_N2,
					RoadMobileGuiMetafield.M_DAMAGE_W2, RoadMobileGuiMetafield.M_DAMAGE_D2,
					//*** Third Set **//
					RoadMobileGuiMetafield.M_DAMAGE_C3, RoadMobileGuiMetafield.M_DAMAGE_L3, RoadMobileGuiMetafield.M_DAMAGE_T3,
					RoadMobileGuiMetafield.M_DAMAGE_S3, RoadMobileGuiMetafield.M_DAMAGE_Q3, RoadMobileGuiMetafield.M_DAMAGE_L_N3,
					RoadMobileGuiMetafield.M_DAMAGE_W3, RoadMobileGuiMetafield.M_DAMAGE_D3,
					//*** Fourth Set **//
					RoadMobileGuiMetafield.M_DAMAGE_C4, RoadMobileGuiMetafield.M_DAMAGE_L4, RoadMobileGuiMetafield.M_DAMAGE_T4,
					RoadMobileGuiMetafield.M_DAMAGE_S4, RoadMobileGuiMetafield.M_DAMAGE_Q4, RoadMobileGuiMetafield.M_DAMAGE_L_N4,
					RoadMobileGuiMetafield.M_DAMAGE_W4, RoadMobileGuiMetafield.M_DAMAGE_D4,
					//*** Fifth Set **//
					RoadMobileGuiMetafield.M_DAMAGE_C5, RoadMobileGuiMetafield.M_DAMAGE_L5, RoadMobileGuiMetafield.M_DAMAGE_T5,
					RoadMobileGuiMetafield.M_DAMAGE_S5, RoadMobileGuiMetafield.M_DAMAGE_Q5, RoadMobileGuiMetafield.M_DAMAGE_L_N5,
					RoadMobileGuiMetafield.M_DAMAGE_W5, RoadMobileGuiMetafield.M_DAMAGE_D5
		};

	/** Used to refer to all Bundle Fields */
	public static final MetafieldId[] BUNDLE_ID_FIELDS =
			new MetafieldId[]{  RoadMobileGuiMetafield.M_BUNDLE_I_D1,
					RoadMobileGuiMetafield.M_BUNDLE_I_D2,
					RoadMobileGuiMetafield.M_BUNDLE_I_D3,
					RoadMobileGuiMetafield.M_BUNDLE_I_D4,
					RoadMobileGuiMetafield.M_BUNDLE_I_D5,
					RoadMobileGuiMetafield.M_BUNDLE_I_D6,
					RoadMobileGuiMetafield.M_BUNDLE_I_D7};

	/** Used fields of CTR Inspection related to Flex Strings */
	public static final MetafieldId[] INSPECTION_FLEX_FIELDS_METAFIELDIDS = new MetafieldId[]{
			RoadField.INSP_UNIT_FLEX_STRING01, 	RoadField.INSP_UNIT_FLEX_STRING02, 	RoadField.INSP_UNIT_FLEX_STRING03, 	RoadField.INSP_UNIT_FLEX_STRING04, 	RoadField.INSP_UNIT_FLEX_STRING05,
			RoadField.INSP_UNIT_FLEX_STRING06, 	RoadField.INSP_UNIT_FLEX_STRING07, 	RoadField.INSP_UNIT_FLEX_STRING08, 	RoadField.INSP_UNIT_FLEX_STRING09, 	RoadField.INSP_UNIT_FLEX_STRING10,
			RoadField.INSP_UNIT_FLEX_STRING11, 	RoadField.INSP_UNIT_FLEX_STRING12, 	RoadField.INSP_UNIT_FLEX_STRING13, 	RoadField.INSP_UNIT_FLEX_STRING14, 	RoadField.INSP_UNIT_FLEX_STRING15
    };

    /** Used fields of UNIT related to Flex Strings */
	public static final MetafieldId[] UNIT_FLEX_FIELDS_METAFIELDIDS = new MetafieldId[] {
			UnitField.UNIT_FLEX_STRING01, 	UnitField.UNIT_FLEX_STRING02, 	UnitField.UNIT_FLEX_STRING03, 	UnitField.UNIT_FLEX_STRING04, 	UnitField.UNIT_FLEX_STRING05,
			UnitField.UNIT_FLEX_STRING06, 	UnitField.UNIT_FLEX_STRING07, 	UnitField.UNIT_FLEX_STRING08, 	UnitField.UNIT_FLEX_STRING09, 	UnitField.UNIT_FLEX_STRING10,
			UnitField.UNIT_FLEX_STRING11, 	UnitField.UNIT_FLEX_STRING12, 	UnitField.UNIT_FLEX_STRING13, 	UnitField.UNIT_FLEX_STRING14, 	UnitField.UNIT_FLEX_STRING15
    };

	/** Used to refer to all Bundle Damage Buttons */
	public static final List<String> BUNDLE_DMG_BUTTON_LIST = new ArrayList<String>();
	/**
	 * Field IDs of the seven bundle damage buttons, one per bundle slot, in slot order.
	 */
	static
	{
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId());
		BUNDLE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7.getFieldId());
	}

	/** Used to refer to more Bundle Damage Buttons */
	public static final List<String> BUNDLE_MORE_DMG_BUTTON_LIST = new ArrayList<String>();
	/**
	 * Field IDs of the six more-damages buttons for the standard bundle damage forms.
	 */
	static
	{
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE1.getFieldId());
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE2.getFieldId());
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE3.getFieldId());
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE4.getFieldId());
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE5.getFieldId());
		BUNDLE_MORE_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_MORE6.getFieldId());
	}

	/** Used to refer to more custom Bundle Damage Buttons */
	public static final List<String> BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST = new ArrayList<String>();
	/**
	 * Field IDs of the six more-damages buttons used with custom damage codes.
	 */
	static
	{
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE1.getFieldId());
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE2.getFieldId());
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE3.getFieldId());
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE4.getFieldId());
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE5.getFieldId());
		BUNDLE_MORE_CUSTOM_DMG_BUTTON_LIST.add(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE6.getFieldId());
	}

	/** Used to refer to Bundle Damage Button corresponding to Bundle ID */
	public static final Map<String, MetafieldId> BUNDLE_ID_DMG_BUTTON_MAP = new HashMap<String, MetafieldId>();
	/**
	 * Maps each bundle ID field to its damage button and is the inverse of
	 * BUNDLE_DMG_BUTTON_ID_MAP. setBundleChangesInVariform reads this one and validateBundleId
	 * reads the other, so both must stay in step.
	 */
	static
	{
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D1.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D2.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D3.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D4.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D5.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D6.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6);
		BUNDLE_ID_DMG_BUTTON_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D7.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7);
	}

	/** Used to refer to Bundle Id corresponding to Bundle Damage Button */
	public static final Map<String, MetafieldId> BUNDLE_DMG_BUTTON_ID_MAP = new HashMap<String, MetafieldId>();
	/**
	 * Maps each damage button back to its bundle ID field. validateBundleId looks up the pressed
	 * button here.
	 */
	static
	{
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D1);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D2);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D3);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D4);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D5);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D6);
		BUNDLE_DMG_BUTTON_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7.getFieldId(), RoadMobileGuiMetafield.M_BUNDLE_I_D7);
	}

	/** Used to refer Variform ID corresponding to Bundle Damage Buttons in case of custom damages configured */
	public static final Map<String, String> BUNDLE_CUSTOM_DMG_VARIFORM_MAP = new HashMap<String, String>();
	/**
	 * Public table from button to custom variform ID. populateDamages reads the private
	 * BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP instead, which holds the same six pairs, so edits here do
	 * not change that method.
	 */
	static
	{
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId(), "MROD029");
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId(), "MROD030");
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId(), "MROD031");
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId(), "MROD032");
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId(), "MROD033");
		BUNDLE_CUSTOM_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId(), "MROD034");
	}

	/** Used to refer Variform ID corresponding to Bundle Damage Buttons */
	public static final Map<String, String> BUNDLE_DMG_VARIFORM_MAP = new HashMap<String, String>();
	/**
	 * Public table from button to standard variform ID, with seven pairs matching the private
	 * BNDL_DMG_VARIFORM_BTN_MAP that populateDamages actually reads.
	 */
	static
	{
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId(), "MROD023");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId(), "MROD024");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId(), "MROD025");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId(), "MROD026");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId(), "MROD027");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId(), "MROD028");
		BUNDLE_DMG_VARIFORM_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7.getFieldId(), "MROD035");
	}

	/** Used to refer Variform ID corresponding to custom Bundle Damage Buttons for More Damage */
	public static final Map<String, String> BUNDLE_CUSTOM_DMG_MORE_MAP = new HashMap<String, String>();
	/**
	 * The custom more-damages buttons share the variform IDs of custom damage buttons 1 to 6, in
	 * the same order.
	 */
	static
	{
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE1.getFieldId(), "MROD029");
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE2.getFieldId(), "MROD030");
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE3.getFieldId(), "MROD031");
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE4.getFieldId(), "MROD032");
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE5.getFieldId(), "MROD033");
		BUNDLE_CUSTOM_DMG_MORE_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_CUSTOM_DAMAGE_MORE6.getFieldId(), "MROD034");
	}

	/** Used to refer to Variform ID corresponding to Bundle Id */
	public static final Map<String, String> BUNDLE_DMG_ID_MAP = new HashMap<String, String>();
	/**
	 * Keyed by bundle ID field rather than by button, it gives the same standard variform ID as
	 * that slot's button.
	 */
	static
	{
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D1.getFieldId(), "MROD023");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D2.getFieldId(), "MROD024");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D3.getFieldId(), "MROD025");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D4.getFieldId(), "MROD026");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D5.getFieldId(), "MROD027");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D6.getFieldId(), "MROD028");
		BUNDLE_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D7.getFieldId(), "MROD035");
	}

	/** Used to refer to custom damage Variform ID corresponding to Bundle Id */
	public static final Map<String, String> BUNDLE_CUSTOM_DMG_ID_MAP = new HashMap<String, String>();
	/**
	 * Keyed by bundle ID field, it gives the same custom variform ID as that slot's button in the
	 * custom button table.
	 */
	static
	{
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D1.getFieldId(), "MROD029");
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D2.getFieldId(), "MROD030");
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D3.getFieldId(), "MROD031");
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D4.getFieldId(), "MROD032");
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D5.getFieldId(), "MROD033");
		BUNDLE_CUSTOM_DMG_ID_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_I_D6.getFieldId(), "MROD034");
	}

	public static final Map<String, String> BUNDLE_DMG_MORE_MAP = new HashMap<String, String>();


	/** Used to refer to all fields related to Bundle */
	public static final Map<MetafieldId, MetafieldId> BUNDLE_DAMAGE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();

	static {
		/**
		 * Mappings for Bundle Damages
		 * */
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQDMGTYP_GKEY));
		// Bundle mappings use a two-level path rooted at INSP_BNDLE_VAO, with no unit prefix,
		// because populateDamages hands the bundle damage array to the form directly under that
		// field.
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_SEVERITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQCMP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LOCATION));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_QUANTITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LENGTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_WIDTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_DEPTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQDMGTYP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_SEVERITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQCMP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LOCATION));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_QUANTITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LENGTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_WIDTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_DEPTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQDMGTYP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_SEVERITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQCMP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LOCATION));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_QUANTITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LENGTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_WIDTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_DEPTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQDMGTYP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_SEVERITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQCMP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LOCATION));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_QUANTITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LENGTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_WIDTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_DEPTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQDMGTYP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_S5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_SEVERITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_C5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, ArgoRefField.EQCMP_GKEY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LOCATION));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_Q5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_QUANTITY));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_L_N5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_LENGTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_W5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_WIDTH));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_DAMAGE_D5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, UnitField.DMGITEM_DEPTH));
		// The map holds forty container-set keys plus five new-damage type keys; chassis fields
		// have no bundle mapping.
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, InventoryField.DMGITEM_TYPE));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, InventoryField.DMGITEM_TYPE));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, InventoryField.DMGITEM_TYPE));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, InventoryField.DMGITEM_TYPE));
		BUNDLE_DAMAGE_FIELDS_MAP.put(RoadMobileGuiMetafield.M_NEW_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(RoadBizMetafield.INSP_BNDLE_VAO, InventoryField.DMGITEM_TYPE));
	}
	/**
	 * Variform ID for each Bundle Damage Button.
	 */
	private static final Map<String, String> BNDL_DMG_VARIFORM_BTN_MAP = new HashMap<String, String>();
	/**
	 * Private lookup that populateDamages consults when no custom damage codes are configured;
	 * keys are button field IDs.
	 */
	static
	{
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId(), "MROD023");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId(), "MROD024");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId(), "MROD025");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId(), "MROD026");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId(), "MROD027");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId(), "MROD028");
		BNDL_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON7.getFieldId(), "MROD035");
	}

	/**
	 * Variform ID for each Bundle Damage Button when custom damage codes are configured.
	 */
	private static final Map<String, String> BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP = new HashMap<String, String>();
	/**
	 * Private lookup that populateDamages consults when custom damage codes are configured; keys
	 * are button field IDs.
	 */
	static
	{
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1.getFieldId(), "MROD029");
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2.getFieldId(), "MROD030");
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3.getFieldId(), "MROD031");
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4.getFieldId(), "MROD032");
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5.getFieldId(), "MROD033");
		BNDL_CUSTOM_DMG_VARIFORM_BTN_MAP.put(RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6.getFieldId(), "MROD034");
	}

    /** Shared data key of the custom damage codes */
    public static final String CUSTOM_DAMAGE_CODE = "cDamageCodes";

	public static final String EXISTING_EQ_ID ="existingEqId";

	public static final String CONTAINER_COPY ="-1";
	/**
	 * Name of the request parameter that carries the field changes in
	 * invokeCommitConfirmValidationGroovy.
	 */
	public static final String VALIDATE_COMMIT_CONFIRM_FIELDS = "validateCommitConfirmFields";

}
