/*
 * Wires the login screen to LoginViewModel. Text edits feed loginDataChanged, and each form state
 * it posts enables the button and sets the field errors. A click shows the spinner and calls
 * login. The result observer hides the spinner, then either toasts the error or subscribes to the
 * store's MQTT topic, posts LOGIN_SUCCESS and GET_USER_INFO on EventBus and closes the activity.
 * On success it reads LmtManagerApplication.user.getStoreId(), so that user has to be set before a
 * result without an error arrives.
 */
package com.pellera.lmtmanager.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.utils.MqttUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录: the form's state shows on its fields; a good login lets the tabs load the store's data.
 */
public class LoginActivity extends AppCompatActivity {

    private LoginViewModel loginViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The factory builds the view model, and ViewModelProvider keeps the same instance for
        // this activity across configuration changes.
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.login);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        // Runs for each form state the view model posts; a null error id clears that field's
        // error, any other id is resolved with getString as a string resource.
        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            loginButton.setEnabled(loginFormState.isDataValid());
            usernameEditText.setError(loginFormState.getUsernameError() == null ? null : getString(loginFormState.getUsernameError()));
            passwordEditText.setError(loginFormState.getPasswordError() == null ? null : getString(loginFormState.getPasswordError()));
        });

        // The spinner is hidden before the branch, so it goes away on failure as well as on
        // success.
        loginViewModel.getLoginResult().observe(this, loginResult -> {
            loadingProgressBar.setVisibility(View.GONE);
            if (loginResult.getError() != null) {
                ToastUtils.showShort(loginResult.getError());
                // Returning here leaves the activity open, so the user can correct the fields and
                // try again.
                return;
            }
            // MqttUtil only logs if it is not connected yet; its connect callback subscribes this
            // same topic again on each connect.
            MqttUtil.getInstance().subscribe("/lmt/manager/" + LmtManagerApplication.user.getStoreId());
            // Both events are posted before finish(); PhoneFragment, for one, reloads its list on
            // LOGIN_SUCCESS.
            EventBus.getDefault().post(new MessageEvent("LOGIN_SUCCESS", ""));
            EventBus.getDefault().post(new MessageEvent("GET_USER_INFO", ""));
            finish();
        });

        // One watcher serves both fields and always revalidates with both current texts, so
        // editing either field keeps the form state in step.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        // Done on the keyboard clicks login only while the button is enabled, which means the last
        // form state was valid; returning false leaves the action unconsumed.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {
                loginButton.performClick();
            }
            return false;
        });

        // The spinner shown here is hidden only by the result observer above.
        loginButton.setOnClickListener(v -> {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loginViewModel.login(usernameEditText.getText().toString(),
                    passwordEditText.getText().toString());
        });
    }
}
