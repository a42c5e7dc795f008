/*
 * Collects every device account name that matches the platform's email pattern. Each match adds
 * two entries, the full address and the part before the @.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

public class EmailAccounts {
    public static List<String> getEmailAddresses(Context context) {
        List<String> list = new ArrayList<>();
        for (Account account : getAccounts(context)) {
            String input = account.name;
            if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                list.add(input);
                list.add(input.split("@")[0]);
            }
        }
        return list;
    }

    private static Account[] getAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getAccounts();
    }
}
