package in.ixlevik.utils;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import in.ixlevik.R;
import in.ixlevik.TestHost;

import static org.junit.Assert.assertEquals;

public class DomainHelperTest extends TestHost {

    @Test
    public void defaultPicksEitherAndStoresItBackupSwitchesUnknownFallsBackToFirst() {
        Context ctx = RuntimeEnvironment.getApplication();
        String d1 = ctx.getString(R.string.domain_1);
        String d2 = ctx.getString(R.string.domain_2);
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 64 && picked.size() < 2; i++) {
            PreferenceHelper.setDefaultDomain(ctx, "default");
            picked.add(DomainHelper.getDomain(ctx, true));
        }
        assertEquals(new HashSet<>(Arrays.asList(d1, d2)), picked);

        String first = DomainHelper.getDomain(ctx, false);
        String other = first.equals(d1) ? d2 : d1;
        assertEquals(first, PreferenceHelper.getDefaultDomain(ctx));
        assertEquals(other, DomainHelper.getDomain(ctx, true));
        assertEquals(other, DomainHelper.getDomain(ctx, false));
        assertEquals(first, DomainHelper.getDomain(ctx, true));

        PreferenceHelper.setDefaultDomain(ctx, "http://elsewhere/");
        assertEquals("http://elsewhere/", DomainHelper.getDomain(ctx, false));
        assertEquals(d1, DomainHelper.getDomain(ctx, true));
        assertEquals(d1, PreferenceHelper.getDefaultDomain(ctx));
    }
}
