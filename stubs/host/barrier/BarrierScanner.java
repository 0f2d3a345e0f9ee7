/*
 * Part of the barrier stand-in: Robolectric's BluetoothLeScanner shadow, where a scan finds the
 * barrier in range.
 */
package barrier;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class BarrierScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // Robolectric's scanner hands the results it holds to each scan that starts.
        if (Barrier.current != null) addScanResult(Barrier.current.advertisement());
        super.startScan(filters, settings, callback);
    }
}
