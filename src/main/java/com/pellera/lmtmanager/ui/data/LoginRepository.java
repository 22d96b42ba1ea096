package com.pellera.lmtmanager.ui.data;

/**
 * Single repository over the login data source, as LoginViewModelFactory asks for it.
 */
public class LoginRepository {
    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }
}
