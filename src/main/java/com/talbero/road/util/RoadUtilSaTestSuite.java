/*
 * Runs JUnit 3 tests for the road utility package. Before each test, setUp fills two small string
 * fixtures and sets the shared logger to INFO. One test starts a local TPC test server and sends a
 * message through a client on the same port, then rebuilds the reply as a node and logs it. The
 * other test checks the length rules of StringUtil.truncate for null, empty, short, long and
 * unlimited inputs.
 */
package com.talbero.road.util;

import com.talbero.argo.business.xps.TestXpsTpcServer;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.test.BaseTestCase;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class RoadUtilSaTestSuite extends BaseTestCase {

    String[] strArray = null;
    ArrayList arrList = null;

    public RoadUtilSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite built from the class collects every public void method whose name starts with
     * "test".
     */
    public static Test suite() {
        return new TestSuite(RoadUtilSaTestSuite.class);
    }

    /**
     * Fills a string array and a list with two sample objects.
     *
     * @throws Exception
     */
    @Override
    protected void setUp() throws Exception {

        super.setUp();
        strArray = new String[2];
        strArray[0] = "Object1";
        strArray[1] = "Object2";

        arrList = new ArrayList();
        arrList.add("Object1");
        arrList.add("Object2");

        // LOGGER is declared at the end of the class but is a static field, so it is already set
        // when setUp runs.
        LOGGER.setLevel(Level.INFO);
    }



    /**
     * The server and the client must use the same port, 4432, and the server is started before the
     * client sends anything.
     */
    public void testBentoTpcMessaging() {
        String hostname = "localhost";
        InetAddress addr;
        try {
            addr = InetAddress.getByName(hostname);
            LOGGER.info("testSerialPrint: address is " + addr.getHostAddress());
            LOGGER.info("testSerialPrint: canonical host name is " + addr.getCanonicalHostName());
        } catch (IOException e) {
            // fail throws, so the return is never reached. It lets the compiler accept that addr
            // is definitely assigned on the path that continues.
            this.fail(e.getMessage());
            return;
        }

        TestXpsTpcServer xpsServer = new TestXpsTpcServer(4432, "ABCU7776664", null, "POS");
        xpsServer.start();

        TpcClient client = new TpcClient(addr, 4432);

        BentoNode request = new BentoNode("request");
        Message msg = new Message(20002);
        try {
            request.writeToStream(msg);
        } catch (IOException e1) {
            this.fail(e1.getMessage());
        }
        // The reply replaces msg, and assertNotNull stops the test if no reply came back.
        msg = client.sendMessageAndSwallowErrors(msg, true);
        assertNotNull(msg);
        // Called on the reply data before a BentoNode is built from the message.
        msg.getData().prepareToRead();
        BentoNode response;
        try {
            response = new BentoNode(msg);
        } catch (IOException e) {
            this.fail(e.getMessage());
            // As above, this return only satisfies definite assignment of response.
            return;
        }
        // Converts the reply to an XML element and back before logging it.
        Element e = response.toXmlElement();
        BentoNode responseNode = BentoNode.createFromElement(e);
        LOGGER.info("testSocket: \n response: \n" + responseNode);
    }

    public void testStringTruncation () {

        String str = null;
        String emptyStringTest = "";
        String fiveCharactorTest = "12345";
        String sevenCharactorTest = "1234567";
        // A null input comes back as null rather than as an empty string.
        assertNull("Expected null", StringUtil.truncate(str,5));
        assertNotNull("Expected not null", StringUtil.truncate(emptyStringTest,5));
        assertEquals("Expected length", 0, StringUtil.truncate(emptyStringTest,5).length());
        // A limit of 0 gives an empty string, a limit at or above the length returns the whole
        // input, and "1234567" with limit 5 gives "12345".
        assertEquals("Expected length", 0, StringUtil.truncate(fiveCharactorTest,0).length());
        assertEquals("Expected length", 5, StringUtil.truncate(fiveCharactorTest,5).length());
        assertEquals("Expected length", 5, StringUtil.truncate(fiveCharactorTest,10).length());
        assertEquals("Expected length", 0, StringUtil.truncate(sevenCharactorTest,0).length());
        assertEquals("Expected length", 5, StringUtil.truncate(sevenCharactorTest,5).length());
        assertEquals("Expected length", 7, StringUtil.truncate(sevenCharactorTest,10).length());

        // -1 means no limit, so each input keeps its full length: 0, 5 and 7.
        assertEquals ("Expected length",0, StringUtil.truncate(emptyStringTest,-1).length());
        assertEquals ("Expected length",5, StringUtil.truncate(fiveCharactorTest,-1).length());
        assertEquals ("Expected length",7, StringUtil.truncate(sevenCharactorTest,-1).length());

    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void tearDown() throws Exception {

        super.tearDown();
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUtilSaTestSuite.class.getName());
}
