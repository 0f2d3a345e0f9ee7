/*
 * Part of the barrier stand-in: Robolectric's BluetoothGatt shadow, with the barrier's service
 * third in discovery on every run (the app takes getServices().get(2), and Robolectric keeps
 * discoverable services in a set), the app's writes reaching the barrier, and discovery failing
 * when the barrier is told to.
 */
package barrier;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Comparator;
import java.util.List;

@Implements(BluetoothGatt.class)
public class BarrierGatt extends ShadowBluetoothGatt {
    @RealObject
    BluetoothGatt realGatt;
    Barrier barrier;

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = super.getServices();
        services.sort(Comparator.comparing(BluetoothGattService::getUuid));
        return services;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (barrier == null || !barrier.discoveryFailure) return super.discoverServices();
        getGattCallback().onServicesDiscovered(realGatt, BluetoothGatt.GATT_FAILURE);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written && barrier != null) barrier.received(realGatt, characteristic.getValue());
        return written;
    }
}
