/*
 * Selects which stored login setting is written: the ID-number form's or the securities-account
 * form's.
 */
package com.garnebex.djcoreapp.controller.login.pa;

public enum LoginParamType {
    TYPE_IID, //身分證字號
    TYPE_AID  //證券帳號
}
