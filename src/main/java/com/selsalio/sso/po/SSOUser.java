/*
 * Serializable result of converting an SSO token: success flag, error text, user id and mobile.
 * The tests read it back from the session under WebUtils.LOGIN_USER_SESSION.
 */
package com.selsalio.sso.po;

import java.io.Serializable;

/**
 * sso用户信息，存入session
 */
public class SSOUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * token转换结果：true成功，false出错
	 */
	private boolean errorcode;

	/**
	 * 出错信息
	 */
	private String errormsg;

	/**
	 * 用户id
	 */
	private Integer fid;

	/**
	 * 手机号
	 */
	private String mobileCode;

	public boolean isErrorcode() {
		return errorcode;
	}

	public void setErrorcode(boolean errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}
}
