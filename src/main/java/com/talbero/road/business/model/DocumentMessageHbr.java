/*
 * Holds the persistent columns of a document message: a primary key, message id, translated text,
 * severity name, nine string parameters, creation date and creator, stage id and owning truck
 * transaction. Equality and hashing are based on the primary key. All setters are protected, so
 * only subclasses and classes in this package can change the values.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public abstract class DocumentMessageHbr extends HibernatingEntity implements Serializable {

	@Override
	public Serializable getPrimaryKey() {
		return getDocmsgPk();
	}

	/**
	 * Two instances are equal only when both have the same non-null primary key. An instance whose
	 * key is still null equals nothing but itself.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		Object id = getDocmsgPk();
		if (id == null) {
			return false;
		}
		if (!(other instanceof DocumentMessageHbr)) {
			return false;
		}
		DocumentMessageHbr that = (DocumentMessageHbr)other;
		return id.equals(that.getDocmsgPk());
	}

	/**
	 * Before a key is assigned the identity hash is used, and afterwards the key's hash, so the
	 * hash code changes once the key is set. An object put in a hash-based collection before that
	 * point should not be looked up there afterwards.
	 */
	public int hashCode() {
		Object id = getDocmsgPk();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * pk
	 */
	private Long	 docmsgPk;
	/**
	 * Null until the key is assigned, which is the value that equals and hashCode test.
	 */
	public Long getDocmsgPk() {
		return this.docmsgPk;
	}


	protected void setDocmsgPk(Long docmsgPk) {
		this.docmsgPk = docmsgPk;
	}


	/**
	 * message id (as a "property key")
	 */
	private String	 docmsgMsgId;
	public String getDocmsgMsgId() {
		return this.docmsgMsgId;
	}


	protected void setDocmsgMsgId(String docmsgMsgId) {
		this.docmsgMsgId = docmsgMsgId;
	}


	/**
	 * message text (when displayed, parameters already substituted)
	 */
	private String	 docmsgMsgText;
	/**
	 * DocumentMessage.createDocumentMessage passes the text through StringUtil.truncate with a
	 * limit of 255 before setting it here.
	 */
	public String getDocmsgMsgText() {
		return this.docmsgMsgText;
	}


	protected void setDocmsgMsgText(String docmsgMsgText) {
		this.docmsgMsgText = docmsgMsgText;
	}


	/**
	 * see MessageLevel
	 */
	private String	 docmsgSeverity;
	/**
	 * Stores MessageLevel.getName() of the level. DocumentMessage.getSeverity converts it back and
	 * returns null for names it does not recognise.
	 */
	public String getDocmsgSeverity() {
		return this.docmsgSeverity;
	}


	protected void setDocmsgSeverity(String docmsgSeverity) {
		this.docmsgSeverity = docmsgSeverity;
	}


	/**
	 * parameter 1 (which have already been translated if they can be)
	 */
	private String	 docmsgParam1;
	/**
	 * DocumentMessage.getParms rebuilds the nine slots from these getters in order, unwrapping
	 * "[PropertyKey=...]" strings into PropertyKey values.
	 */
	public String getDocmsgParam1() {
		return this.docmsgParam1;
	}


	protected void setDocmsgParam1(String docmsgParam1) {
		this.docmsgParam1 = docmsgParam1;
	}


	// The remaining parameter values' format is defined as for parameter 1.

	private String	 docmsgParam2;
	public String getDocmsgParam2() {
		return this.docmsgParam2;
	}


	protected void setDocmsgParam2(String docmsgParam2) {
		this.docmsgParam2 = docmsgParam2;
	}


	private String	 docmsgParam3;
	public String getDocmsgParam3() {
		return this.docmsgParam3;
	}


	protected void setDocmsgParam3(String docmsgParam3) {
		this.docmsgParam3 = docmsgParam3;
	}


	private String	 docmsgParam4;
	public String getDocmsgParam4() {
		return this.docmsgParam4;
	}


	protected void setDocmsgParam4(String docmsgParam4) {
		this.docmsgParam4 = docmsgParam4;
	}


	private String	 docmsgParam5;
	public String getDocmsgParam5() {
		return this.docmsgParam5;
	}


	protected void setDocmsgParam5(String docmsgParam5) {
		this.docmsgParam5 = docmsgParam5;
	}


	private String	 docmsgParam6;
	public String getDocmsgParam6() {
		return this.docmsgParam6;
	}


	protected void setDocmsgParam6(String docmsgParam6) {
		this.docmsgParam6 = docmsgParam6;
	}


	private String	 docmsgParam7;
	public String getDocmsgParam7() {
		return this.docmsgParam7;
	}


	protected void setDocmsgParam7(String docmsgParam7) {
		this.docmsgParam7 = docmsgParam7;
	}


	private String	 docmsgParam8;
	public String getDocmsgParam8() {
		return this.docmsgParam8;
	}


	protected void setDocmsgParam8(String docmsgParam8) {
		this.docmsgParam8 = docmsgParam8;
	}


	private String	 docmsgParam9;
	public String getDocmsgParam9() {
		return this.docmsgParam9;
	}


	protected void setDocmsgParam9(String docmsgParam9) {
		this.docmsgParam9 = docmsgParam9;
	}


	private Date	 docmsgCreated;
	public Date getDocmsgCreated() {
		return this.docmsgCreated;
	}


	protected void setDocmsgCreated(Date docmsgCreated) {
		this.docmsgCreated = docmsgCreated;
	}


	private String	 docmsgCreator;
	public String getDocmsgCreator() {
		return this.docmsgCreator;
	}


	protected void setDocmsgCreator(String docmsgCreator) {
		this.docmsgCreator = docmsgCreator;
	}


	/**
	 * see GateConfigStage
	 */
	private String	 docmsgStageId;
	/**
	 * Used together with the transaction key as the filter in
	 * DocumentMessage.findByTransactionForStageId.
	 */
	public String getDocmsgStageId() {
		return this.docmsgStageId;
	}


	protected void setDocmsgStageId(String docmsgStageId) {
		this.docmsgStageId = docmsgStageId;
	}


	private TruckTransaction	 docmsgTransaction;
	/**
	 * Set by DocumentMessage.createDocumentMessages after the message is saved. The finders match
	 * this link against the transaction's gkey.
	 */
	public TruckTransaction getDocmsgTransaction() {
		return this.docmsgTransaction;
	}


	protected void setDocmsgTransaction(TruckTransaction docmsgTransaction) {
		this.docmsgTransaction = docmsgTransaction;
	}


}
