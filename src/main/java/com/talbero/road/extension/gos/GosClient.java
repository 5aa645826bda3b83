/*
 * Plain holder for a URL, user name and password, carried back to callers inside a
 * GosAdaptorExtensionResponse.
 */
package com.talbero.road.extension.gos;

public class GosClient {

	String _url;
	String _userName;
	String _password;

	public String getUrl() {
		return _url;
	}

	public void setUrl(String inUrl) {
		_url = inUrl;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String inUserName) {
		_userName = inUserName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String inPassword) {
		_password = inPassword;
	}
}
