/*
 * Login input error kinds, with NONE meaning no error.
 */
package com.garnebex.djappbase.controller.login;

public enum LoginErrorType {
    NONE,
    EMPTY_ID,
    EMPTY_MIMA,
    INVALID_ID
}
