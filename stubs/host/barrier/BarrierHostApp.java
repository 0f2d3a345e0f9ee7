/*
 * The host's part under Robolectric, which binds no service by itself: as Android would, every
 * screen's bindService reaches the one real BluetoothLeService; the user has granted the Bluetooth
 * permissions; and a barrier (stand-in) is in range. robolectric.properties makes this the
 * application of every run.
 */
package barrier;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class BarrierHostApp extends Application {
    /** The one BluetoothLeService, as the screens get it. */
    public static BluetoothLeService service;

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BluetoothLeService.class), service.onBind(null));
        Barrier.current = new Barrier("C4:4F:33:0A:12:7B", "Barrier-01");
    }
}
