/*
 * Scans for Bluetooth LE devices once the runtime permissions are granted, lists each found device
 * once, and on a tap stores its address and name through DBHelper and closes. The scan callback
 * fills two parallel lists and the adapter in the same order, so a tapped row's position indexes
 * both lists. startScan either requests missing permissions and returns, or starts the scan;
 * onRequestPermissionsResult calls it again once every permission is granted. The menu item
 * toggles the scan, and onDestroy stops it.
 */
package com.jalvizo.percoadminbarrier;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvizo.percoadminbarrier.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for barriers; a tap on a found one stores it and returns to the main list.
 */
public class DeviceSelection extends AppCompatActivity {
    /**
     * Ties the request made in startScan to its result in onRequestPermissionsResult; results with
     * any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private DBHelper dbHelper;
    private BluetoothLeScanner scanner;
    /**
     * True only while scanCallback is registered with the scanner, so stopScan stops the radio
     * only for a running scan and the menu item knows which way to toggle.
     */
    private boolean scanning = false;
    private TextView scanStatus;
    private ArrayAdapter<String> adapter;
    /**
     * deviceAddress and deviceNames stay parallel with the adapter rows: entry i of each belongs
     * to row i, which the item click relies on.
     */
    private final List<String> deviceAddress = new ArrayList<>();
    private final List<String> deviceNames = new ArrayList<>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Each device is listed once, however often it advertises.
            if (deviceAddress.contains(device.getAddress())) return;
            // A device that advertises no name is stored and shown under its address, so the name
            // list never holds null.
            String name = device.getName() != null ? device.getName() : device.getAddress();
            deviceAddress.add(device.getAddress());
            deviceNames.add(name);
            // The row shows the name and, on a second line, the address.
            adapter.add(name + "\n" + device.getAddress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new DBHelper(getApplicationContext());
        scanStatus = findViewById(R.id.textViewScanStatus);

        ListView listView = findViewById(R.id.listView_deviceselection);
        adapter = new ArrayAdapter<>(this, R.layout.textview_deviceselection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The scan is stopped first; then the address and name at the tapped position are
            // stored, and the screen closes back to its caller.
            stopScan();
            dbHelper.addDevice(deviceAddress.get(position), deviceNames.get(position));
            finish();
        });

        // Scanning starts at once; without permissions this only requests them, and the scan
        // starts later from onRequestPermissionsResult.
        startScan();
    }

    /**
     * From API level 31 (S) scanning needs the Bluetooth scan and connect permissions; on earlier
     * versions it needs fine location.
     */
    private String[] scanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private void startScan() {
        // If any permission is missing, the whole set is requested in one go and the method
        // returns without scanning.
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, scanPermissions(), PERMISSION_REQUEST_CODE);
                return;
            }
        }
        // No filters or settings are passed, so results are not narrowed to any particular device.
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanner.startScan(scanCallback);
        scanning = true;
        scanStatus.setText(R.string.scanning);
    }

    private void stopScan() {
        // Guarded so a stop without a running scan, or before scanner is set, does not touch the
        // radio; the status text is reset either way.
        if (scanning) scanner.stopScan(scanCallback);
        scanning = false;
        scanStatus.setText(R.string.notscanning);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        // The first denied permission shows a toast explaining why it is needed and leaves the
        // scan off; only when every result is granted does startScan run again.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, permissionRequestText(permissions[i]), Toast.LENGTH_LONG).show();
                scanStatus.setText(R.string.notscanning);
                return;
            }
        }
        startScan();
    }

    /**
     * Maps a permission to its explanation string; anything other than the two Bluetooth
     * permissions falls back to the fine-location text.
     */
    private int permissionRequestText(String permission) {
        if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) return R.string.permission_request_ble_scan;
        if (permission.equals(Manifest.permission.BLUETOOTH_CONNECT)) return R.string.permission_request_ble_connect;
        return R.string.permission_request_fine_location;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deviceselection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item starts or stops the scan depending on the scanning flag.
        if (item.getItemId() == R.id.action_startscanning) {
            if (scanning) stopScan();
            else startScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
    }
}
