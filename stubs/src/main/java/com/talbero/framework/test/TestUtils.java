// Stand-in for the host platform's com.talbero.framework.test.TestUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.test;

public class TestUtils {

    public static void assertResponseFailed(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void assertResponseFailed(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public static void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) {}
}
