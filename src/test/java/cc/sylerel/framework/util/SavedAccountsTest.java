/*
 * Saves three accounts through AppUtil, the third with the same id and user name as the first, and
 * reads back the list held by DKMPlatform. The repeat replaces the first entry in place with its
 * newer password and session, instead of adding a third. Deleting that entry leaves one saved
 * account, which AppUtil.getUserData then returns.
 */
package cc.sylerel.framework.util;

import static org.junit.Assert.*;

import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.DKMPlatform;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void keepsListsAndDeletesAccounts() {
        x.setApp(RuntimeEnvironment.getApplication());
        AppUtil.saveDatatoFile(new UserData("1", "alice", "A", "pw1", "t1", "s1", "100", true));
        AppUtil.saveDatatoFile(new UserData("2", "bob", "B", "pw2", "t2", "s2", "200", false));
        AppUtil.saveDatatoFile(new UserData("1", "alice", "A", "pw3", "t3", "s3", "300", true));

        ArrayList<UserData> users = DKMPlatform.getInstance().getmAllUsers();
        assertEquals(2, users.size());
        assertEquals("alice", users.get(0).getUserName());
        assertEquals("pw3", users.get(0).getPassword());
        // The fifth constructor value is read back under "sessionid" and the boolean under
        // "checked".
        assertEquals("t3", users.get(0).get("sessionid"));
        assertEquals(Boolean.TRUE, users.get(0).get("checked"));
        assertEquals("bob", users.get(1).getUserName());

        AppUtil.deleteDataFile(users.get(0));
        users = AppUtil.getAllUserData(RuntimeEnvironment.getApplication());
        assertEquals(1, users.size());
        assertEquals("bob", AppUtil.getUserData().getUserName());
    }
}
