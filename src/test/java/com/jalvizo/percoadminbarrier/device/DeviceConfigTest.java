package com.jalvizo.percoadminbarrier.device;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.jalvizo.percoadminbarrier.MainActivity;
import com.jalvizo.percoadminbarrier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import barrier.Barrier;

/** Job 4: connect, with the admin password stored, typed, mistyped, or set anew. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    @Test
    public void storedPasswordConnectsToTheBarrierScreen() {
        DeviceConfig screen = connected();
        assertEquals("Barrier-01", text(screen, R.id.textGrid));
        assertFalse(visible(screen, R.id.warning));
    }
}
