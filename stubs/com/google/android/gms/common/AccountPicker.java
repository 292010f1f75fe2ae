// Stand-in for Play services' com.google.android.gms.common.AccountPicker (no jar on Maven
// Central), with the members app.inquiry.FeedbackView calls. It builds the framework's own
// account chooser intent (android.accounts.AccountManager.newChooseAccountIntent), whose result
// carries AccountManager.KEY_ACCOUNT_NAME as FeedbackView reads it.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AccountPicker {
    private AccountPicker() {}

    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        String[] types = options.allowableAccountTypes == null ? null
                : options.allowableAccountTypes.toArray(new String[0]);
        return AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null);
    }

    public static final class AccountChooserOptions {
        final List<String> allowableAccountTypes;

        AccountChooserOptions(List<String> types) {
            allowableAccountTypes = types;
        }

        public static final class Builder {
            private List<String> types;

            public Builder setAllowableAccountTypes(List<String> types) {
                this.types = types == null ? null : new ArrayList<>(types);
                return this;
            }

            public AccountChooserOptions build() {
                return new AccountChooserOptions(types);
            }
        }
    }
}
