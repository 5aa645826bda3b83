// Stand-in for the host platform's com.talbero.argo.util.PrintUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class PrintUtil {
}
