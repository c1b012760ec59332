/*
 * Chooses how a failed login check answers: browser redirect, or JSON body.
 */
package com.selsalio.sso.filter;

public enum AuthenType {
    /**
     * 页面跳转类型,比如jsp页面
     */
    page,
    /**
     * json格式数据格式
     */
    json;
}
