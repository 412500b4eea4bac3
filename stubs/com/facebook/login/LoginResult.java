/* Stand-in for the Facebook SDK's LoginResult (sign-in is not rebuilt here). */
package com.facebook.login;

public class LoginResult {
}
