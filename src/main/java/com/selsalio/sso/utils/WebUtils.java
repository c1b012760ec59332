/*
 * Helpers for the SSO login flow over the servlet request: they read the logged-in user from the
 * session, and read, refresh and clear the token cookie. They also build redirect URLs from a
 * login address. That address, like the cookie lifetime, comes from a properties file loaded once
 * when the class initialises.
 */
package com.selsalio.sso.utils;

import com.selsalio.sso.filter.SSOLoginAnnotationInterceptor;
import com.selsalio.sso.po.SSOUser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTPServletRequest操作工具类
 */
public class WebUtils {
	private static Logger logger = LoggerFactory.getLogger(WebUtils.class);
	/**
	 * 登陆用户放入session sessionKey
	 */
	public static final String LOGIN_USER_SESSION = "SSO_LOGIN_USER";

	/**
	 * 用户信息存入cookies
	 */
	public static final String SSO_USER_TOKEN = "SSO_USER_TOKEN";
	
	/**
	 * Relies on a user already in the session, as the interceptor stores after a successful login.
	 */
	public static Integer getMemberId(HttpServletRequest request) {
		 SSOUser member = getSessionMember(request);
		 return member.getFid();
	}
	
	public static String getPhone(HttpServletRequest request) {
		SSOUser member = getSessionMember(request);
		return member.getMobileCode();
	}
	
    /**
     * 获取回话数据
     * @param request
     * @return
     */
	 public static SSOUser getSessionMember(HttpServletRequest request) {
        // getSession(false) keeps a plain check from creating a session; the result is also null
        // when no user was stored.
        HttpSession session = request.getSession(false); //不新创session
        if (request == null || session == null) {
        	logger.info("**********Session已过期："+session);
            return null;
        }
        return (SSOUser) session.getAttribute(LOGIN_USER_SESSION);
}
	
    /**
     * 配置文件
     */
    private static final Properties localProperties = loadProperties("/hjbsso.properties");
    /**
     * 登陆地址
     * @return
     */
    public static String getLoginUrl(){
        // Yields null when the file or the key is absent, since loadProperties then returns empty
        // properties.
        return localProperties.getProperty("hjb_sso_login_url");
    }
    
    /**
     * Prints the configured login URL to check the properties file is found on the classpath.
     */
    public static void main(String[] args){
    	System.out.println(localProperties.getProperty("hjb_sso_login_url"));
    }
     
    /**
     * A request URL ending in /page with query a=1 yields .../page?a=1; with no query the URL is
     * returned unchanged.
     */
    public static String getFullURL(HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		if (request.getQueryString() != null) {
			url.append('?');
			url.append(request.getQueryString());
		}
		return url.toString();
	}
    /**
     * 用户登出
     * @param request
     * @param response
     */
    public static void logout(HttpServletRequest request, HttpServletResponse response) {
        // ret is taken from the parameter as is, and the whole redirect URL is encoded once into
        // the JSON body.
        String url = getLoginUrl();
        String ret = request.getParameter("ret");
        String redirectUrl = url + "&ret=" + ret;
        String resp = "";
        try {
        	// getSession() creates a session when none exists, so invalidate always has one to act
        	// on.
        	request.getSession().invalidate();
            logger.info("session invalidate");
            clearCookieToken(request, response);
            logger.info("clearCookieToken:"+SSO_USER_TOKEN);
            
            resp = "{\"code\":0,\"ssotype\":true,\"redirectUrl\":" + "\"" + URLEncoder.encode(redirectUrl) + "\"" + "}";
            response.getWriter().write(resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     
    /**
	 * 加载properties文件，加载不到不报错
	 * 
	 * @param filePath
	 * @return
	 */
	public static Properties loadProperties(String filePath) {
		Properties properties = new Properties();
		// A leading slash resolves the path from the classpath root; a missing resource leaves the
		// properties empty, with no error.
		InputStream inputStream = SSOLoginAnnotationInterceptor.class
				.getResourceAsStream(filePath);
		if (inputStream != null) {
			try (InputStream in = inputStream) {
				properties.load(in);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return properties;
	}
	
	//获取token
	public static String getCookieToken(HttpServletRequest request){
		// Starts as the empty string, so callers never get null when the cookie is absent; if
		// several cookies share the name, the last one wins.
		String token = "";
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (null != cookie && !StringUtils.isBlank(cookie.getName())) {
                    // 获取cookie中的token
                    if (cookie.getName().equals(SSO_USER_TOKEN)) {
                        token = cookie.getValue();
                    }
                }
            }
        }
        return token;
	}
	//判断token
	public static boolean haveToken(HttpServletRequest request){
		// Same scan as getCookieToken, but it only reports whether the cookie is present.
		boolean flag = false;
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (null != cookie && !StringUtils.isBlank(cookie.getName())) {
                    // 获取cookie中的token
                    if (cookie.getName().equals(SSO_USER_TOKEN)) {
                    	flag = true;
                    }
                }
            }
        }
        return flag;
	}
	//注销token
	public static void clearCookieToken(HttpServletRequest request, HttpServletResponse response){
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return;
		}
		for (Cookie cookie : cookies) {
			if(cookie.getName().equals(SSO_USER_TOKEN)) {
				// Re-sending the cookie with max age 0 tells the browser to delete it; the path
				// "/" matches the one setCookieToken uses, and only the first match is cleared.
				cookie.setValue(null);
				cookie.setMaxAge(0);
				cookie.setPath("/");
				response.addCookie(cookie);
				break;
			}
		}
	}
    //更新token
	public static void setCookieToken(HttpServletRequest request, HttpServletResponse response, String token){
		//从配置文件读取
        int cookieInterval = Integer.valueOf(localProperties.getProperty("token_cookie_time"));
        // The lifetime above uses Integer.valueOf, which throws NumberFormatException when
        // token_cookie_time is missing or not a number.
        if(haveToken(request)){
        	Cookie[] cookies = request.getCookies();
        	// The existing cookie is reused and re-sent with the new token, so the browser keeps
        	// one cookie at path "/" rather than adding a second.
        	for (Cookie cookie : cookies) {
				if (SSO_USER_TOKEN.equals(cookie.getName())) {
					cookie.setValue(token);
					cookie.setPath("/");
					cookie.setMaxAge(cookieInterval);
					logger.info("cookie被修改的cookie名字为:" + cookie.getName());
					response.addCookie(cookie);
					break;
				}
			}
        	
        }else{
        	logger.info("token not exsit, create new token");
    		// With no cookie yet, a new one is made with the same lifetime and path as the
    		// refreshed case.
    		Cookie tokenCookie = new Cookie(SSO_USER_TOKEN, token);
    		tokenCookie.setMaxAge(cookieInterval);
    		tokenCookie.setPath("/");
    	    response.addCookie(tokenCookie);
        }
	}
}
