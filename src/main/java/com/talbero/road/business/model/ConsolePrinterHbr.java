package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.io.Serializable;
import java.util.Date;

/**
 * Base for assigning a printer to a console and document type. Identity rests on the surrogate key
 * alone, so the three references never affect equality.
 */
public abstract class ConsolePrinterHbr extends HibernatingEntity implements Serializable {
    @Override
    public Serializable getPrimaryKey() {
        // Null until the row is inserted, because the surrogate key serves as the primary key.
        return getConsoleprtrPk();
    }

    @Override
    public boolean equals(final Object other) {
        // The same reference is equal even before any key exists.
        if (this == other) {
            return true;
        }
        final Object id = this.getConsoleprtrPk();

        // An unsaved instance equals only itself, never another unsaved mapping with the same
        // references.
        if (id == null) {
            return false;
        }
        // instanceof accepts subclasses such as ConsolePrinter and rejects a null argument.
        if (!(other instanceof ConsolePrinterHbr)) {
            return false;
        }
        final ConsolePrinterHbr that = (ConsolePrinterHbr) other;
        return id.equals(that.getConsoleprtrPk());
    }

    @Override
    public int hashCode() {
        final Object id = this.getConsoleprtrPk();
        // The hash switches from identity to the key's hash once the key is set. Do not keep
        // unsaved instances in hash-based collections across the point where the key is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Contains the value of this table's surrogate key.
     * A <code>null</code> value indicates that this is an insert.
     */
    private Long consoleprtrPk;

    /**
     * When the entity record was created.
     */
    private Date consoleprtrCreated;

    /**
     * User who created the entity record.
     */
    private String consoleprtrCreator;

    /**
     * When the entity record was last changed.
     */
    private Date consoleprtrChanged;

    /**
     * User who changed the entity record.
     */
    private String consoleprtrChanger;

    /**
     * Life Cycle State.
     */
    private LifeCycleStateEnum consoleprtrLifeCycleState;

    /**
     * consoleprtr_printer document printer.
     */
    private Printer consoleprtrPrinter;

    /**
     * consoleprtr_console ROAD terminal.
     */
    private Console consoleprtrConsole;

    /**
     * consoleprtr_doc_type document type.
     */
    private DocumentType consoleprtrDocType;

    /**
     * The method returns the value of the <code>consoleprtrPk</code> field.
     * Contains the value of this table's surrogate key.
     * A <code>null</code> value indicates that this is an insert.
     *
     * @return java.lang.Long
     */
    public Long getConsoleprtrPk() {
        return this.consoleprtrPk;
    }

    /**
     * The method sets the value of the <code>consoleprtrPk</code> field.
     *
     * @param consoleprtrPk - Long to be replaced with the new value.
     */
    protected void setConsoleprtrPk(final Long consoleprtrPk) {
        // The key setter is protected, so only subclasses and classes in this package can assign
        // it. Assigning it changes equals and hashCode for this instance.
        this.consoleprtrPk = consoleprtrPk;
    }


    /**
     * The method returns the value of the <code>consoleprtrCreated</code> field.
     * When the entity record was created.
     *
     * @return java.util.Date
     */
    public Date getConsoleprtrCreated() {
        return this.consoleprtrCreated;
    }

    /**
     * The method sets the value of the <code>consoleprtrCreated</code> field.
     *
     * @param consoleprtrCreated - Date to be replaced with the new value.
     */
    protected void setConsoleprtrCreated(final Date consoleprtrCreated) {
        // The audit stamps and users have protected setters and are not filled anywhere in this
        // class.
        this.consoleprtrCreated = consoleprtrCreated;
    }


    /**
     * The method returns the value of the <code>consoleprtrCreator</code> field.
     * User who created the entity record.
     *
     * @return java.lang.String
     */
    public String getConsoleprtrCreator() {
        return this.consoleprtrCreator;
    }

    /**
     * The method sets the value of the <code>consoleprtrCreator</code> field.
     *
     * @param consoleprtrCreator - String to be replaced with the new value.
     */
    protected void setConsoleprtrCreator(final String consoleprtrCreator) {
        this.consoleprtrCreator = consoleprtrCreator;
    }


    /**
     * The method returns the value of the <code>consoleprtrChanged</code> field.
     * When the entity record was last changed.
     *
     * @return java.util.Date
     */
    public Date getConsoleprtrChanged() {
        return this.consoleprtrChanged;
    }

    /**
     * The method sets the value of the <code>consoleprtrChanged</code> field.
     *
     * @param consoleprtrChanged - Date to be replaced with the new value.
     */
    protected void setConsoleprtrChanged(final Date consoleprtrChanged) {
        this.consoleprtrChanged = consoleprtrChanged;
    }


    /**
     * The method returns the value of the <code>consoleprtrChanger</code> field.
     * User who changed the entity record.
     *
     * @return java.lang.String
     */
    public String getConsoleprtrChanger() {
        return this.consoleprtrChanger;
    }

    /**
     * The method sets the value of the <code>consoleprtrChanger</code> field.
     *
     * @param consoleprtrChanger - String to be replaced with the new value.
     */
    protected void setConsoleprtrChanger(final String consoleprtrChanger) {
        this.consoleprtrChanger = consoleprtrChanger;
    }


    /**
     * The method returns the value of the <code>consoleprtrLifeCycleState</code> field.
     * Life Cycle State.
     *
     * @return com.talbero.framework.business.atoms.LifeCycleStateEnum
     */
    public LifeCycleStateEnum getConsoleprtrLifeCycleState() {
        return this.consoleprtrLifeCycleState;
    }

    /**
     * The method sets the value of the <code>consoleprtrLifeCycleState</code> field.
     *
     * @param consoleprtrLifeCycleState - LifeCycleStateEnum to be replaced with the new value.
     */
    public void setConsoleprtrLifeCycleState(final LifeCycleStateEnum consoleprtrLifeCycleState) {
        // The life cycle setter is the only public setter here. Outside callers can change the
        // state but not the references, key or audit fields.
        this.consoleprtrLifeCycleState = consoleprtrLifeCycleState;
    }


    /**
     * The method returns the value of the <code>consoleprtrPrinter</code> field.
     * consoleprtr_printer document printer.
     *
     * @return com.talbero.road.business.reference.Printer
     */
    public Printer getConsoleprtrPrinter() {
        return this.consoleprtrPrinter;
    }

    /**
     * The method sets the value of the <code>consoleprtrPrinter</code> field.
     *
     * @param consoleprtrPrinter - Printer to be replaced with the new value.
     */
    protected void setConsoleprtrPrinter(final Printer consoleprtrPrinter) {
        // The relation setters are protected. From other packages the references can only be set
        // through a subclass, as the ConsolePrinter factory does.
        this.consoleprtrPrinter = consoleprtrPrinter;
    }


    /**
     * The method returns the value of the <code>consoleprtrConsole</code> field.
     * consoleprtr_console ROAD terminal.
     *
     * @return com.talbero.road.business.reference.Console
     */
    public Console getConsoleprtrConsole() {
        return this.consoleprtrConsole;
    }

    /**
     * The method sets the value of the <code>consoleprtrConsole</code> field.
     *
     * @param consoleprtrConsole - Console to be replaced with the new value.
     */
    protected void setConsoleprtrConsole(final Console consoleprtrConsole) {
        this.consoleprtrConsole = consoleprtrConsole;
    }


    /**
     * The method returns the value of the <code>consoleprtrDocType</code> field.
     * consoleprtr_doc_type document type.
     *
     * @return com.talbero.argo.business.model.DocumentType
     */
    public DocumentType getConsoleprtrDocType() {
        return this.consoleprtrDocType;
    }

    /**
     * The method sets the value of the <code>consoleprtrDocType</code> field.
     *
     * @param consoleprtrDocType - DocumentType to be replaced with the new value.
     */
    protected void setConsoleprtrDocType(final DocumentType consoleprtrDocType) {
        this.consoleprtrDocType = consoleprtrDocType;
    }
}
