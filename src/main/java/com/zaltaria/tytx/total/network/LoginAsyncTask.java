/*
 * Sends the login request on a background thread and routes the reply to one of three
 * LoginInterface callbacks on the main thread. setLoginInterface has to be called before the task
 * finishes, because onPostExecute calls the interface with no null check. A transport failure goes
 * to netWorkError, a reply that carries an error code goes to loginFailed, and anything else is
 * parsed by Gson into a UserObject.
 */
package com.zaltaria.tytx.total.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zaltaria.tytx.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in through tour/login. A reply whose "status" is missing or 0 is the user object
 * (success); a non-zero "status" is the failure code; no 111 reply is a network error.
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {

    public interface LoginInterface {
        void netWorkError(int ret);

        void loginSuccess(UserObject userObject);

        void loginFailed(int ret);
    }

    private final int u_type;
    private final String name;
    private final String pw;
    private final String device;
    private LoginInterface loginInterface;

    public LoginAsyncTask(int u_type, String name, String pw, String device) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.device = device;
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().login(u_type, name, pw, device);
    }

    @Override
    protected void onPostExecute(IOStatusObject result) {
        // Any status other than 111 (222 for an exception, 333 for a non-200 reply) is passed to
        // netWorkError unchanged.
        if (result.getStatus() != 111) {
            loginInterface.netWorkError(result.getStatus());
            return;
        }
        try {
            // optInt defaults to 0, so a reply with no "status" member counts as success. A body
            // that is not a JSON object throws and is reported as loginFailed(-1).
            int status = new JSONObject(result.getRaw()).optInt("status", 0);
            if (status != 0) {
                loginInterface.loginFailed(status);
                return;
            }
        } catch (JSONException e) {
            loginInterface.loginFailed(-1);
            return;
        }
        UserObject user = new Gson().fromJson(result.getRaw(), UserObject.class);
        // When the reply carries no pw, the password given to this task is filled in.
        if (user.pw == null) {
            user.pw = pw;
        }
        loginInterface.loginSuccess(user);
    }
}
