/*
 * Stand-in for the Zalo SDK's sign-in route choice.
 */
package com.ralravel.zalo.zalosdk.oauth;

public enum LoginVia {
    APP_OR_WEB
}
