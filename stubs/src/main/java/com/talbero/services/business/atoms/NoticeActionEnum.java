// Stand-in for the host platform's notice action enumeration (com.talbero.services.business.atoms): the values this module names.
package com.talbero.services.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class NoticeActionEnum extends AtomizedEnum {

    public static final NoticeActionEnum GROOVY = new NoticeActionEnum("GROOVY");

    protected NoticeActionEnum(String inKey) {
        super(inKey, "atom.NoticeActionEnum." + inKey + ".description", "atom.NoticeActionEnum." + inKey + ".code", "", "", "");
    }
}
