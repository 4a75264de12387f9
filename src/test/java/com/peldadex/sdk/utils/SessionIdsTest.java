/*
 * Checks two identifiers. The union id from UnionIdManager must come back unchanged from a new
 * manager instance. ReportSDK.updateASession must give RSession a new ASession on every call while
 * its LSession stays the same.
 */
package com.peldadex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.adreport.UnionIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class SessionIdsTest {

    @Test
    public void unionIdIsKeptAcrossCalls() {
        UnionIdManager.initPreferences(RuntimeEnvironment.getApplication());
        String first = UnionIdManager.instance.getUnionId();
        // The id is expected to be 36 characters long.
        assertEquals(36, first.length());
        // A second, fresh instance returns the same id, so the id lives in the preferences set up
        // by initPreferences rather than in the first instance.
        assertEquals(first, new UnionIdManager().getUnionId());
    }

    @Test
    public void apiSessionIsRenewedByEachTouristStartWhileTheLifecycleSessionStays() {
        String life = RSession.get().getLSession();
        // Called twice: the second ASession must differ from the first, while the LSession read
        // before both calls must be unchanged.
        ReportSDK.getInstance().updateASession();
        String api = RSession.get().getASession();
        assertNotNull(api);
        ReportSDK.getInstance().updateASession();
        assertNotEquals(api, RSession.get().getASession());
        assertEquals(life, RSession.get().getLSession());
    }
}
