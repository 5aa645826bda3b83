package com.talbero.road.portal.configuration;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.presentation.RoadDelegate;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.ElementNameAndAttributeQualifier;
import org.jdom.Document;
import org.jdom.Element;

/**
 * GateImportExportTest
 *
 * This testcase tests the import/export functionality for GateConfiguration.
 *
 */
public class GateConfigImportExportSaTestSuite extends BaseArgoTestCase implements GateConfigurationConstants,
                                                                                   GateConfigurationTemplateConstants {

    private static final Logger LOGGER = Logger.getLogger(GateConfigImportExportSaTestSuite.class);
    protected UserContext _user = getTestUserContextAtYrd1111();
    private static final String GATE_CONFIG_ID = "IMPEXPCFG";
    private static final String GATE_CONFIG_FILE = "ImportExportTestCfg.xml";
    private static String GATE_CONFIG_DIR;

    /**
     * @param name
     */
    public GateConfigImportExportSaTestSuite(String name) {
        super(name);
        // This static field is reassigned by every constructor call, once per test instance. All
        // export files written below go into this results folder.
        GATE_CONFIG_DIR = TestFileUtils.getTestResultsFolder("apex");
    }

   /**
     * This will test
     * 1. Importing a given gate configuration
     * 1b Confirm its installed
     * 2. Exporting that same configuration from the db
     * 3. Compare the two XML's, with what differences we expect
     * 4. Reload
     * 5. Export and compare
     *
     * @throws Exception
     */

    public void testExportImportGateConfig() throws Exception {

        // CarinaPersistenceCallback to remove any existing test GateConfiguration before importing
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // Deleting any leftover IMPEXPCFG first, in its own transaction, is what lets the
            // assertNull below hold when the tests are rerun.
            protected void doInTransaction() {
                GateConfiguration cfg = GateConfiguration.findGateConfigurationById(GATE_CONFIG_ID);
                if (cfg != null) {
                    GateConfiguration.deleteGateConfiguration(new Serializable[]{cfg.getGateConfigGkey()});
                }
            }
        });

        //Start hibernate
        startHibernateAtYard1111();


        //Confirm that no configuration with the test id exists
        GateConfiguration config = GateConfiguration.findGateConfigurationById(GATE_CONFIG_ID);
        assertNull(config);

        //1. Import a test config file and confirm it is created
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        config = rtm.createOrUpdateGateConfiguration(GATE_CONFIG_FILE);
        assertNotNull(config);
        // Only the gkey is kept past endHibernate. The export and later imports go through
        // RoadDelegate by gkey, outside this session.
        Long configGkey = config.getGateConfigGkey();

        //End hibernate
        endHibernate();

        //2. Export the configuration from the db
        String exportedConfig = exportGateConfiguration(configGkey);

        //Parse the XMLS to Dom Obj
        assertNotNull(exportedConfig);
        // The control document is the source file itself, not anything read back from the
        // database.
        Document controlDoc = XmlUtil.parse(RoadBizUtil.convertXMLFileToString(GATE_CONFIG_FILE));
        Document testDoc = XmlUtil.parse(exportedConfig);
        //Get the Document
        Element ctrlRootElement = controlDoc.getRootElement(); //getRootElement from the created config file
        Element testRootElement = testDoc.getRootElement(); //getRootElement from the exported info

        //Compare the XML docs
        assertNotNull(ctrlRootElement);
        assertNotNull(testRootElement);
        // Write the export file
        XmlUtil.writeXmlToFile(testRootElement, GATE_CONFIG_DIR + File.separator + "testExportImportGateConfig");

        //3. Compare the gateStages, gateStageSubTypes and gateStageTruckVisit portions of the xml,
        // ignoring sequence differences

        assertGateStages(ctrlRootElement, testRootElement, Boolean.TRUE);
        assertGateStageSubTypes(ctrlRootElement, testRootElement, Boolean.TRUE);
        assertGateStageTruckVisit(ctrlRootElement, testRootElement, Boolean.TRUE);

        // 4. Reload and export again to get the same results.
        importGateConfiguration(exportedConfig);
        // The export is re-imported and exported again. The result is compared with the original
        // file, not the first export, so drift over two round trips is caught.
        String reExportedConfig = exportGateConfiguration(configGkey);

        //5. Repeat of #3
        assertNotNull(reExportedConfig);
        Document reExportedDoc = XmlUtil.parse(reExportedConfig);
        assertNotNull(reExportedDoc);
        Element reExportedRootElement = reExportedDoc.getRootElement(); //getRootElement from the re-exported info

        assertGateStages(ctrlRootElement, reExportedRootElement, Boolean.TRUE);
        assertGateStageSubTypes(ctrlRootElement, reExportedRootElement, Boolean.TRUE);
        assertGateStageTruckVisit(ctrlRootElement, reExportedRootElement, Boolean.TRUE);
    }

    /**
    * This will test
    * 1. Importing two different gate configuration
    * 2. Exporting those configuration from the db
    * 3. Compare the two XML's, What you expect is different items in both the xmls
    *
    * @throws Exception
    */

   public void testTwoDifferentGateConfigs() throws Exception {

       //Start hibernate
       startHibernateAtYard1111();

       //Get the test configuration
       //1. Import a test config file
       RoadTestDataManager rtm = RoadTestDataManager.getInstance();
       // These two different files are imported without any prior delete. Rerunning relies on
       // createOrUpdate updating the existing configurations.
       GateConfiguration config1 = rtm.createOrUpdateGateConfiguration(GATE_CONFIG_FILE);
       GateConfiguration config2 = rtm.createOrUpdateGateConfiguration("LpcMainGateConfiguration.xml");
       assertNotNull(config2);
       assertNotNull(config1);
       Long configGkey1 = config1.getGateConfigGkey();
       Long configGkey2 = config2.getGateConfigGkey();
       //exit Hibernate
       endHibernate();
       //2. Export both configurations from the db
       String exportedConfig1 = exportGateConfiguration(configGkey1);
       String exportedConfig2 = exportGateConfiguration(configGkey2);
       //Parse the XMLS to Dom Obj
       assertNotNull(exportedConfig1);
       assertNotNull(exportedConfig2);

       Document configDoc1 = XmlUtil.parse(exportedConfig1);
       Document configDoc2 = XmlUtil.parse(exportedConfig2);

       //Get the Document
       Element rootElement1 = configDoc1.getRootElement(); //getRootElement from the first exported config
       Element rootElement2 = configDoc2.getRootElement(); //getRootElement from the second exported config
       //Compare the XML docs
       assertNotNull(rootElement1);
       // FALSE makes each helper fail if the two sections are similar, so all three sections must
       // differ between the two files.
       assertNotNull(rootElement2);
       //Now we ignore difference in sequence
       assertGateStages(rootElement1, rootElement2, Boolean.FALSE);
       assertGateStageSubTypes(rootElement1, rootElement2, Boolean.FALSE);
       assertGateStageTruckVisit(rootElement1, rootElement2, Boolean.FALSE);
   }


    /**
     * Only the presence of the three keys is checked. Their order, count and any further messages
     * are not.
     */
    public void testImportGateCfgInvalidBizTaskId() {
        String gateConfigFileName = "TestDuplicateTasks.xml";
        String configFile = loadFileAsStringFromClasspath(gateConfigFileName);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, configFile);
        BizResponse bizResponse = RoadDelegate.importGateConfiguration(_user, fcs, "GateConfiguration");

        assertTrue(bizResponse.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_DIFFERENT_CASE));
        assertTrue(bizResponse.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DUPLICATE_BIZ_TASK));
        assertTrue(bizResponse.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNKNOWN_BIZ_TASK));
    }

    public void testImportGateCfgUnknownFieldAddedInForm() {

        String gateConfigFileName = "TestUnknownFieldsInForm.xml";
        String configFile = loadFileAsStringFromClasspath(gateConfigFileName);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, configFile);
        BizResponse bizResponse = RoadDelegate.importGateConfiguration(_user, fcs, "GateConfiguration");

        // Exactly four warnings are expected, and every one must carry the unknown-field key.
        assertEquals("Expect 4 warnings", 4, bizResponse.getMessageCollector().getMessageCount(MessageLevel.WARNING));
        List<UserMessage> msgs = bizResponse.getMessageCollector().getMessages(MessageLevel.WARNING);
        assertEquals("Message[0] key", RoadPropertyKeys.GATE__UNKNOWN_FIELD_ADDED_TO_FORM, msgs.get(0).getMessageKey());
        assertEquals("Message[1] key", RoadPropertyKeys.GATE__UNKNOWN_FIELD_ADDED_TO_FORM, msgs.get(1).getMessageKey());
        assertEquals("Message[2] key", RoadPropertyKeys.GATE__UNKNOWN_FIELD_ADDED_TO_FORM, msgs.get(2).getMessageKey());
        assertEquals("Message[3] key", RoadPropertyKeys.GATE__UNKNOWN_FIELD_ADDED_TO_FORM, msgs.get(3).getMessageKey());


        // Each warning needs at least four parameters. With fewer, indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] msg0Params = (String[])msgs.get(0).getParms();
        String[] msg1Params = (String[])msgs.get(1).getParms();
        String[] msg2Params = (String[])msgs.get(2).getParms();
        String[] msg3Params = (String[])msgs.get(3).getParms();
        List<String> allParams = new ArrayList<String>();
        // Parameters are joined with ":", for example "Port of Discharge:RE:appointment:25GATE".
        // Because contains is used, warning order is free, and the "Message[n]" labels need not
        // match positions.
        allParams.add(msg0Params[0] + ":" + msg0Params[1] + ":" + msg0Params[2] + ":" + msg0Params[3]);
        allParams.add(msg1Params[0] + ":" + msg1Params[1] + ":" + msg1Params[2] + ":" + msg1Params[3]);
        allParams.add(msg2Params[0] + ":" + msg2Params[1] + ":" + msg2Params[2] + ":" + msg2Params[3]);
        allParams.add(msg3Params[0] + ":" + msg3Params[1] + ":" + msg3Params[2] + ":" + msg3Params[3]);

        assertTrue("Message[0] parameters", allParams.contains("Port of Discharge:RE:appointment:25GATE"));
        assertTrue("Message[1] parameters", allParams.contains("Number:RE:preadvise vessel:25GATE"));
        assertTrue("Message[2] parameters", allParams.contains("Number:RE:office:25GATE"));
        assertTrue("Message[3] parameters", allParams.contains("testing123:IN:office:25GATE"));
    }

    /**
     * Import gate configuration with Stage Tran Type Order
     */
    public void testImportGateCfgWithTranTypeOrder() {
        String gateConfigFileName = "GateConfigWithTranTypeOrder.xml";
        String configFile = loadFileAsStringFromClasspath(gateConfigFileName);
        // This one-element array lets the lambdas pass the gkey out of the session for the cleanup
        // delete.
        final Serializable[] gkey = new Serializable[1];

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, configFile);
        RoadDelegate.importGateConfiguration(_user, fcs, "GateConfiguration");

        sessionForYard1111().invokeRunnable(() -> {
            GateConfiguration cfg = GateConfiguration.findGateConfigurationById("ORDERTEST");
            assertNotNull(cfg);
            gkey[0] = cfg.getGateConfigGkey();
            GateConfigStage inGate = GateConfigStage.findGateConfigStage("Ingate", cfg, "");
            GateConfigStage outGate = GateConfigStage.findGateConfigStage("Outgate", cfg, "");
            Set<GateStageTranType> tranTypes = inGate.getStageTransactions();
            for (GateStageTranType tranType : tranTypes) {
                // Every Ingate transaction must have order 1 and every Outgate one order 2. An
                // empty set passes, and a stage that is not found fails with NullPointerException.
                assertEquals(tranType.getTrantypeOrder(), Integer.valueOf(1));
            }
            tranTypes = outGate.getStageTransactions();
            for (GateStageTranType tranType : tranTypes) {
                assertEquals(tranType.getTrantypeOrder(), Integer.valueOf(2));
            }
        }).throwIfError();

        // ORDERTEST is removed so the next run imports it fresh. An assertion failure above skips
        // this delete.
        sessionForYard1111().invokeRunnable( () -> GateConfiguration.deleteGateConfiguration(gkey)).throwIfError();
    }

    /**
     * Export gate configuration with Stage Tran Type Order
     */
    public void testExportGateCfgWithTranTypeOrder() throws Exception {
        String gateConfigFileName = "GateConfigWithTranTypeOrder.xml";
        final Serializable[] gkey = new Serializable[1];
        String configFile = loadFileAsStringFromClasspath(gateConfigFileName);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, configFile);
        RoadDelegate.importGateConfiguration(_user, fcs, "GateConfiguration");

        sessionForYard1111().invokeRunnable( () -> {
            GateConfiguration cfg = GateConfiguration.findGateConfigurationById("ORDERTEST");
            assertNotNull(cfg);
            gkey[0] = cfg.getGateConfigGkey();
        }).throwIfError();
        // gkey[0] was filled by the session above. It is null if ORDERTEST was not found.
        String exportedConfig = exportGateConfiguration((Long) gkey[0]);
        //Parse the XMLS to Dom Obj
        assertNotNull(exportedConfig);
        // This control file is read with a "testdata/" prefix, unlike GATE_CONFIG_FILE in the
        // first test.
        Document controlDoc = XmlUtil.parse(RoadBizUtil.convertXMLFileToString("testdata/" + gateConfigFileName));
        Document testDoc = XmlUtil.parse(exportedConfig);
        //Get the Document
        Element ctrlRootElement = controlDoc.getRootElement(); //getRootElement from the created config file
        Element testRootElement = testDoc.getRootElement(); //getRootElement from the exported info

        //Compare the XML docs
        assertNotNull(ctrlRootElement);
        assertNotNull(testRootElement);

        // Write the export file
        XmlUtil.writeXmlToFile(testRootElement, GATE_CONFIG_DIR + File.separator + "testExportImportGateConfigTranOrder");

        // This walks gateStageSubTypes/gateStagesRC/inStage in the export. Any missing child gives
        // a NullPointerException.
        Element gateStagesSubTypeCtrlElement = testRootElement.getChild("gateStageSubTypes");
        Element gateStagesRC = gateStagesSubTypeCtrlElement.getChild("gateStagesRC");
        Element inGate = gateStagesRC.getChild("inStage");
        String inGateRc = XmlUtil.toString(inGate, true);
        assertNotNull(inGateRc);
        // This is a substring check over the whole serialized stage. order="10" would not match
        // because of the closing quote, but any other order="1" inside inStage would.
        assertTrue(inGateRc.contains("order=\"1\""));
        Element outGate = gateStagesRC.getChild("outStage");
        String outGateRc = XmlUtil.toString(outGate, true);
        assertNotNull(outGateRc);
        assertTrue(outGateRc.contains("order=\"2\""));
        sessionForYard1111().invokeRunnable( () -> GateConfiguration.deleteGateConfiguration(gkey)
        ).throwIfError();
    }
    /**
    * Check If the Config forms/Form fields are purged
    *
    * @throws Exception
    */

   public void testPurgeGateConfigConfigFormsConfigFormFields() throws Exception {
	   try {

           Integer configFormsCount = 0;
           Integer configFormsNewCount = 0;
           Integer configFormsAfterPurgeCount = 0;

         //CarinaPersistenceCallback to remove any existing test GateConfiguration before importing

         sessionForYard1111().invoke(new CarinaPersistenceCallback() {
             protected void doInTransaction() {
                 GateConfiguration cfg = GateConfiguration.findGateConfigurationById(GATE_CONFIG_ID);
                 if (cfg != null) {
                     GateConfiguration.deleteGateConfiguration(new Serializable[]{cfg.getGateConfigGkey()});
                 }
             }
           });

         //Start hibernate
           startHibernateAtYard1111();

         //Confirm that no configuration with the test id exists
           GateConfiguration config = GateConfiguration.findGateConfigurationById(GATE_CONFIG_ID);
           assertNull(config);

           //1. Import a test config file and confirm it is created


           RoadTestDataManager rtm = RoadTestDataManager.getInstance();
           config = rtm.createOrUpdateGateConfiguration(GATE_CONFIG_FILE);
           assertNotNull(config);
           Long configGkey = config.getGateConfigGkey();

           //End hibernate
         endHibernate();

         //2. Export the configuration from the db
         String exportedConfig = exportGateConfiguration(configGkey);

         //Re-import the exported configuration
         assertNotNull(exportedConfig);
         // This first re-import of the exported XML creates the form rows counted next.
         importGateConfiguration(exportedConfig);

         startHibernateAtYard1111();

         // This counts every DynaForm row in the database, not only this configuration's. That is
         // why every check below compares counts rather than exact numbers.
         DomainQuery configFormsDq = QueryUtils.createDomainQuery("DynaForm")
        		 .addDqField(ArgoFormsField.DFORM_GKEY);
       //Get the count using the findCountByDomainQuery method
         configFormsCount = HibernateApi.getInstance().findCountByDomainQuery(configFormsDq);
         assertTrue(configFormsCount > 0);
         endHibernate();

         //3. importing the same configuration again
         importGateConfiguration(exportedConfig);

         startHibernateAtYard1111();
         configFormsNewCount = HibernateApi.getInstance().findCountByDomainQuery(configFormsDq);
         // Importing the same XML again must add DynaForm rows. The purge check relies on this
         // surplus.
         assertTrue(configFormsNewCount > configFormsCount);
         endHibernate();

         //4. Purge and check that the count went down
         invokePurgeBean();

         // The purge must remove at least one row, bringing the count below the count taken after
         // the second import.
         startHibernateAtYard1111();

         configFormsAfterPurgeCount = HibernateApi.getInstance().findCountByDomainQuery(configFormsDq);

         assertTrue(configFormsAfterPurgeCount < configFormsNewCount);

         endHibernate();
     } catch (Exception e) {
         // Only Exceptions are turned into this failure message; errors are not caught here.
         fail("Purging Config Forms/Form fields failed" + e.toString());
     }
   }
    /**
     * Assert that the gateStages section of the input configurations are
     * /not equal/ or /equal/, depending on booleanised value
     */
    private void assertGateStages(Element inCtrlElement, Element inTestElement, Boolean inSame) throws Exception {
        Element gateStagesCtrlElement = inCtrlElement.getChild("gateStages");
        Element gateStagesTestElement = inTestElement.getChild("gateStages");
        assertNotNull(gateStagesCtrlElement);
        assertNotNull(gateStagesTestElement);
        String ctrlString = XmlUtil.toString(gateStagesCtrlElement, true);
        String testString = XmlUtil.toString(gateStagesTestElement, true);

        // The section is compared as serialized text. similar() accepts recoverable differences
        // that identical() would report.
        Diff diff = new Diff(ctrlString, testString);
        // Elements are paired by name plus id attribute value. A stage that moves position is
        // matched to its counterpart instead of being compared with whatever sits at the same
        // index.
        diff.overrideElementQualifier(new ElementNameAndAttributeQualifier("id"));
        DetailedDiff detailedDiff = new DetailedDiff(diff);

        detailedDiff.overrideDifferenceListener(new IgnoreSequenceDifferences());

        // inSame is unboxed here, so a null argument throws NullPointerException.
        if (inSame) {
           // On failure, the assertion message is the detailed diff listing each difference found.
           assertTrue(String.valueOf(detailedDiff), diff.similar());
       } else {
           assertFalse(String.valueOf(detailedDiff), diff.similar());
       }
   }


     /**
      * Assert that the gateStageSubTypes section of the input configurations are
      * /not equal/ or /equal/, depending on booleanised value
      */
     private void assertGateStageSubTypes(Element inCtrlElement, Element inTestElement, Boolean inSame) throws Exception {
         // This is the same comparison as assertGateStages, applied to the gateStageSubTypes
         // section.
         Element gateStagesSubTypeCtrlElement = inCtrlElement.getChild("gateStageSubTypes");
         Element gateStagesSubTypeTestElement = inTestElement.getChild("gateStageSubTypes");
         assertNotNull(gateStagesSubTypeCtrlElement);
         assertNotNull(gateStagesSubTypeTestElement);
         String ctrlString = XmlUtil.toString(gateStagesSubTypeCtrlElement, true);
         String testString = XmlUtil.toString(gateStagesSubTypeTestElement, true);

         Diff diff = new Diff(ctrlString, testString);
         diff.overrideElementQualifier(new ElementNameAndAttributeQualifier("id"));
         DetailedDiff detailedDiff = new DetailedDiff(diff);

         detailedDiff.overrideDifferenceListener(new IgnoreSequenceDifferences());

         if (inSame) {
            assertTrue(String.valueOf(detailedDiff), diff.similar());
        } else {
            assertFalse(String.valueOf(detailedDiff), diff.similar());
        }
    }


    /**
     * Assert that the gateStageTruckVisit section of the input configurations are
     * /not equal/ or /equal/, depending on booleanised value
     */
    private void assertGateStageTruckVisit(Element inCtrlElement, Element inTestElement, Boolean inSame) throws Exception {
        // This is the same comparison as assertGateStages, applied to the gateStageTruckVisit
        // section.
        Element gateStagesTvTypeCtrlElement = inCtrlElement.getChild("gateStageTruckVisit");
        Element gateStagesTvTypeTestElement = inTestElement.getChild("gateStageTruckVisit");
        assertNotNull(gateStagesTvTypeCtrlElement);
        assertNotNull(gateStagesTvTypeTestElement);
        String ctrlString = XmlUtil.toString(gateStagesTvTypeCtrlElement, true);
        String testString = XmlUtil.toString(gateStagesTvTypeTestElement, true);

        Diff diff = new Diff(ctrlString, testString);
        diff.overrideElementQualifier(new ElementNameAndAttributeQualifier("id"));
        DetailedDiff detailedDiff = new DetailedDiff(diff);

        detailedDiff.overrideDifferenceListener(new IgnoreSequenceDifferences());

        if (inSame) {
            assertTrue(String.valueOf(detailedDiff), diff.similar());
        } else {
            assertFalse(String.valueOf(detailedDiff), diff.similar());
        }
    }


    /**
     * Invoke the export bean to do its job
     *
     * @param inConfigGkey
     * @return the exported configuration xml
     */
    private String exportGateConfiguration(Long inConfigGkey) {
        // "GateConfiguration" names both the request here and the value object read back below.
        BizResponse response = RoadDelegate.exportGateConfiguration(_user, inConfigGkey, null, "GateConfiguration");
        ValueHolder vao = response.getValueObject("GateConfiguration");
        // This check only runs when the JVM has assertions enabled (-ea). Otherwise a missing
        // value object fails on the next line with NullPointerException.
        assert (vao != null);
        return (String) vao.getFieldValue(RoadBizMetafield.GATE_CONFIGURATION_XML);
    }

    /**
     * Import a gate configuration
     *
     * @param inConfigAsString
     */
    private void importGateConfiguration(String inConfigAsString) {
        // The BizResponse is discarded, so import errors surface only in the later export and
        // comparison.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, inConfigAsString);
        RoadDelegate.importGateConfiguration(_user, fcs, "GateConfiguration");
    }
}
