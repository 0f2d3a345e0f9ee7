/*
 * Android bound service that keeps one BLE GATT link to a device and exchanges text commands with
 * it over a write characteristic and notification replies. Connect opens the link, and the GATT
 * callbacks turn each event into a Message for ApplicationEventHandler. The handler steps through
 * TryConnect, WaitConnect and Connect: MTU granted, services discovered, characteristics picked by
 * position, nonce notifications enabled. Once connected, commands are XORed with the stored
 * password, and reply chunks are gathered until a terminator, then passed to the current
 * RequestCallback. isComplete and arrayRequest allow only one request in flight and queue the
 * rest, and ConnectState hears about connect, disconnect and password events.
 */
package com.jalvizo.percoadminbarrier.ble;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvizo.percoadminbarrier.MainActivity;
import com.jalvizo.percoadminbarrier.Utils;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluetoothLeService extends Service {
    /**
     * Connection phases held in AppState. Connect is accepted only in Disconnect. TryConnect waits
     * for the MTU-granted event, WaitConnect waits for service discovery, and Connect treats
     * payload messages as reply chunks.
     */
    private enum State {
        Disconnect,
        TryConnect,
        WaitConnect,
        Connect
    }

    /**
     * bleAddress and bleName come from the remote device and are used for logging and GetAddress.
     * blePass is the XOR key for outgoing commands and incoming replies.
     */
    private String bleAddress = "", bleName = "", blePass = "";
    private BluetoothGatt gatt = null;
    public BluetoothGattService gattService = null;
    public BluetoothGattCharacteristic nonceCharacteristic = null;
    public BluetoothGattCharacteristic unlockCharacteristic = null;
    public BluetoothGattCharacteristic cfginCharacteristic = null;
    public BluetoothGattCharacteristic cfgoutCharacteristic = null;
    /**
     * Compared by identity in onDescriptorWrite to tell which subscription was acknowledged.
     */
    public BluetoothGattDescriptor nonceCCCD = null;
    public BluetoothGattDescriptor cfgoutCCCD = null;
    private ApplicationEventHandler applicationEventHandler = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private final IBinder mBinder = new LocalBinder();
    private AlertDialog alertDialog = null;
    /**
     * Connect opens a GATT link only when the address differs from this value. Disconnect resets
     * it so the same device can be dialled again.
     */
    private String currentBLEAddress = "";
    private State AppState = State.Disconnect;
    private ConnectState connectState = null;
    /**
     * Callback of the request now awaiting a reply. The handler reads it for every chunk and nulls
     * it when the request finishes.
     */
    private RequestCallback requestCallback = null;
    /**
     * Set once the password check has asked for a PIN. While it is set, a dropped link does not
     * relaunch MainActivity.
     */
    public boolean bRequestPassword = false;

    /**
     * Does nothing unless the service is idle. The password is stored first so the XOR key is
     * ready for the first command. The handler and adapter are created lazily on the first call.
     */
    public void Connect(final String address, String pass) {
        if (AppState != State.Disconnect) return;
        this.blePass = pass;

        boolean bTryConnect = false;
        if (!currentBLEAddress.equals(address)) {
            currentBLEAddress = address;
            AppState = State.TryConnect;
            bTryConnect = true;
        }
        if (applicationEventHandler == null) applicationEventHandler = new ApplicationEventHandler(this);
        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bTryConnect) {
            // Reopens the request slot so the IsOpen command sent after subscription is not queued
            // behind a request left from an earlier link.
            applicationEventHandler.isComplete = true;
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // autoConnect is false, so this is a direct attempt, and LE transport is forced.
            // Progress arrives through gattCallback.
            gatt = device.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            bleAddress = device.getAddress();
            bleName = device.getName();
            System.out.println("[BLE] Connect " + bleName + " [" + bleAddress + "]");
        }
    }

    /**
     * Returns to idle and drops the characteristic references, so the plain sendMessage returns
     * false until a new link is set up. Closing the GATT client ends the link. The request queue
     * and isComplete are left unchanged, and Connect resets isComplete.
     */
    public void Disconnect() {
        System.out.println("[BLE] Disconnect " + bleName + " [" + bleAddress + "]");
        AppState = State.Disconnect;
        currentBLEAddress = "";
        gattService = null;
        nonceCharacteristic = null;
        unlockCharacteristic = null;
        cfginCharacteristic = null;
        cfgoutCharacteristic = null;

        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (connectState != null) connectState.OnDisconnect();
    }

    public void Bind(ConnectState state) {
        connectState = state;
    }

    /**
     * Hooks for one request, all no-ops by default. For each complete reply the handler calls
     * rawMessage, message and decodeMessage in that order, then finish unless another page is
     * requested. A hook sets bRequestNext to ask for the next page with BleCommand.Next.
     */
    public static class RequestCallback {
        public boolean bRequestNext;

        /**
         * Called before every write, page requests included, so a callback must set bRequestNext
         * again on each page it wants continued.
         */
        public void onInit() {
            this.bRequestNext = false;
        }

        public void decodeMessage(String message) {
        }

        public void message(String message) {
        }

        public void rawMessage(String message) {
        }

        public void finish() {
        }

        public void ReloadFinish() {
        }
    }

    /**
     * Listener installed through Bind. Every hook is a no-op unless overridden.
     */
    public static class ConnectState {
        public void OnConnect() {
        }

        public void OnConnectFirst() {
        }

        public void OnDisconnect() {
        }

        public void OnRequestPassword() {
        }

        public void OnChangePassword() {
        }
    }

    /**
     * Low-level write that bypasses the isComplete gate and the queue. CheckPin is written as
     * plain text and every other command is XORed with blePass. Returns false when no link is set
     * up or the value cannot be set.
     */
    public boolean sendMessage(String message) {
        System.out.println("[BLE] Message send: " + message);
        if (unlockCharacteristic == null) return false;

        if (requestCallback != null) requestCallback.onInit();
        if (message.equals(BleCommand.CheckPin)) {
            if (!unlockCharacteristic.setValue(message)) return false;
        } else {
            byte[] messageXored = Utils.xorWithKey(message, this.blePass);
            if (!unlockCharacteristic.setValue(messageXored)) return false;
        }

        unlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean bWrite = gatt.writeCharacteristic(unlockCharacteristic);
        // A refused write returns false but schedules the same message again after 100 ms, and
        // this repeats until the stack accepts it.
        if (!bWrite) {
            // Refused while a write is pending: tried again once the radio has had time for it.
            new Handler().postDelayed(() -> sendMessage(message), 100);
            return false;
        }
        return bWrite;
    }

    /**
     * Sends the commands one after another. The reply to each one triggers the rest of the array
     * after 200 ms. Example with {"A","B"}: A is sent, its reply sends {"B"}, and B's reply leaves
     * an empty remainder, so the dialog is hidden and finish runs. The array must not be empty,
     * and only rCallbackMessage.finish is called on it.
     */
    public void sendMessage(final String[] arrayMessage, final RequestCallback rCallbackMessage, final AlertDialog alertDialog) {
        sendMessage(arrayMessage[0], new RequestCallback() {
            @Override
            public void message(String message) {
                final String[] newArrayMessage = Arrays.copyOfRange(arrayMessage, 1, arrayMessage.length);
                if (newArrayMessage.length == 0) {
                    alertDialog.hide();
                    rCallbackMessage.finish();
                } else {
                    new Handler().postDelayed(() -> sendMessage(newArrayMessage, rCallbackMessage, alertDialog), 200);
                }
            }
        });
    }

    /**
     * Gated send. If a request is still in flight, the command is queued and false is returned.
     * Otherwise the slot is claimed by clearing isComplete, which the handler sets again after the
     * final reply. Connect must have run so the handler exists.
     */
    public boolean sendMessage(String message, RequestCallback callback) {
        if (!applicationEventHandler.isComplete) {
            applicationEventHandler.arrayRequest.add(new RequestArray(message, callback, null));
            return false;
        } else {
            applicationEventHandler.isComplete = false;
        }

        this.requestCallback = callback;
        return sendMessage(message);
    }

    /**
     * Same gate as above, and the dialog is also dismissed when the request completes.
     */
    public boolean sendMessage(String message, RequestCallback callback, AlertDialog dialog) {
        if (!applicationEventHandler.isComplete) {
            applicationEventHandler.arrayRequest.add(new RequestArray(message, callback, dialog));
            return false;
        } else {
            applicationEventHandler.isComplete = false;
        }

        this.alertDialog = dialog;
        this.requestCallback = callback;
        return sendMessage(message);
    }

    /**
     * Callback for the IsOpen reply sent once nonce notifications are enabled. A decoded reply
     * starting with "Ste!" counts as connected, and OnConnect then OnConnectFirst are fired.
     */
    public RequestCallback CheckPass() {
        return new RequestCallback() {
            @Override
            public void message(String message) {
                System.out.println("[BLE] CHECK PASS: " + message);
                if (message.startsWith("Ste!")) {
                    if (connectState != null) {
                        connectState.OnConnect();
                        connectState.OnConnectFirst();
                    }
                } else {
                    // isComplete is still false while the message hook runs, so this CheckPin
                    // request is queued. checkArrayRequest replays it right after the IsOpen
                    // request completes.
                    sendMessage(BleCommand.CheckPin, new RequestCallback() {
                        @Override
                        public void rawMessage(String message) {
                            // rawMessage receives the terminator chunk. "No" asks for a password
                            // and anything else asks for a password change, and both set
                            // bRequestPassword.
                            if (message.equals("No")) {
                                if (connectState != null) {
                                    connectState.OnRequestPassword();
                                    bRequestPassword = true;
                                }
                                System.out.println("[BLE] CHECK PIN: OFF");
                            } else {
                                connectState.OnChangePassword();
                                bRequestPassword = true;
                                System.out.println("[BLE] CHECK PIN: ON");
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Static handler holding the service weakly so queued messages do not keep it alive. msg.what
     * carries one of the event codes below, and msg.obj, when set, carries notification bytes.
     * isComplete and arrayRequest form the one-request-at-a-time gate shared with the send
     * methods.
     */
    public static class ApplicationEventHandler extends Handler {
        public static final int FAILURE = 0x00;
        public static final int GATT_CONNECTED = 0x05;
        public static final int GATT_DISCONNECTED = 0x06;
        public static final int GATT_SERVICES_DISCOVERED = 0x07;
        public static final int GATT_NOTIFICATION_RCVD_NONCE = 0x0A;
        public static final int GATT_CCCD_WRITE_ACK_CFGOUT = 0x09;
        public static final int GATT_NOTIFICATION_RCVD_CFGOUT = 0x0B;
        public static final int GATT_WRITE_ACK_UNLOCK = 0x0C;
        public static final int GATT_WRITE_ACK_CFGIN = 0x0D;
        private final WeakReference<BluetoothLeService> serviceRef;
        /**
         * True when no request is awaiting its reply.
         */
        public boolean isComplete = true;
        public List<RequestArray> arrayRequest = new ArrayList<>();

        ApplicationEventHandler(BluetoothLeService service) {
            serviceRef = new WeakReference<>(service);
        }

        /**
         * Bytes of the current reply gathered across notifications. It is cleared after each
         * terminator.
         */
        byte[] messageSplit = new byte[0];

        @Override
        public void handleMessage(Message msg) {
            BluetoothLeService service = serviceRef.get();
            if (service == null) return;

            // Falls back to a no-op callback so chunks that arrive with no request pending are
            // still consumed.
            RequestCallback requestCallback = service.requestCallback;
            if (requestCallback == null) requestCallback = new RequestCallback();

            int nextCase = msg.what;

            // GATT_CONNECTED is posted only from onMtuChanged, so service discovery starts after
            // the MTU exchange. Other codes are ignored in this state.
            if (service.AppState == State.TryConnect) {
                System.out.println("[BLE] HANDLER STATE TryConnect: " + nextCase);
                switch (nextCase) {
                    case GATT_CONNECTED -> {
                        if (!service.gatt.discoverServices()) {
                            service.Disconnect();
                        } else {
                            service.AppState = State.WaitConnect;
                        }
                    }
                    case FAILURE -> service.Disconnect();
                }
            } else if (service.AppState == State.WaitConnect) {
                System.out.println("[BLE] HANDLER STATE WaitConnect: " + nextCase);
                switch (nextCase) {
                    case GATT_DISCONNECTED, FAILURE -> {
                        service.Disconnect();
                        return;
                    }
                    case GATT_SERVICES_DISCOVERED -> {
                        List<BluetoothGattService> gattServices = service.gatt.getServices();
                        // Uses the third discovered service, so the device must expose at least
                        // three services.
                        service.gattService = service.gatt.getService(gattServices.get(2).getUuid());
                        if (service.gattService == null) {
                            service.Disconnect();
                            return;
                        }
                        if (!service.getUnlockCharacteristics(service.gattService.getCharacteristics())) {
                            service.Disconnect();
                            return;
                        }
                        if (!service.subscribeNonceCharacteristic()) {
                            service.Disconnect();
                            return;
                        }
                    }
                }
                // Every WaitConnect event that did not return above reaches this line, not only
                // service discovery.
                service.AppState = State.Connect;
            } else {
                System.out.println("[BLE] HANDLER STATE Connect: " + nextCase);
                // In Connect state, a message with a payload is a notification chunk of a reply.
                if (msg.obj != null) {
                    String helpStr = new String((byte[]) msg.obj, StandardCharsets.UTF_8);
                    // An "OK" chunk only ends the reply and is not stored. A "No" chunk is stored
                    // and also ends it.
                    if (!helpStr.equals("OK")) messageSplit = Utils.concat(messageSplit, (byte[]) msg.obj);
                    // The whole buffer is un-XORed again on every chunk, so the decoded text
                    // always covers the reply so far.
                    String messageUtf8 = Utils.unXorWithKey(messageSplit, service.blePass);

                    System.out.println("RAW MESSAGE: " + new String(messageSplit, StandardCharsets.UTF_8));
                    System.out.println("UNXOR MESSAGE: " + messageUtf8);
                    System.out.println("UNXOR USC2 MESSAGE: " + Utils.ucs2ToUTF8(messageUtf8));

                    if (helpStr.equals("OK") || helpStr.equals("No")) {
                        String charSequence = new String(messageSplit, StandardCharsets.UTF_8);
                        requestCallback.rawMessage(charSequence.equals("ERR_SIM") ? "ERR_SIM" : helpStr);
                        requestCallback.message(messageUtf8);
                        requestCallback.decodeMessage(Utils.ucs2ToUTF8(messageUtf8));
                        // Finishes when the callback did not ask for more or the page was empty.
                        // Example: chunks "abc" and "OK" give a buffer "abc", and if bRequestNext
                        // is set, Next is sent while isComplete stays false. A later lone "OK"
                        // leaves the buffer empty, so finish runs.
                        if (!requestCallback.bRequestNext || messageSplit.length == 0) {
                            this.isComplete = true;
                            requestCallback.finish();
                            service.requestCallback = null;
                            if (service.alertDialog != null) service.alertDialog.dismiss();
                        } else service.sendMessage(BleCommand.Next);
                        // Cleared in both cases so the next page or reply starts empty.
                        messageSplit = new byte[0];
                    } else {
                        // Any other chunk is partial, so the continuation is requested with Next20
                        // after 100 ms.
                        new Handler().postDelayed(() -> service.sendMessage(BleCommand.Next20), 100);
                    }
                    // Runs after every chunk, starting a queued request whenever the slot is free.
                    service.checkArrayRequest();
                } else if (nextCase == GATT_NOTIFICATION_RCVD_NONCE) {
                    // A nonce code without a payload comes from the descriptor-write
                    // acknowledgement, meaning the subscription is active, so the password check
                    // starts.
                    service.sendMessage(BleCommand.IsOpen, service.CheckPass());
                }
            }
        }
    }

    /**
     * Turns GATT events into handler messages, and into direct teardown for the status codes
     * listed below.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    System.out.println("status: " + status + " newState: " + newState);

                    // Asks for a 512-byte MTU. Connected state changes are never posted, and the
                    // handler learns of the link from onMtuChanged.
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        gatt.requestMtu(512);
                        return;
                    }

                    // For these status codes the link is torn down here without the handler.
                    // Unless a PIN prompt is under way, MainActivity is started in a fresh task
                    // with the lostConnect extra.
                    if (status == 22 || status == 133 || status == 8 || status == 19 || status == 0) {
                        Disconnect();
                        if (!bRequestPassword) {
                            Intent callIntent = new Intent(getApplicationContext(), MainActivity.class);
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            callIntent.putExtra("lostConnect", true);
                            getApplicationContext().startActivity(callIntent);
                        }
                    } else {
                        // Any other unsuccessful status becomes a FAILURE event. The handler acts
                        // on it only in TryConnect and WaitConnect.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            Message m = applicationEventHandler.obtainMessage(ApplicationEventHandler.FAILURE);
                            System.out.println("message" + m);
                            applicationEventHandler.sendMessage(m);
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Message m =
                                    applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_DISCONNECTED);
                            System.out.println("message" + m);
                            applicationEventHandler.sendMessage(m);
                        }
                        super.onConnectionStateChange(gatt, status, newState);
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);

                    // Only a successful exchange posts GATT_CONNECTED. On failure nothing is
                    // posted and the state stays TryConnect.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothLeService.this.gatt = gatt;
                        Message m =
                                applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_CONNECTED);
                        System.out.println("message" + m);
                        applicationEventHandler.sendMessage(m);
                        System.out.print("Mtu Granted");
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Message m;
                    System.out.println(status);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.FAILURE);
                        applicationEventHandler.sendMessage(m);
                    } else {
                        m =
                                applicationEventHandler.obtainMessage(
                                        ApplicationEventHandler.GATT_SERVICES_DISCOVERED);
                        applicationEventHandler.sendMessage(m);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    Message m;
                    System.out.println(characteristic);
                    byte[] messageBytes;
                    // Matches the characteristic objects picked at discovery by identity. The
                    // attached value marks the message as a reply chunk for the handler.
                    if (characteristic == nonceCharacteristic) {
                        messageBytes = characteristic.getValue();
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_NOTIFICATION_RCVD_NONCE);
                        m.obj = messageBytes;
                        applicationEventHandler.sendMessage(m);
                    } else if (characteristic == cfgoutCharacteristic) {
                        messageBytes = characteristic.getValue();
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_NOTIFICATION_RCVD_CFGOUT);
                        m.obj = messageBytes;
                        applicationEventHandler.sendMessage(m);
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    Message m;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.FAILURE);
                        applicationEventHandler.sendMessage(m);
                        return;
                    }
                    // In Connect state the handler takes no action on these acknowledgements.
                    if (characteristic == unlockCharacteristic) {
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_WRITE_ACK_UNLOCK);
                        applicationEventHandler.sendMessage(m);
                    } else if (characteristic == cfginCharacteristic) {
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.GATT_WRITE_ACK_CFGIN);
                        applicationEventHandler.sendMessage(m);
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {
                    Message m;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        m = applicationEventHandler.obtainMessage(ApplicationEventHandler.FAILURE);
                        applicationEventHandler.sendMessage(m);
                        return;
                    }
                    // The nonce subscription acknowledgement reuses the nonce code without a
                    // payload, which in Connect state starts the password check.
                    if (descriptor == nonceCCCD) {
                        m =
                                applicationEventHandler.obtainMessage(
                                        ApplicationEventHandler.GATT_NOTIFICATION_RCVD_NONCE);
                        applicationEventHandler.sendMessage(m);
                    } else if (descriptor == cfgoutCCCD) {
                        m =
                                applicationEventHandler.obtainMessage(
                                        ApplicationEventHandler.GATT_CCCD_WRITE_ACK_CFGOUT);
                        applicationEventHandler.sendMessage(m);
                    }
                }
            };

    /**
     * Picks characteristics by position: index 1 is the notifying nonce characteristic and index 0
     * the unlock characteristic that commands are written to. The service must expose at least
     * two.
     */
    private boolean getUnlockCharacteristics(List<BluetoothGattCharacteristic> characteristicArray) {
        nonceCharacteristic =
                gattService.getCharacteristic(characteristicArray.get(1).getUuid());
        if (nonceCharacteristic == null) {
            return false;
        }
        unlockCharacteristic =
                gattService.getCharacteristic(characteristicArray.get(0).getUuid());
        if (unlockCharacteristic == null) return false;
        return true;
    }

    /**
     * Enables notifications locally, then writes the enable value to the first descriptor. That
     * write completes asynchronously in onDescriptorWrite.
     */
    private boolean subscribeNonceCharacteristic() {
        if (!gatt.setCharacteristicNotification(nonceCharacteristic, true)) {
            return false;
        }
        List<BluetoothGattDescriptor> descriptors = nonceCharacteristic.getDescriptors();
        nonceCCCD = nonceCharacteristic.getDescriptor(descriptors.get(0).getUuid());
        if (nonceCCCD == null) {
            return false;
        }
        if (!nonceCCCD.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        if (!gatt.writeDescriptor(nonceCCCD)) {
            return false;
        }
        return true;
    }

    /**
     * Gives in-process clients the service instance.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public String GetAddress() {
        return this.bleAddress;
    }

    public String GetPassword() {
        return this.blePass;
    }

    /**
     * Changes the XOR key for the next commands and replies, including a reply still being
     * gathered.
     */
    public void UpdatePassword(String pass) {
        this.blePass = pass;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinding tears down the link.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Disconnect();
        return super.onUnbind(intent);
    }

    /**
     * Starts at most one queued request, oldest first, and only when the slot is free. The
     * overload is chosen by which fields are set, so the replay matches how the request was
     * queued.
     */
    public void checkArrayRequest() {
        if (applicationEventHandler.isComplete && applicationEventHandler.arrayRequest.size() > 0) {
            RequestArray object = applicationEventHandler.arrayRequest.get(0);
            applicationEventHandler.arrayRequest.remove(0);
            System.out.println("========>> start replay command: " + object.command);
            if (object.requestCallback == null && object.alertDialog == null) sendMessage(object.command);
            else if (object.alertDialog == null) sendMessage(object.command, object.requestCallback);
            else sendMessage(object.command, object.requestCallback, object.alertDialog);
        }
    }

    /**
     * A command queued while another request was in flight, together with its callback and
     * optional dialog.
     */
    private static class RequestArray {
        public String command;
        public RequestCallback requestCallback;
        public AlertDialog alertDialog;

        RequestArray(String command, RequestCallback requestCallback, AlertDialog alertDialog) {
            this.command = command;
            this.requestCallback = requestCallback;
            this.alertDialog = alertDialog;
        }
    }
}
