package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The transaction table's cancel action run through the launcher ("--ui variform:CancelTransaction KEY"): the command
 * opens the cancel form, whose controller submits the cancel of the selected transaction.
 */
public class TransactionCommandsTest extends TestCase {

    public void testCancelTransactionCancelsTheSelected() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        assertFalse(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));

        List<String> shown = (List<String>) launcher.runScreen("variform:CancelTransaction", Arrays.asList(tran.getPrimaryKey().toString()));
        assertEquals(Arrays.asList("form ROD_TRAN_CANCEL_FORM", "form ROD_TRAN_CANCEL_FORM submitted"), shown);
        assertEquals(TranStatusEnum.CANCEL, tran.getTranStatus());
    }
}
