package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.util.Set;

/**
 * This entity represents a physical print engine, as defined by a driver.
 */
public class Printer extends PrinterHbr {

	/**
	 * Get a Printer by primary key. Returns null if there is no matching printer.
	 * @param inPrinterGkey Primary key.
	 * @return Printer with the matching primary key, or null.
	 */
	public static Printer loadPrinterByPrimaryKey(Serializable inPrinterGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("Printer")
				.addDqPredicate(PredicateFactory.eq(ArgoField.HW_GKEY, inPrinterGkey));
		return (Printer) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}
	
	/**
	 * Basically the factory method.  Get the printer by id from HardwareDevice.
	 * If it's not a Printer, throw an exception.
	 * If it's not found, create a new printer.
	 * @param inPrinterId Printer id for which search for Printer.
	 * @return Printer
	 * @throws BizViolation if a HardwareDevice exists with that id and it's not a Printer
	 */
	public static Printer findOrCreatePrinter(String inPrinterId) throws BizViolation {
		Printer prtr;
		HardwareDevice hw;

		hw = HardwareDevice.findHardwareDeviceById(inPrinterId);
		// Tested first because instanceof is false for null, so the null case falls through to
		// create.
		if (hw instanceof Printer) {
			prtr = (Printer) hw;
		} else if (hw == null) {
			prtr = createPrinter(inPrinterId);
		} else {
			// An id already used by a different device kind is refused instead of creating a
			// second device with that id.
			throw BizViolation.create(RoadPropertyKeys.GATE__HW_ID_NON_PRINTER_EXISTS, null);
		}

		return prtr;
	}

	/**
	 * Creates a new Printer instance with the given id and current Complex.
	 * @param inPrinterId Printer id for which to create the Printer.
	 * @return Printer
	 */
	public static Printer createPrinter(String inPrinterId) {
		Printer prtr = new Printer();

		prtr.setHwId(inPrinterId);
		// The complex comes from the thread context at creation.
		prtr.setHwComplex(ContextHelper.getThreadComplex());

		HibernateApi.getInstance().save(prtr);
		return prtr;
	}

	public BizViolation validateDeletion() {
		BizViolation bv = super.validateDeletion();
		Set consoleprinters = getPrtrConsolePrinters();		
		Set gatelaneprinters = getPrtrGateLanePrinters();		
		
		// Either kind of reference blocks deletion. The violation is chained in front of any
		// violation from the superclass.
		if (!consoleprinters.isEmpty() || !gatelaneprinters.isEmpty()) {						
			BizViolation fieldv = BizViolation.createFieldViolation(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_PRINTER_WITH_CHILDREN, null, null);
			if (fieldv != null) {
				bv = fieldv.appendToChain(bv);
			}		
		}
		
		return bv;
	}

	public PrinterDriverEnum getPrinterDriver() {
		// A printer with no driver set reports POSTSCRIPT, so callers never get null here.
		return this.getPrtrDriver() != null ? this.getPrtrDriver() : getDefaultPrinterDriver();
	}
	public static PrinterDriverEnum getDefaultPrinterDriver() {
		return PrinterDriverEnum.POSTSCRIPT;
	}
}
