package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.CreditCardReader;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.ConsolePrinter;
import com.talbero.road.business.model.GateConsole;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a workstation terminal that is used by the gate operator.
 */
public class Console extends ConsoleHbr {

	// ---------------------------------------------
	// Static methods to retrieve instances of Console

	/**
	 * Loads the instance by the key value.
	 *
	 * @param inConsoleGkey Console key
	 * @return Console instance, or {@code null} if there is no matching row.
	 */
	public static Console loadByPrimaryKey(Serializable inConsoleGkey) {
		// Goes through a query, so a missing key gives null instead of an exception.
		DomainQuery dq = QueryUtils.createDomainQuery("Console")
				.addDqPredicate(PredicateFactory.eq(ArgoField.HW_GKEY, inConsoleGkey));
		return (Console) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Lists the active consoles.
	 * 
	 * @return list of Console
	 */
	public static List getAllConsoles() {
		DomainQuery dq = QueryUtils.createDomainQuery("Console")
				.addDqPredicate(PredicateFactory.eq(ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Basically the factory method. Looks for the Console by id. If found
	 * return this instance, otherwise create a new one.
	 *
	 * @param inConsoleId  Console id for which search for Console here.
	 * @return Console
	 */
	public static Console findOrCreateConsole(String inConsoleId) {

		Console cnsle = findConsole(inConsoleId);

		if (cnsle == null) {
			cnsle = createConsole(inConsoleId);
		}

		return cnsle;
	}

	/**
	 * Finds the Console for the passed in ID if it exists in the Complex.
	 *
	 * @param inConsoleId Console id for which search for Console here.
	 * @return Console If found, else null.
	 */
	public static Console findConsole(String inConsoleId) {

		// No life-cycle filter, so obsolete consoles are found too, unlike getAllConsoles.
		DomainQuery dq = QueryUtils.createDomainQuery("Console")
				.addDqPredicate(PredicateFactory.eq(ArgoField.HW_ID, inConsoleId));
		return (Console) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Validate if the input params are pointing to a valid Console Id.
	 *
	 * @param inWorkstationId the Console identifier to validate. Sometimes called "machine id".
	 * @return true if a Console with this identifier exists
	 */
	public static boolean isValid(String inWorkstationId) {
		// look for specific Console IDs
		if (findConsole(inWorkstationId) != null) {
			return true;
		} else { // no match
			return false;
		}
	}

	/**
	 * Looks for the Console by a valid id. If not found, return null.
	 *
	 * @param inExternalConsoleId  Console id for which search for Console here, based on the external console number.
	 * @return Console
	 */
	@Nullable
	public static Console findConsoleByExternalId(String inExternalConsoleId) {
		// If several consoles share the external id, the first row returned wins; the query sets
		// no order.
		DomainQuery dq = QueryUtils.createDomainQuery("Console").addDqPredicate(
				PredicateFactory.eq(ArgoField.HWCONSOLE_ID_EXTERNAL, inExternalConsoleId));
		List consoleList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		return (Console) (consoleList.isEmpty() ? null : consoleList.get(0));
	}


	/**
	 * Looks for the Consoles that have the given gate lane selected.
	 *
	 * @param inGateLane  the gate lane for which to search for Consoles.
	 * @return list of Console
	 */
	@Nullable
	public static List findConsoleByLaneId(Lane inGateLane) {
		// inGateLane must not be null; its gkey is read to build the predicate.
		DomainQuery dq = QueryUtils.createDomainQuery("Console").addDqPredicate(
				PredicateFactory.eq(RoadField.HW_LANE_SELECTED, inGateLane.getLaneGkey()));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


	/**
	 * This method creates a new Console instance with the given params.
	 *
	 * @param inConsoleId  Console id for which search for Console here.
	 * @return Console
	 */
	public static Console createConsole(String inConsoleId) {

		Console cnsle = new Console();	

		cnsle.setHwId(inConsoleId);
		// The complex comes from the thread context. With no complex, validateChanges rejects the
		// console.
		cnsle.setHwComplex(ContextHelper.getThreadComplex());
		HibernateApi.getInstance().save(cnsle);
		return cnsle;
	}

	/**
	 * Picks for the workstation, the printer that handles this document type.
	 *
	 * @param inDocType Specifies the document type for which we would like to pick a printer.
	 * @return the printer set up for this document type, or null if there is none.
	 */
	public Printer pickPrinter(DocumentType inDocType) {
		Printer printer = null;
		ConsolePrinter consolePrinter;
		if (this.getHwPrinters() != null) {
			// Entries are ConsolePrinter rows. The first whose document type equals inDocType
			// wins, in the set's iteration order.
			for (Iterator it = this.getHwPrinters().iterator(); it.hasNext(); ) {
				consolePrinter = (ConsolePrinter) it.next();
				// equals is called on inDocType, so it must not be null; the printer for a null
				// document type comes from pickDefaultPrinter.
				if (inDocType.equals(consolePrinter.getConsoleprtrDocType())) {
					printer = consolePrinter.getConsoleprtrPrinter();
					break;
				}

			}
		}
		return printer;
	}

	/**
	 * Picks the one and only credit card reader associated with this workstation (if it exists).
	 * @return the first credit card reader of this workstation, or null if there is none.
	 */
	public CreditCardReader pickCreditCardReader() {
		CreditCardReader creditCardReader = null;
		if (this.getHwCardReaders() != null) {
			// Takes whichever reader the set iterates first and stops.
			for (Iterator it = this.getHwCardReaders().iterator(); it.hasNext(); ) {
				creditCardReader = (CreditCardReader) it.next();
				break;
			}
		}
		return creditCardReader;
	}

	/**
	 * Picks the printer that handles any unspecified document type. If the Console has a printer set up with
	 * null document type, then this one will be picked.
	 *
	 * @return the default printer, or null if there is none.
	 */
	public Printer pickDefaultPrinter() {
		Printer printer = null;
		if (this.getHwPrinters() != null) {
			// No break: if several entries have a null document type, the last one iterated is
			// returned.
			for (Iterator it = this.getHwPrinters().iterator(); it.hasNext(); ) {
				ConsolePrinter consolePrinter = (ConsolePrinter) it.next();
				if (consolePrinter.getConsoleprtrDocType() == null) {
					printer = consolePrinter.getConsoleprtrPrinter();
				}
			}
		}
		return printer;
	}

	public CreditCardReader pickDefaultCreditCardReader() {
		return this.pickCreditCardReader();
	}

	public void updateHwconsoleMacAddress(String inHwconsoleMacAddress) {
		setHwconsoleMacAddress(inHwconsoleMacAddress);
	}

	public void updateHwconsoleIdExternal(String inHwconsoleIdExternal) {
		setHwconsoleIdExternal(inHwconsoleIdExternal);
	}

	public void updateHwLaneSelected(Lane inLane) {
		setHwLaneSelected(inLane);
	}

	// -----------------------------------------------------
	// Methods for PortalCrudSupport

	    /**
     * @return The key used for finding this object in the ConsolePrinter table, which is the gkey.
     */
    public Object getConsolePrinterTableKey() {
        return getHwGkey();
    }

    public Object getWorkstationCardReaderTableKey() {
        return getHwGkey();
    }

	/**
	 * Deletion is blocked while printers, card readers or gate links remain.
	 */
	public BizViolation validateDeletion() {
		BizViolation bv = super.validateDeletion();
		Set hwprinters = getHwPrinters();
		Set hwcardReaders = getHwCardReaders();		
		Set gateconsoles = getHwconsoleGateConsoles();
		int count=0;		
		
		// Each of these two checks replaces bv, so only the most recent of these violations is
		// kept.
		if (!hwprinters.isEmpty()) {
						
			bv = BizViolation.createFieldViolation(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_CONSOLE_WITH_PRINTERS, null, null);			
		}
		
		if (!hwcardReaders.isEmpty()) {						
			bv = BizViolation.createFieldViolation(ArgoPropertyKeys.ERRKEY__TRYING_TO_DELETE_CONSOLE_WITH_CREDIT_CARD_READERS, null, null);
		}
								
		if (!gateconsoles.isEmpty()) {			
			// Sized for all gate consoles, but only those with a gate add an id. For example, 3
			// gate consoles with one lacking a gate give [gateA, gateB, null].
			Object[] params = new Object[gateconsoles.size()];
			for (Iterator itr = gateconsoles.iterator(); itr.hasNext();) {			
				GateConsole gc = (GateConsole)itr.next();	
				if (gc.getGateconsoleGate() != null) {					
					params[count] = gc.getGateconsoleGate().getGateId();
					count++;
				}										
			}					
			// This violation is chained onto the current bv, so an earlier printer or card-reader
			// violation is kept.
			bv = BizViolation.createFieldViolation(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_CONSOLE_LINKED_TO_GATES, bv, null, params);
		}

		return bv;
	}

	public BizViolation validateChanges(FieldChanges inChanges){
		BizViolation bv = super.validateChanges(inChanges);

		// Checked on every change, not only creation, so any edit made without a complex context
		// fails.
		if(ContextHelper.getThreadComplex()==null){
			bv = BizViolation.createFieldViolation(RoadPropertyKeys.GATE__LOGIN_AT_COMPLEX_LEVEL_TO_CREATE_CONSOLE, bv, null, null);
		}

		return bv;
	}
}
