package com.pellera.lmtmanager.ui.data;

/**
 * Source of the login. LoginViewModel posts lmtLogin itself, so this holds nothing yet.
 */
public class LoginDataSource {
}
