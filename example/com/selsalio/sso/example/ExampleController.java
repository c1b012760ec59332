/*
 * Serves four demo endpoints. /home and /api/user carry @Login and read the member id and phone
 * through WebUtils, /open has no guard, and /logout hands off to WebUtils.logout.
 */
package com.selsalio.sso.example;

import com.selsalio.sso.filter.AuthenType;
import com.selsalio.sso.filter.Login;
import com.selsalio.sso.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

	@Login
	@GetMapping("/home")
	public String home(HttpServletRequest request) {
		return "home: fid=" + WebUtils.getMemberId(request) + ", mobile=" + WebUtils.getPhone(request);
	}

	/**
	 * With AuthenType.json the tests expect a JSON body holding redirectUrl, not an HTTP redirect,
	 * when no valid token is given.
	 */
	@Login(AuthenType.json)
	@GetMapping(value = "/api/user", produces = "application/json")
	public String user(HttpServletRequest request) {
		return "{\"fid\":" + WebUtils.getMemberId(request) + ",\"mobile\":\"" + WebUtils.getPhone(request) + "\"}";
	}

	@GetMapping("/open")
	public String open() {
		return "open";
	}

	@GetMapping("/logout")
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		WebUtils.logout(request, response);
	}
}
