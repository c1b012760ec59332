/*
 * Checks login before any controller method marked with Login runs. A session user with a mobile
 * code passes at once; otherwise a token from the request parameter or cookie is converted through
 * SSOService. On success the user goes into the session and the token cookie is refreshed; on
 * failure the handler is skipped and the client gets a redirect or a JSON body, as the annotation
 * says.
 */
package com.selsalio.sso.filter;

import com.selsalio.sso.client.SSOService;
import com.selsalio.sso.po.SSOUser;
import com.selsalio.sso.utils.WebUtils;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 登陆检查拦截器
 */
public class SSOLoginAnnotationInterceptor extends HandlerInterceptorAdapter {
	private static Logger log = LoggerFactory.getLogger(SSOLoginAnnotationInterceptor.class);
	@Autowired
	public SSOService sSOService; 

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		log.info("*********请求url:"+request.getRequestURL());
		// Handlers that are not controller methods, such as static resources, are never checked.
		if (!(handler instanceof HandlerMethod)) {
			return true;
		}
		HandlerMethod handlerMethod = (HandlerMethod) handler;
		Login login = handlerMethod.getMethodAnnotation(Login.class);
		if(login == null){
		   //方法无需权限验证
			log.info("no permit");
			return true;
		}
		//判断session用户是否存在
		SSOUser user = WebUtils.getSessionMember(request);
        // Only a mobile code that differs from the empty string counts as logged in, and then no
        // token conversion is done.
        if (user != null && !"".equals(user.getMobileCode())) {
            log.info("***********[SSOLoginAnnotationInterceptor]用户【"+user.getMobileCode()+"】已经登录 ");
            return true;
        }
        
        //session用户不存在，先从请求参数获取token，没有则从cookie中获取
        String token = request.getParameter("token");
        // The request parameter wins over the cookie; with neither, the cookie lookup yields the
        // empty string and that is still sent for conversion.
        if (token == null || "".equals(token)){
        	token = WebUtils.getCookieToken(request);
        }
        
        //去sso转换token
        SSOUser ssoUser = sSOService.getSSOUserInfo(token);
        // The session is created if missing, and its 300-second timeout is set before the result
        // is known, so it applies on both paths.
        HttpSession session = request.getSession();
        int sessionInterval = 300;
        session.setMaxInactiveInterval(sessionInterval); //存活5分钟
        // A false from isErrorcode is treated as the failed case.
        if(!ssoUser.isErrorcode()){ //出错
           //重定向sso地址
           log.info("token权限验证失败:"+ssoUser.getErrormsg());
             // ret is appended with "&", so the configured login URL carries its own query part;
             // here ret is the full URL with its query string, encoded as UTF-8.
             if (login.value() == AuthenType.page) {
                String url = WebUtils.getLoginUrl();
                String redir = WebUtils.getFullURL(request);
                String redirectUrl = url + "&ret=" + URLEncoder.encode(redir, "UTF-8");
                log.info("redirectUrl："+redirectUrl);
                //重定向页面
                response.sendRedirect(redirectUrl);
            } else if (login.value() == AuthenType.json) {
                String url = WebUtils.getLoginUrl();
                // The JSON reply uses the URL without its query string, and the whole redirect URL
                // is encoded once into the body.
                String redir = request.getRequestURL().toString();
                String redirectUrl = url + "&ret=" + redir;
                String resp = "{\"code\":0,\"ssotype\":true,\"redirectUrl\":" + "\"" + URLEncoder.encode(redirectUrl) + "\"" + "}";
                response.getWriter().write(resp);
                //发送重定向指令由前端js完成
            }
        	 // Returning false stops the handler chain; the redirect or body has already been
        	 // written.
        	 return false;
        }else{
          //放行，更新cookie
    		session.setAttribute(WebUtils.LOGIN_USER_SESSION, ssoUser); //放入当前会话
            //重置cookie
            WebUtils.setCookieToken(request, response, token);
            return true;
        }
	}
}
