// Stand-in for the host platform's com.talbero.services.business.rules.MockServiceable: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class MockServiceable {
}
