// Stand-in for the host platform's com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.utils;

public class EntityUpdateWebserviceMessage {
}
