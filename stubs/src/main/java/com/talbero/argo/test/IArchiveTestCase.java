// Stand-in for the host platform's com.talbero.argo.test.IArchiveTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public interface IArchiveTestCase {
}
