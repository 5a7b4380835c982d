/*
 * Connects the system account framework to an authenticator that does no account work of its own.
 * onCreate builds one Authenticator for each service instance, and onBind returns that
 * authenticator's binder, so every bind to the same instance reaches the same object. Requests to
 * add an account or confirm credentials get null; every other operation throws
 * UnsupportedOperationException.
 */
package com.renreto.bacameter.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator Android asks for the account type of the sync account. Accounts are only
 * added by the app itself (AccountHelper.CreateSyncAccount), so it offers no operation.
 */
public class AuthenticatorService extends Service {
    /**
     * Set in onCreate, which Android runs before onBind, so onBind never finds it null.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getIBinder comes from AbstractAccountAuthenticator and is the binder the account manager
        // calls through.
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse r, String s) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse r, String s, String s2, String[] strings, Bundle bundle) {
            // A null result gives the framework no intent or account to act on, so adding an
            // account from the system settings creates nothing.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account account, Bundle bundle) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse r, Account account, String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String s) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse r, Account account, String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse r, Account account, String[] strings) {
            throw new UnsupportedOperationException();
        }
    }
}
