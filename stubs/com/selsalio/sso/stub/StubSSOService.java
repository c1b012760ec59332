/*
 * Resolves tokens from stubs/tokens.properties, each value being fid,mobile. Unknown or null
 * tokens give errorcode false.
 */
package com.selsalio.sso.stub;

import com.selsalio.sso.client.SSOService;
import com.selsalio.sso.po.SSOUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 替身（stand-in）：代替SSO服务端的token转换，
 * token表读自 stubs/tokens.properties（token=fid,手机号）
 */
public class StubSSOService implements SSOService {
	private final Properties tokens = new Properties();

	public StubSSOService() throws IOException {
		try (InputStream in = new FileInputStream("stubs/tokens.properties")) {
			tokens.load(in);
		}
	}

	@Override
	public SSOUser getSSOUserInfo(String token) {
		SSOUser user = new SSOUser();
		String value = token == null ? null : tokens.getProperty(token);
		if (value == null) {
			user.setErrorcode(false);
			user.setErrormsg("token无效：" + token);
			return user;
		}
		String[] parts = value.split(",");
		user.setErrorcode(true);
		user.setFid(Integer.valueOf(parts[0]));
		user.setMobileCode(parts[1]);
		return user;
	}

	@Override
	public boolean getSSOUserInfoById(int fid) {
		return tokens.values().stream().anyMatch(v -> v.toString().startsWith(fid + ","));
	}

	@Override
	public String getSSOUserInfoByMobile(String mobile) {
		return tokens.stringPropertyNames().stream().filter(t -> tokens.getProperty(t).endsWith("," + mobile)).findFirst().orElse(null);
	}
}
