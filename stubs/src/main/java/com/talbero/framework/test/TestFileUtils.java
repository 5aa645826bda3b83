// Stand-in for the host platform's com.talbero.framework.test.TestFileUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.test;

public class TestFileUtils {

    public static java.lang.String getFileContentsAsString(java.lang.String a0) { return null; }

    public static java.lang.String getTestResultsFolder(java.lang.String a0) { return null; }
}
