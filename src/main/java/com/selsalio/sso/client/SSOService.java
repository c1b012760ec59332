package com.selsalio.sso.client;

import com.selsalio.sso.po.SSOUser;

/**
 * token转换服务
 */
public interface SSOService {
	
	/**
	 * token转换
	 * @param token
	 * @return 用户信息
	 */
	public SSOUser getSSOUserInfo(String token);

	public boolean getSSOUserInfoById(int fid);
	
	public String getSSOUserInfoByMobile(String mobile);

}
