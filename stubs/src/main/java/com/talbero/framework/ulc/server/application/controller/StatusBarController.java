// Stand-in for the host platform's status bar controller of the ULC client: holds the user info and message shown; draws nothing.
package com.talbero.framework.ulc.server.application.controller;

public class StatusBarController {

    public java.lang.String getUserInfo() { return _userInfo; }

    public void setUserInfo(java.lang.String inUserInfo) { _userInfo = inUserInfo; }

    private java.lang.String _userInfo;
}
