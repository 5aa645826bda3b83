// Stand-in for the host platform's com.talbero.argo.util.PrintUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class PrintUtil {

    /** The printer is a device: the job sent (data, printer host address, print service, copies) is only recorded. */
    public static void print(byte[] a0, java.lang.String a1, java.lang.String a2, int a3) {
        _lastJob = new Object[]{a0, a1, a2, a3};
    }

    /** @return the job last sent ({data, host address, print service, copies}) and forgets it; null when none */
    public static Object[] takeLastJob() {
        Object[] job = _lastJob;
        _lastJob = null;
        return job;
    }

    private static Object[] _lastJob;
}
