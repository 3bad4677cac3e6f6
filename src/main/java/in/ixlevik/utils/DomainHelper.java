/*
 * Chooses which of two server domains, both string resources, the app uses and stores the choice
 * in preferences. getDomain picks one at random when the stored value is "default". Otherwise it
 * returns the stored domain, or swaps to the other one when asked.
 */
package in.ixlevik.utils;

import android.content.Context;

import in.ixlevik.R;

import java.util.Random;

public class DomainHelper {

    private static final int DOMAIN_1 = R.string.domain_1;
    private static final int DOMAIN_2 = R.string.domain_2;
    public static final String PREFERENCE_DEFAULT_DOMAIN = "default";

    public static String getDomain(Context context, boolean shouldChangeDomain) {
        String currentDomain = PreferenceHelper.getDefaultDomain(context);
        if (currentDomain.equals(PREFERENCE_DEFAULT_DOMAIN)) {
            currentDomain = getRandomDomain(context);
        } else if (shouldChangeDomain) {
            // The swap is saved, so later calls without a change keep the new domain.
            currentDomain = getOtherDomain(context, currentDomain);
        }
        return currentDomain;
    }

    private static String getOtherDomain(Context context, String currentDomain) {
        String domain1 = context.getString(DOMAIN_1);
        String domain2 = context.getString(DOMAIN_2);

        String donain;

        if (currentDomain.equals(domain1)) {
            donain = domain2;
        } else if (currentDomain.equals(domain2)) {
            donain = domain1;
        } else {
            // A stored value that matches neither resource falls back to domain 1.
            donain = domain1;
        }

        PreferenceHelper.setDefaultDomain(context, donain);
        return donain;
    }

    private static String getRandomDomain(Context context) {
        Random randDomain = new Random();
        // nextInt(2) gives 0 or 1, so num + 1 selects case 1 or case 2; for example, 1 becomes
        // case 2 and picks domain 2.
        int num = randDomain.nextInt(2);
        String donain;

        switch (num + 1) {
            case 1:
                donain = context.getString(DOMAIN_1);
                break;
            case 2:
                donain = context.getString(DOMAIN_2);
                break;
            default:
                donain = context.getString(DOMAIN_1);
                break;
        }

        PreferenceHelper.setDefaultDomain(context, donain);
        return donain;
    }

}
