/*
 * Gate task that raises a user message when one configured field comparison holds, or when two
 * comparisons joined by AND both hold. Both execute paths pick a source object from the field-id
 * prefix, check each field id against the metafield dictionary, and compare values with
 * evaluateCondition. A configured value that itself names a metafield is read from the same
 * source. A match appends a message whose severity and key RoadBizUtil takes from the input, and
 * whose arguments are the translated field labels, operators and values. The unit-bean path reads
 * values through reflective getters on PreadviseParms; the holder path reads them with
 * getFieldValue.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.util.RoadFlexFieldMap;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class RejectConditionTrue extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants, IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectConditionTrue";
	/**
	 * Only getMethod logs, and only when a reflective getter lookup or call throws.
	 */
	private static final Logger LOGGER = Logger.getLogger(RejectConditionTrue.class);
	private static final int MAX_USER_MESSAGES = 12;
	/**
	 * Prefix joined to the capitalized field id to form the getter name that getMethod looks up.
	 */
	private static final String GET_KEYWORD = "get";

	/**
	 * Unit-bean path: conditions come from the bizTaskParm map, and only transaction fields (ids
	 * starting with "tran") are checked, on the input cast to PreadviseParms.
	 */
	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		/*
			If condition is met, then reject event
		 */
		String fieldId = (String) inTran.getBizTaskParm().get("fieldId");
		String andFieldId = (String) inTran.getBizTaskParm().get("andFieldId");
		// A null, empty or "?" andFieldId means a single condition, so the and-parameters are
		// never read.
		boolean has2ndCondition = (StringUtils.hasLength(andFieldId) && !"".equals(andFieldId) && !"?".equals(andFieldId));

		PreadviseParms entity = null;
		// When the field ids do not both start with "tran", entity stays null and the method
		// returns without checking or reporting anything.
		if (fieldId.startsWith("tran") &&
				(!has2ndCondition || andFieldId.startsWith("tran"))) {
			// Throws ClassCastException if the unit bean is not a PreadviseParms.
			entity = (PreadviseParms) inTran;
		}
		// Proceed only if the entry field similarly has  a matching field
		if (entity != null) {
			// Unknown field ids fail with GATE__NO_SUCH_FIELD before any value is read; the second
			// id is checked the same way.
			Metafield field = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(fieldId));
			if (field == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_SUCH_FIELD, null, fieldId);
			}

			if (has2ndCondition) {
				field = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(andFieldId));
				if (field == null) {
					throw BizViolation.create(RoadPropertyKeys.GATE__NO_SUCH_FIELD, null, andFieldId);
				}
			}


			String operator = (String) inTran.getBizTaskParm().get("comparisonOperator");
			String expectedValue = (String) inTran.getBizTaskParm().get("value");
			// Reflective read: a getter that is missing or throws yields null, and
			// evaluateCondition treats null as empty.
			Object actualValue = getMethod(fieldId, entity);

			boolean condition1;
			/*  	We need to check if the value can be a meta-field itself.
				if there is a metafield found with value=messageName(value) then we need to get the value of that metafield from entity
				and then set that value to the expected value
			*/
			if (isValueMetaField(expectedValue)) {
				// The configured value is a field name here, so the comparison uses that field's
				// value on the same entity.
				String newValue = (String) getMethod(expectedValue, entity);
				condition1 = evaluateCondition(fieldId, operator, newValue, actualValue);
			} else {
				condition1 = evaluateCondition(fieldId, operator, expectedValue, actualValue);
			}

			if (has2ndCondition) {
				String andOperator = (String) inTran.getBizTaskParm().get("andComparisonOperator");
				String andExpectedValue = (String) inTran.getBizTaskParm().get("andValue");
				Object andActualValue = getMethod(andFieldId, entity);

				// Unlike the first condition, andValue is always compared as literal text and
				// never resolved as a field name.
				boolean condition2 = evaluateCondition(andFieldId, andOperator, andExpectedValue, andActualValue);

				if (condition1 && condition2) {
					String fieldLabel = translateField(fieldId);
					String andFieldLabel = translateField(andFieldId);
					// The message arguments carry the configured value text, not the value
					// resolved from a named field.
					RoadBizUtil.getMessageCollector().appendMessage(RoadBizUtil.getSeverity(inTran),
							RoadBizUtil.getUserMessageKey(inTran),
							null,
							new Object[]{fieldLabel, operator, expectedValue, actualValue, andFieldLabel, andOperator, andExpectedValue, andActualValue});
				}
			} else {
				if (condition1) {
					String fieldLabel = translateField(fieldId);
					RoadBizUtil.getMessageCollector().appendMessage(RoadBizUtil.getSeverity(inTran),
							RoadBizUtil.getUserMessageKey(inTran),
							null,
							new Object[]{fieldLabel, operator, expectedValue, actualValue});
				}
			}
		}
	}

	/**
	 * Holder path: ids starting with "tran" read the truck transaction and ids starting with
	 * "tvdtls" read the truck visit details; both ids must share a prefix, or no check is made.
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		/*
			If condition is met, then reject event
		 */
		String fieldId = (String) inOutDao.get("fieldId");
		String andFieldId = (String) inOutDao.get("andFieldId");
		boolean has2ndCondition = (StringUtils.hasLength(andFieldId) && !"".equals(andFieldId) && !"?".equals(andFieldId));

		HibernatingEntity entity = null;
		// A missing fieldId leaves entity null, so the task does nothing.
		if (fieldId != null) {
			if (fieldId.startsWith("tran") &&
					(!has2ndCondition || andFieldId.startsWith("tran"))) {
				entity = inOutDao.getTran();
			} else if (fieldId.startsWith("tvdtls") &&
					(!has2ndCondition || andFieldId.startsWith("tvdtls"))) {
				entity = inOutDao.getTv();
			}
		}
		// Proceed only if the entry field similarly has  a matching field
		if (entity != null) {
			Metafield field = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(fieldId));
			if (field == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_SUCH_FIELD, null, fieldId);
			}

			if (has2ndCondition) {
				field = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf(andFieldId));
				if (field == null) {
					throw BizViolation.create(RoadPropertyKeys.GATE__NO_SUCH_FIELD, null, andFieldId);
				}
			}


			String operator = (String) inOutDao.get("comparisonOperator");
			String expectedValue = (String) inOutDao.get("value");
			// Dotted ids such as "tranEqGrade.eqgrdId" are read through getFieldValue on the
			// chosen entity.
			Object actualValue = entity.getFieldValue(MetafieldIdFactory.valueOf(fieldId));

			boolean condition1;
			/*  	We need to check if the value can be a meta-field itself.
				if there is a metafield found with value=messageName(value) then we need to get the value of that metafield from entity
				and then set that value to the expected value
			*/
			if (isValueMetaField(expectedValue)) {
				// For example, value "tvdtlsOutBatNbr" compares tvdtlsBatNbr against the visit's
				// out BAT number, not against that literal text.
				String newValue = (String) entity.getFieldValue(MetafieldIdFactory.valueOf(expectedValue));
				condition1 = evaluateCondition(fieldId, operator, newValue, actualValue);
			} else {
				condition1 = evaluateCondition(fieldId, operator, expectedValue, actualValue);
			}

			if (has2ndCondition) {
				String andOperator = (String) inOutDao.get("andComparisonOperator");
				String andExpectedValue = (String) inOutDao.get("andValue");
				Object andActualValue = entity.getFieldValue(MetafieldIdFactory.valueOf(andFieldId));

				boolean condition2 = evaluateCondition(andFieldId, andOperator, andExpectedValue, andActualValue);

				if (condition1 && condition2) {
					String fieldLabel = translateField(fieldId);
					String andFieldLabel = translateField(andFieldId);
					RoadBizUtil.getMessageCollector().appendMessage(RoadBizUtil.getSeverity(inOutDao),
							RoadBizUtil.getUserMessageKey(inOutDao),
							null,
							new Object[]{fieldLabel, operator, expectedValue, actualValue, andFieldLabel, andOperator, andExpectedValue, andActualValue});
				}
			} else {
				if (condition1) {
					String fieldLabel = translateField(fieldId);
					RoadBizUtil.getMessageCollector().appendMessage(RoadBizUtil.getSeverity(inOutDao),
							RoadBizUtil.getUserMessageKey(inOutDao),
							null,
							new Object[]{fieldLabel, operator, expectedValue, actualValue});
				}
			}
		}
	}

	/**
	 * Builds the getter name from the field id, e.g. "tranUfvFlexString01" becomes
	 * "getTranUfvFlexString01", and calls that public no-argument method on PreadviseParms.
	 */
	private Object getMethod(String inFieldId, PreadviseParms inEntity) {
		String methodName = GET_KEYWORD + StringUtils.capitalize(inFieldId);
		Object value = null;
		Method method = null;
		try {
			method = Class.forName("com.talbero.road.business.workflow.PreadviseParms").getMethod(methodName);
			if (method != null) {
				value = method.invoke(inEntity);
			} else {
				return null;
			}
		} catch (Exception ex) {
			// Lookup or invocation failures are logged with their stack trace and return null, so
			// the condition is evaluated against an empty value instead of failing.
			LOGGER.error(ex.toString() + "\n" + CarinaUtils.getStackTrace(ex));
		}

		return value;
	}

	/**
	 * True only when the text parses as a metafield id and the dictionary knows that field.
	 */
	private boolean isValueMetaField(String inExpectedValue) {
		MetafieldId metafieldId = MetafieldIdFactory.valueOf(inExpectedValue);
		return metafieldId != null && Roastery.getMetafieldDictionary().findMetafield(metafieldId) != null;
	}

	/**
	 * Returns whether the condition holds: equality for "=", "==" or "eq", and inequality for
	 * "!=", "<>" or "ne". Values compare as strings, and null counts as equal to empty.
	 */
	private boolean evaluateCondition(String inFieldId, String inOperator, String inExpectedValue, Object inActualValue) throws BizViolation {
		// Compare supplied value versus actual value
		boolean eq;
		boolean exp;
		if ("=".equals(inOperator) || "==".equals(inOperator) || "eq".equals(inOperator)) {
			exp = true;
		} else if ("!=".equals(inOperator) || "<>".equals(inOperator) || "ne".equals(inOperator)) {
			exp = false;
		} else {
			// Any other operator, including null, fails with GATE__OPERATOR_UNKNOWN naming the
			// operator and the field.
			throw BizViolation.create(RoadPropertyKeys.GATE__OPERATOR_UNKNOWN, null, inOperator, inFieldId);
		}

		// Example: actual null, expected "Y", operator "ne" gives eq false and exp false, so the
		// condition holds.
		if (inActualValue == null) {
			eq = !StringUtils.hasLength(inExpectedValue);
		} else if (inExpectedValue == null) {
			eq = !StringUtils.hasLength(inActualValue.toString());
		} else {
			eq = (inActualValue.toString().equals(inExpectedValue));
		}
		// Example: actual "G5", expected "G5", operator "eq" gives eq true and exp true, so the
		// result is true.
		return (eq == exp);
	}

	/**
	 * Returns the field's long label in the current user's language, or the raw field id when no
	 * metafield is found.
	 */
	private String translateField(String inFieldId) {
		MetafieldId mfId = MetafieldIdFactory.valueOf(inFieldId);
		ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
		RoadFlexFieldMap flexMap = RoadFlexFieldMap.getInstance();
		// Transaction flex fields are labelled through their matching inventory flex field.
		if (flexMap.isTransactionFlexField(mfId)) {
			mfId = flexMap.getInventoryFlexField(mfId);
		}
		Metafield metafield = translator.getIMetafieldDictionary().findMetafield(mfId);
		String fieldLabel;
		if (metafield != null) {
			fieldLabel = translator.getMessageTranslator().getMessage(metafield.getLongLabelKey());
		} else {
			fieldLabel = inFieldId;
		}
		return fieldLabel;
	}

}
