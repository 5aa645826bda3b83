// Stand-in for the host platform's com.talbero.framework.mobile.bean.UserEntryModel: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.bean;

public class UserEntryModel {
}
