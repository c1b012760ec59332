/*
 * Builds a demo Spring MVC app and serves it from embedded Jetty. The configuration declares the
 * SSO service, the login interceptor and the example controller as beans, and registers the
 * interceptor for every request mapping. main loads this class into a web application context and
 * hands that context to a DispatcherServlet mapped to "/". The port comes from the system property
 * port and falls back to 8080.
 */
package com.selsalio.sso.example;

import com.selsalio.sso.client.SSOService;
import com.selsalio.sso.filter.SSOLoginAnnotationInterceptor;
import com.selsalio.sso.stub.StubSSOService;

import java.io.IOException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 示例web应用：Spring MVC + 内嵌Jetty，端口取 -Dport，默认8080
 */
@Configuration
@EnableWebMvc
public class ExampleApp implements WebMvcConfigurer {

	@Bean
	public SSOService ssoService() throws IOException {
		// The constructor reads stubs/tokens.properties relative to the working directory, and an
		// IOException here stops the context from starting.
		return new StubSSOService();
	}

	@Bean
	public SSOLoginAnnotationInterceptor ssoLoginInterceptor() {
		return new SSOLoginAnnotationInterceptor();
	}

	@Bean
	public ExampleController exampleController() {
		return new ExampleController();
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		//注册拦截器bean，其SSOService由spring注入
		registry.addInterceptor(ssoLoginInterceptor());
	}

	public static void main(String[] args) throws Exception {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(ExampleApp.class);
		// SESSIONS turns on HttpSession support, which the login state kept in the session depends
		// on.
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");
		Server server = new Server(Integer.getInteger("port", 8080));
		server.setHandler(handler);
		server.start();
		// Blocks the main thread until the server stops.
		server.join();
	}
}
