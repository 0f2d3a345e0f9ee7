/*
 * Checks DBHelper's rows in a Robolectric database: a second add for the same address changes
 * nothing, updates set one column each, the list gives address, name, password and description
 * with null for fields never set, and a deleted address yields an empty row and id -1.
 */
package com.jalvizo.percoadminbarrier.database;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The stored barriers' rows: address, name, password, description. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void rowsAreAddedOnceUpdatedReadAndDeleted() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.addDevice("C4:4F:33:0A:12:7B", "Barrier-01");
        // Same address again: the row keeps its first name, as the list assertion below shows.
        db.addDevice("C4:4F:33:0A:12:7B", "Renamed");
        db.addDevice("C4:4F:33:0A:12:7C", "Gate-2");
        db.updateDevice("C4:4F:33:0A:12:7B", "password", "admin1");
        db.updateDevice("C4:4F:33:0A:12:7C", "description", "Въезд");

        assertEquals(Arrays.asList(Arrays.asList("C4:4F:33:0A:12:7B", "Barrier-01", "admin1", null),
                Arrays.asList("C4:4F:33:0A:12:7C", "Gate-2", null, "Въезд")), db.getDeviceList());
        // The second row added gets id 2.
        assertEquals(2, db.getDeviceIdByAddress("C4:4F:33:0A:12:7C"));

        db.deleteDevice("C4:4F:33:0A:12:7B");
        assertEquals(List.of(), db.getDeviceInfoByAddress("C4:4F:33:0A:12:7B"));
        // -1 marks an address with no row.
        assertEquals(-1, db.getDeviceIdByAddress("C4:4F:33:0A:12:7B"));
        assertEquals(1, db.getDeviceList().size());
    }
}
