/*
 * Persists gate-stage messages for a truck transaction and lets them be read back as UserMessage
 * objects. The factory methods all lead to the array-based createDocumentMessage, which copies the
 * message key, translated text, severity name, stage id and nine string parameters into the entity
 * and saves it. The UserMessage overload first translates the text and parameters using the
 * current thread user's translation context. Reading goes the other way: getSeverity parses the
 * stored name back into a MessageLevel, and getParms rebuilds nine parameter objects, turning
 * bracketed property-key strings back into PropertyKey values. Finders query by transaction key,
 * optionally narrowed to a stage, and a configuration flag switches archiving on.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.IMetafieldAwareNumber;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DocumentMessage extends DocumentMessageHbr
		implements UserMessage, IArchiveable {

	public static DocumentMessage createDocumentMessage(String inMsgId, String inSeverity, String inMsgText, String inStageId, String inParam1, String inParam2, String inParam3, String inParam4, String inParam5, String inParam6, String inParam7, String inParam8, String inParam9) {
		// Packs the nine separate arguments into the array form so both overloads share one save
		// path.
		String[] params = new String[9];
		params[0] = inParam1;
		params[1] = inParam2;
		params[2] = inParam3;
		params[3] = inParam4;
		params[4] = inParam5;
		params[5] = inParam6;
		params[6] = inParam7;
		params[7] = inParam8;
		params[8] = inParam9;
		return createDocumentMessage(inMsgId, inSeverity, inMsgText, inStageId, params);
	}


	/**
	 * Message text and every parameter pass through StringUtil.truncate with a limit of 255, while
	 * the id, severity and stage id are stored as given. inParams must have at least nine entries
	 * because indexes 0 to 8 are always read. The entity is saved before returning, so callers
	 * receive an object that has already been handed to HibernateApi.save.
	 */
	public static DocumentMessage createDocumentMessage(String inMsgId, String inSeverity, String inMsgText, String inStageId, String[] inParams) {
		DocumentMessage docmsg = new DocumentMessage();
		docmsg.setDocmsgMsgId(inMsgId);
		docmsg.setDocmsgMsgText(StringUtil.truncate(inMsgText, 255));
		docmsg.setDocmsgSeverity(inSeverity);
		docmsg.setDocmsgStageId(inStageId);
		docmsg.setDocmsgParam1(StringUtil.truncate(inParams[0], 255));
		docmsg.setDocmsgParam2(StringUtil.truncate(inParams[1], 255));
		docmsg.setDocmsgParam3(StringUtil.truncate(inParams[2], 255));
		docmsg.setDocmsgParam4(StringUtil.truncate(inParams[3], 255));
		docmsg.setDocmsgParam5(StringUtil.truncate(inParams[4], 255));
		docmsg.setDocmsgParam6(StringUtil.truncate(inParams[5], 255));
		docmsg.setDocmsgParam7(StringUtil.truncate(inParams[6], 255));
		docmsg.setDocmsgParam8(StringUtil.truncate(inParams[7], 255));
		docmsg.setDocmsgParam9(StringUtil.truncate(inParams[8], 255));
		HibernateApi.getInstance().save(docmsg);
		return docmsg;
	}


  /**
   * Create document messages for each of the specified messages
   * @param inTran
   * @param inUserMessages
   */
	public static void createDocumentMessages(TruckTransaction inTran, List<UserMessage> inUserMessages) {
		for (UserMessage userMsg : inUserMessages) {
			// Every message gets the transaction's current stage id, and the transaction link is
			// set only after createDocumentMessage has already saved the entity.
			DocumentMessage msg = createDocumentMessage(userMsg, inTran.getTranStageId());
			msg.setDocmsgTransaction(inTran);
		}
	}

	public static DocumentMessage createDocumentMessage(UserMessage inMsg, String inStageId) {
		String msgKey = null;
		String msgText = null;
		String msgSeverity = null;
		String[] params = new String[9];
		Object[] userParams = null;

		// The translation context comes from the thread's user context, so the stored text is
		// rendered for whichever user is running this call.
		ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
		MessageTranslator messageTranslator = translator.getMessageTranslator();
		msgKey = inMsg.getMessageKey().getKey();
		// The text is translated once here with the raw parameters, while the stored parameters
		// below are each converted separately by translateParameter.
		msgText = messageTranslator.getMessage(inMsg.getMessageKey(), inMsg.getParms());
		msgSeverity = inMsg.getSeverity() == null ? null : inMsg.getSeverity().getName();
		userParams = inMsg.getParms();
		// Each user parameter lands in the slot with the same index, and unused slots stay null.
		// Callers must supply at most nine parameters, since params has only nine slots.
		if (userParams != null) {
			for (int i = 0; i < userParams.length; i++) {
				params[i] = translateParameter(userParams[i], translator);
			}
		}
		return createDocumentMessage(msgKey, msgSeverity, msgText, inStageId, params);
	}

	@Nullable
	private static String translateParameter(Object inParam, ITranslationContext inTranslator) {
		// Metafield-aware numbers and atomized enums are rendered through MessageTranslatorUtils,
		// any other object is stored via toString, and null stays null.
		return (inParam instanceof IMetafieldAwareNumber || inParam instanceof AtomizedEnum) ?
				MessageTranslatorUtils.translateParameter(inTranslator, inParam) : (inParam != null) ? inParam.toString() : null;
	}


  /**
   * Get a list of all the document messages for the specified transaction and stage id.
   * @param inTran
   * @param inStageId
   * @return
   */
	public static List<DocumentMessage> findByTransactionForStageId(TruckTransaction inTran, String inStageId) {
		List<DocumentMessage> docmsgs = new ArrayList<DocumentMessage>();
		// A null transaction yields an empty list without running a query. Otherwise both the
		// stage id and the transaction key must match.
		if (inTran != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("DocumentMessage")
					.addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_STAGE_ID, inStageId))
					.addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_TRANSACTION, inTran.getTranGkey()));
			docmsgs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		}
		return docmsgs;
	}


	public static List<DocumentMessage> findByTransaction(TruckTransaction inTran) {
		List<DocumentMessage> docmsgs = new ArrayList<DocumentMessage>();
		// Works like findByTransactionForStageId but without the stage filter, so messages from
		// every stage of the transaction are returned.
		if (inTran != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("DocumentMessage")
					.addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_TRANSACTION, inTran.getTranGkey()));
			docmsgs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		}
		return docmsgs;
	}


	public String getResourceKey() {
		return getDocmsgMsgId();
	}


	@Override
	public PropertyKey getMessageKey() {
		// The stored message id doubles as the property key, so getMessageKey and getResourceKey
		// expose the same string.
		return PropertyKeyFactory.valueOf(getDocmsgMsgId());
	}


	@Override
	@Nullable
	public MessageLevel getSeverity() {
		// Matching is by exact name against three levels, and a null column or any other stored
		// name yields null. For example, a value written by setSeverity(MessageLevel.WARNING) maps
		// back to MessageLevel.WARNING.
		if (getDocmsgSeverity() == null) {
			return null;
		}
		else if (MessageLevel.INFO.getName().equals(getDocmsgSeverity())) {
			return MessageLevel.INFO;
		}
		else if (MessageLevel.WARNING.getName().equals(getDocmsgSeverity())) {
			return MessageLevel.WARNING;
		}
		else if (MessageLevel.SEVERE.getName().equals(getDocmsgSeverity())) {
			return MessageLevel.SEVERE;
		}
		else {
			return null;
		}
	}


	/**
	 * Set the severity for the message
	 *
	 * @param inSeverity
	 */
	@Override
	public void setSeverity(MessageLevel inSeverity) {
		setDocmsgSeverity(inSeverity.getName());
	}


	/**
	 * Get the ordered list of parameters
	 *
	 * @return Ordered list of parameters
	 */
	@Override
	public Object[] getParms() {
		// A new nine-element array is built on each call, in parameter order, with null for unused
		// slots.
		Object[] parms = new Object[9];
		parms[0] = convertParm(getDocmsgParam1());
		parms[1] = convertParm(getDocmsgParam2());
		parms[2] = convertParm(getDocmsgParam3());
		parms[3] = convertParm(getDocmsgParam4());
		parms[4] = convertParm(getDocmsgParam5());
		parms[5] = convertParm(getDocmsgParam6());
		parms[6] = convertParm(getDocmsgParam7());
		parms[7] = convertParm(getDocmsgParam8());
		parms[8] = convertParm(getDocmsgParam9());
		return parms;
	}

	@Nullable
	private Object convertParm(String inStringParm) {
		final String propertyKeyStartsWith = "[PropertyKey=";
		// A value such as "[PropertyKey=abc]" is unwrapped: the 13-character prefix and the
		// closing bracket are removed, and "abc" becomes a PropertyKey. Anything else, including
		// null, is returned unchanged.
		if (inStringParm != null && inStringParm.startsWith(propertyKeyStartsWith) && inStringParm.endsWith("]")) {
			return PropertyKeyFactory.valueOf(inStringParm.substring(propertyKeyStartsWith.length(), inStringParm.length()-1));
		}
		else {
			return inStringParm;
		}
	}


	/**
	 * Archived document messages are stored as ArchiveDocumentMessage.
	 */
	public Class getArchiveClass() {
		return ArchiveDocumentMessage.class;
	}


	public boolean doArchive() {
		// Archiving depends on a configuration setting read against the current thread's user
		// context, so the answer can differ between user contexts.
		return ArgoConfig.ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE.isOn( ContextHelper.getThreadUserContext());
	}


}
