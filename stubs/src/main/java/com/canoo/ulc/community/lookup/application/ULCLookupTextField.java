// Stand-in for the host platform's com.canoo.ulc.community.lookup.application.ULCLookupTextField: a plain shell holding only the members the module calls.
package com.canoo.ulc.community.lookup.application;

public class ULCLookupTextField {
}
