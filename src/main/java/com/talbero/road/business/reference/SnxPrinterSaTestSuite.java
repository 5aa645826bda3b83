/*
 * A JUnit 3 test that round-trips a printer through SNX. It deletes printer HW_ID_1 in its own
 * transaction at yard 1111, imports snxTestPrinter01.xml, and then opens a Hibernate session at
 * the same yard. There it reloads the printer, exports and logs it, and asserts its location and
 * host address.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.LogUtils;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxPrinterSaTestSuite extends BaseArgoTestCase {
	/**
	 * Constructor for the SnxPrinterSaTestSuite class.
	 * 
	 * @param inS
	 */
	public SnxPrinterSaTestSuite(String inS) {
		super(inS);
	}

	public SnxPrinterSaTestSuite() {
		super("PrinterSaTestSuite");
	}

	public static Test suite() {
		return new TestSuite(SnxPrinterSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Framework logging is set to WARN for each test and to ERROR after it.
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

	public void testSnxPrinterImport() {

		final String prtrId = "HW_ID_1";

		// Clean up the last run
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// The cleanup runs in a separate transaction so the import starts with no printer
				// left over from an earlier run.
				Printer prtr = (Printer) HardwareDevice.findHardwareDeviceById(prtrId);
				ArgoUtils.carefulDelete(prtr);
			}
		});

		importSnxFromFile("snxTestPrinter01.xml", getTestUserContextAtYrd1111());

		startHibernateAtYard1111();

		// This literal repeats prtrId, so both must change together.
		Printer prtr = (Printer) HardwareDevice.findHardwareDeviceById("HW_ID_1");
		snxPrinterExport(prtr);
		verifyPrinterValues(prtr);
		endHibernate();
	}

	private void verifyPrinterValues(Printer inPrtr) {
		// These expected values must match the printer attributes in snxTestPrinter01.xml.
		assertEquals("wrong value for Hardware Location", "HW_LOC_1", inPrtr.getHwLocation());
		assertEquals("wrong value for Printer IP Address Port", "IPADD1", inPrtr.getHwHostAddress());
	}

	private void snxPrinterExport(Printer inPrtr) {
		// The export is looked up by the printer's gkey. Its XML is only logged, never asserted.
		Element e = exportEntityViaSnx("Printer", new Serializable[]{inPrtr.getHwGkey()});
		LOGGER.info(XmlUtil.toString(e, true));
	}

	private static final Logger LOGGER = Logger.getLogger(SnxPrinterSaTestSuite.class.getName());

}
