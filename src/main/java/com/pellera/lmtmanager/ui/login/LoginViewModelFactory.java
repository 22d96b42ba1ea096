/*
 * Creates LoginViewModel for ViewModelProvider, wiring in the LoginRepository instance obtained
 * for a new LoginDataSource. Any requested class that a LoginViewModel cannot be assigned to is
 * rejected with IllegalArgumentException.
 */
package com.pellera.lmtmanager.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.pellera.lmtmanager.ui.data.LoginDataSource;
import com.pellera.lmtmanager.ui.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, since a
        // LoginViewModel can be assigned to it.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
