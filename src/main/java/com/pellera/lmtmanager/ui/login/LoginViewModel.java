/*
 * Backs the login screen with two LiveData streams: loginDataChanged turns the typed username and
 * password into a LoginFormState, and login posts the credentials to the server and reports a
 * LoginResult. A non-empty response is saved with SPUtils and parsed into the application-wide
 * user. Its token is handed to OkHttpUtil before success is posted, so later requests carry it.
 */
package com.pellera.lmtmanager.ui.login;

import android.util.Log;
import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.ui.data.LoginRepository;

import java.util.HashMap;

public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * Both outcomes use postValue, which may be called from any thread, so the result is delivered
     * whichever thread OkHttpUtil runs its callback on.
     */
    public void login(String username, String password) {
        String url = Common.API_URL + "lmtLogin";
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        OkHttpUtil.getInstance(LmtManagerApplication.context).post(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // the response carries the session token, so it is not logged
                Log.e("login", "onResponse");
                // An empty response posts neither success nor failure.
                if (!StringUtils.isEmpty(response)) {
                    SPUtils.getInstance().put("SP_TOKEN", response);
                    // The user has to be parsed first because the token given to OkHttpUtil is
                    // read from it.
                    LmtManagerApplication.user=GsonUtils.fromJson(response, LmtUser.class);
                    OkHttpUtil.getInstance(LmtManagerApplication.context).setToken(LmtManagerApplication.user.getToken());
                    loginResult.postValue(new LoginResult(new LoggedInUserView(username)));
                }

            }

            @Override
            public void onFailure(Exception e) {
                Log.e("login", "onFailure: "+Log.getStackTraceString(e));
                loginResult.postValue(new LoginResult(R.string.login_failed));
            }
        });
    }

    /**
     * Checks the username before the password, so only the first failing field gets an error;
     * setValue means this must be called on the main thread.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }


    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    /**
     * Length is measured after trimming, so abc123 passes with 6 characters while " abc12 " fails
     * with 5.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.trim().length() > 5;
    }
}
