/*
 * Adds a driver, a queue name and two sets of assignments to HardwareDevice. Printer reads the
 * driver and the sets to supply a default driver and to refuse deletion.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.framework.business.atoms.PrinterDriverEnum;

import java.io.Serializable;
import java.util.Set;

public abstract class PrinterHbr extends HardwareDevice implements Serializable {

	// ------------------------------------------
	// Getters and setters
	protected PrinterDriverEnum getPrtrDriver() {
		// May be null; Printer.getPrinterDriver then falls back to POSTSCRIPT, which is why
		// outside code should call that method instead.
		return prtrDriver;
	}

	public void setPrtrDriver(PrinterDriverEnum inPrinterDriverEnum) {
		prtrDriver = inPrinterDriverEnum;
	}

	public String getPrtrQueueName() {
		return this.prtrQueueName;
	}

	protected void setPrtrQueueName(String prtrQueueName) {
		this.prtrQueueName = prtrQueueName;
	}

	public Set getPrtrConsolePrinters() {
		return this.prtrConsolePrinters;
	}

	protected void setPrtrConsolePrinters(Set roadconsoleprinters) {
		this.prtrConsolePrinters = roadconsoleprinters;
	}

	public Set getPrtrGateLanePrinters() {
		return this.prtrGateLanePrinters;
	}
	
	protected void setPrtrGateLanePrinters(Set prtrGateLanePrinters) {
		this.prtrGateLanePrinters = prtrGateLanePrinters;
	}

	
	// ------------------------------------------
	// Fields
	private PrinterDriverEnum prtrDriver;
	private String prtrQueueName;
	/**
	 * Printer.validateDeletion calls isEmpty on this set and the next one without a null check and
	 * refuses deletion when either is non-empty.
	 */
	private Set prtrConsolePrinters;
	private Set prtrGateLanePrinters;

}
