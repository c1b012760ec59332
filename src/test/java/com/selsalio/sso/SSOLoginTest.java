/*
 * Runs the example app's Spring configuration through MockMvc to check the login interceptor end
 * to end. It covers answers for missing or bad tokens, signing in from a query token or from a
 * cookie, reuse of the session user, unguarded handlers, logout and property loading. Tokens
 * resolve through the stub service, so the expected ids and phone numbers come from
 * stubs/tokens.properties.
 */
package com.selsalio.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.selsalio.sso.example.ExampleApp;
import com.selsalio.sso.po.SSOUser;
import com.selsalio.sso.utils.WebUtils;

import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 经示例应用的spring配置测试登录拦截
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = ExampleApp.class)
public class SSOLoginTest {
	/**
	 * The expectations append "&ret=..." to this URL, so they assume it already carries a query
	 * string.
	 */
	private static final String LOGIN_URL = WebUtils.getLoginUrl();

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@Before
	public void setUp() {
		// Each test gets a fresh MockMvc, and requests share a session only when the same
		// MockHttpSession is passed.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	private static String jsonRedirect(String ret) {
		return "{\"code\":0,\"ssotype\":true,\"redirectUrl\":\"" + URLEncoder.encode(LOGIN_URL + "&ret=" + ret) + "\"}";
	}

	@Test
	public void pageWithoutValidTokenRedirectsToLogin() throws Exception {
		//ret编码后，多个查询参数都留在ret中
		mvc.perform(get("/home?a=1&b=2")).andExpect(redirectedUrl(LOGIN_URL + "&ret=http%3A%2F%2Flocalhost%2Fhome%3Fa%3D1%26b%3D2"));
		// A bad token still redirects, and the full request URL, query included, is kept as ret.
		mvc.perform(get("/home?token=bad")).andExpect(redirectedUrl(LOGIN_URL + "&ret=http%3A%2F%2Flocalhost%2Fhome%3Ftoken%3Dbad"));
	}

	@Test
	public void jsonWithoutValidTokenAnswersRedirect() throws Exception {
		// Unlike the page case, the expected ret here is the request URL without its query string.
		mvc.perform(get("/api/user?token=bad")).andExpect(content().string(jsonRedirect("http://localhost/api/user")));
	}

	@Test
	public void goodTokenSignsInAndSessionIsReused() throws Exception {
		MockHttpServletResponse response = mvc.perform(get("/api/user?token=tk-alice"))
				.andExpect(content().string("{\"fid\":1001,\"mobile\":\"13800000001\"}")).andReturn().getResponse();
		// The query token is written back as a cookie whose max age comes from token_cookie_time
		// in hjbsso.properties.
		Cookie cookie = response.getCookie(WebUtils.SSO_USER_TOKEN);
		assertEquals("tk-alice", cookie.getValue());
		assertEquals(WebUtils.loadProperties("/hjbsso.properties").getProperty("token_cookie_time"), "" + cookie.getMaxAge());
		assertEquals("/", cookie.getPath());

		//只有cookie中的token也能登录，cookie被更新而非重复添加
		MockHttpSession session = new MockHttpSession();
		response = mvc.perform(get("/home").session(session).cookie(new Cookie(WebUtils.SSO_USER_TOKEN, "tk-bob")))
				.andExpect(content().string("home: fid=1002, mobile=13800000002")).andReturn().getResponse();
		assertEquals(1, Arrays.stream(response.getCookies()).filter(c -> c.getName().equals(WebUtils.SSO_USER_TOKEN)).count());
		assertEquals(cookie.getMaxAge(), response.getCookie(WebUtils.SSO_USER_TOKEN).getMaxAge());
		// 300 is the session timeout the sign-in is expected to set. It is fixed here rather than
		// read from properties.
		assertEquals(300, session.getMaxInactiveInterval());
		SSOUser user = (SSOUser) session.getAttribute(WebUtils.LOGIN_USER_SESSION);
		assertEquals(Integer.valueOf(1002), user.getFid());

		//session已有用户，无token也放行，不再设cookie
		response = mvc.perform(get("/home").session(session))
				.andExpect(content().string("home: fid=1002, mobile=13800000002")).andReturn().getResponse();
		// assertSame shows the second request leaves the stored user object in place rather than
		// rebuilding it.
		assertSame(user, session.getAttribute(WebUtils.LOGIN_USER_SESSION));
		assertEquals(0, response.getCookies().length);
	}

	@Test
	public void handlerWithoutLoginPasses() throws Exception {
		mvc.perform(get("/open")).andExpect(content().string("open"));
	}

	@Test
	public void logoutInvalidatesSessionAndClearsCookie() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Logout with ret answers with the same JSON redirect body used for json handlers.
		MockHttpServletResponse response = mvc.perform(get("/logout?ret=http://app/home").session(session)
				.cookie(new Cookie(WebUtils.SSO_USER_TOKEN, "tk-alice")))
				.andExpect(content().string(jsonRedirect("http://app/home"))).andReturn().getResponse();
		assertTrue(session.isInvalid());
		// Max age 0 tells the browser to delete the token cookie.
		assertEquals(0, response.getCookie(WebUtils.SSO_USER_TOKEN).getMaxAge());
	}

	@Test
	public void missingPropertiesFileIsEmpty() {
		// A missing classpath resource yields empty Properties rather than an exception.
		assertTrue(WebUtils.loadProperties("/missing.properties").isEmpty());
	}
}
