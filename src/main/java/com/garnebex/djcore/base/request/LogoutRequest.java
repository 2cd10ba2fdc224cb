package com.garnebex.djcore.base.request;

/**
 * 登出請求
 *
 */
public class LogoutRequest extends BaseRequest {

}
