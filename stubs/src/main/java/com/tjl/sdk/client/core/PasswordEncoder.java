package com.tjl.sdk.client.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginType;
import com.tjl.sdk.client.error.TjlException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the tjl account app's client (that app and its SDK cannot be had). The accounts the
 * app holds are kept in this stand-in's own store (a preferences file, one account a line);
 * addAccount puts one there as the app would. loginByAccount hands the chosen account on as a
 * login without a token, so the caller goes on to the common login with that username.
 */
public final class PasswordEncoder {

    private static final String STORE = "tjl_accounts";
    private static PasswordEncoder instance;
    private Context context;

    private PasswordEncoder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PasswordEncoder getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PasswordEncoder(context);
        }
        return instance;
    }

    /** The account app saving an account it holds. */
    public static void addAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String all = sp.getString("accounts", "");
        sp.edit().putString("accounts", all.isEmpty() ? account : all + "\n" + account).commit();
    }

    /** The accounts the app holds, or null when it holds none. */
    public List<String> getAccounts() throws TjlException {
        checkInstalled();
        String all = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString("accounts", "");
        return all.isEmpty() ? null : new ArrayList<String>(Arrays.asList(all.split("\n")));
    }

    public void loginByAccount(String account, LoginListening listener) throws TjlException {
        checkInstalled();
        List<String> accounts = getAccounts();
        if (TextUtils.isEmpty(account) || accounts == null || !accounts.contains(account)) {
            throw new TjlException("account not held: " + account);
        }
        LoginReturn login = new LoginReturn();
        login.setUsername(account);
        login.setUid("");
        login.setToken("");
        login.setLoginType(LoginType.LoginType_Quick_Tjl);
        listener.OnSuccess(login);
    }

    public void release(Context context) {
        instance = null;
    }

    private void checkInstalled() throws TjlException {
        if (VersionUtils.getApiLevel(context) <= 0) {
            throw new TjlException("account app not installed");
        }
    }
}
