/*
 * Marks a controller method as needing login; the interceptor reads it at runtime, and its value
 * picks a redirect or a JSON reply.
 */
package com.selsalio.sso.filter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
/**
 * 该注解使用在controller方法上，
 * 表示访问service需要登录
 */
public @interface Login {
	AuthenType value() default AuthenType.page;
}
