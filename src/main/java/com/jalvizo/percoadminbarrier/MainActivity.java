package com.jalvizo.percoadminbarrier;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalvizo.percoadminbarrier.database.DBHelper;
import com.jalvizo.percoadminbarrier.device.DeviceConfig;

/**
 * The start screen: the stored barriers in UnlockFragment, and the scan that adds one.
 */
public class MainActivity extends AppCompatActivity {

    public DBHelper dbHelper;
    private UnlockFragment unlockFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reads dbHelper while its view is inflated, so it is set first.
        dbHelper = new DBHelper(getApplicationContext());
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        unlockFragment = (UnlockFragment) getSupportFragmentManager().findFragmentById(R.id.unlock_fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh after a scan or a delete.
        unlockFragment.updateList();
    }

    /**
     * The barrier's address travels to DeviceConfig as the "address" extra.
     */
    public void connect(String address) {
        Intent intent = new Intent(this, DeviceConfig.class);
        intent.putExtra("address", address);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            // The barrier picked there shows up when this screen resumes and onResume rebuilds the
            // list.
            startActivity(new Intent(this, DeviceSelection.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
