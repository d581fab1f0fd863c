package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/* Stand-in for Play services' AccountPicker: the intent that opens the account chooser (its result carries the chosen account name). */
public final class AccountPicker
{
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts, String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText, String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions)
	{
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
	}
}
