// Stand-in for the host platform's com.talbero.framework.web.MobileFieldValueObject: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

public class MobileFieldValueObject {
}
