/*
 * Runs FindAndSortUsersAndGroups against the machine the test runs on, so it passes only where the
 * accounts root, db2inst1 and db2inst2 and the group db2iadm1 exist.
 */
package any.utils.DB2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class FindAndSortUsersAndGroupsTest {

    @Test
    public void usersAndGroupsWithGroupIds() throws Exception {
        FindAndSortUsersAndGroups finder = new FindAndSortUsersAndGroups(DB2ServerTest.log);
        ArrayList users = finder.findUsers();
        ArrayList groups = finder.findGroups();
        assertTrue(users.contains("root") && users.contains("db2inst1") && users.contains("db2inst2"));
        assertTrue(groups.contains("db2iadm1"));
        assertEquals("0", finder.theGroupIdPerUserName.get("root"));
        // The two maps are chained: a user name gives a group id, and that id, as the key of
        // theGroupIdPerGroupName, gives the group name.
        assertEquals("db2iadm1", finder.theGroupIdPerGroupName.get(finder.theGroupIdPerUserName.get("db2inst1")));
        assertEquals("db2iadm2", finder.theGroupIdPerGroupName.get(finder.theGroupIdPerUserName.get("db2inst2")));
    }
}
