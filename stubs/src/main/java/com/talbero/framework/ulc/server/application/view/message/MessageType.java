// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.message.MessageType: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.message;

public class MessageType {

    public static java.lang.Object INFORMATION_MESSAGE = "informationMessage";

    public static java.lang.Object WARNING_MESSAGE = "warningMessage";
}
