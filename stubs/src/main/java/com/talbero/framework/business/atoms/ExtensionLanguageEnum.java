// Stand-in for the host platform's extension language enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ExtensionLanguageEnum extends AtomizedEnum {

    public static final ExtensionLanguageEnum GROOVY = new ExtensionLanguageEnum("GROOVY");

    protected ExtensionLanguageEnum(String inKey) {
        super(inKey, "atom.ExtensionLanguageEnum." + inKey + ".description", "atom.ExtensionLanguageEnum." + inKey + ".code", "", "", "");
    }
}
