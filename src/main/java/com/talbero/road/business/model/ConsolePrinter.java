/*
 * Creates console-to-printer assignments for a document type: the constructor starts each instance
 * ACTIVE, the lifecycle accessors forward to the inherited state field, and the static factory
 * sets console, document type and printer, then saves through HibernateApi.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

/**
 *
 * Assigns a printer to a console for a document type.
 *
 */
public class ConsolePrinter extends ConsolePrinterHbr {


    public ConsolePrinter() {
        setConsoleprtrLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * Gives callers a generic lifecycle name, but the value is still held only in
     * consoleprtrLifeCycleState.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setConsoleprtrLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getConsoleprtrLifeCycleState();
    }

    public static ConsolePrinter createConsolePrinter(Console inConsoleprtrConsole, DocumentType inConsoleprtrDocType, Printer inConsoleprtrPrinter) {
        ConsolePrinter consolePrinter = new ConsolePrinter();
        consolePrinter.setConsoleprtrConsole(inConsoleprtrConsole);
        consolePrinter.setConsoleprtrDocType(inConsoleprtrDocType);
        consolePrinter.setConsoleprtrPrinter(inConsoleprtrPrinter);
        // The save comes after all three references are set, so the saved entity already carries
        // them.
        HibernateApi.getInstance().save(consolePrinter);
        return consolePrinter;
    }
}
