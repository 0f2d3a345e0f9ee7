/*
 * Stand-in for the barrier gate, the Bluetooth LE device that the app administers; these machines
 * have none. It answers the app's own BluetoothLeService through Robolectric's Bluetooth shadows
 * (BarrierGatt), and every reply is computed from the state below. The link is as the service
 * uses it: the app writes commands to characteristic 0 of the third service, XORed with the key
 * (the admin password, or the barrier's name while none is set), and the barrier notifies its
 * replies on characteristic 1 in chunks of 20 bytes, XORed the same way: the app asks for each
 * next chunk with "next20", "OK" ends a reply, "No" ends one too, and "next" asks for a list's
 * next record. Contacts and the balance travel as UCS-2 (UTF-16BE).
 */
package barrier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

public class Barrier {
    static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    static final UUID BARRIER_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UNLOCK = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NONCE = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int CHUNK = 20;
    static final byte[] OK = "OK".getBytes(StandardCharsets.US_ASCII);
    static final byte[] NO = "No".getBytes(StandardCharsets.US_ASCII);

    /** The barrier in range of the phone; BarrierHostApp puts one there for every run. */
    public static Barrier current;

    public final String address;
    public String name;
    /** The admin password; null while none is set, and then the name is the key. */
    public String adminKey;
    public String userPassword = "";
    /** The barrier's clock, as yy/MM/dd,HH:mm. */
    public String clock = new SimpleDateFormat("yy/MM/dd,HH:mm").format(new Date());
    public final byte[] defaultConfig = {0x01, 0x00, 0x01, 0x00, 0x0A, 0x1E, 0x00, 0x40,
            (byte) 0xFB, 0x05, 0x3C, 0x00, 0x08, 0x00, 0x14, 0x00};
    public byte[] config = defaultConfig.clone();
    public int gsmMode = 0;
    public String ussd = "*100#";
    public String balance = "Баланс 150 руб.";
    /** When set, the SIM card does not answer and readBalance gets ERR_SIM. */
    public boolean simError = false;
    /** BLE, MCU 1, MCU 2 and bootloader versions. */
    public String[] version = {"2.1", "1.7", "1.3", "0.9"};
    /** Records: yyMMddhhmmss, then hex pairs: type and nine values. */
    public final List<String> log = new ArrayList<>();
    /** Records: number and name, after a "*" token when the contact is highlighted. */
    public final List<String> contacts = new ArrayList<>();
    /** The three flag masks that isOpen reports. */
    public final int[] flags = new int[3];
    /** When not 0, a connect fails with this status, as when the barrier is out of reach. */
    public int connectFailure = 0;
    /** When set, the service discovery of a link fails. */
    public boolean discoveryFailure = false;

    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic nonce;
    private final Deque<byte[]> chunks = new ArrayDeque<>();
    private final Deque<byte[]> records = new ArrayDeque<>();

    public Barrier(String address, String name) {
        this.address = address;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        // Every connectGatt of the app, reconnects included, reaches the barrier and connects.
        shadowDevice.setGattConnectionInterceptor(this::connected);
    }

    /** What a scan finds while the barrier advertises. */
    ScanResult advertisement() {
        return new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
    }

    private void connected(BluetoothGatt gatt) {
        if (connectFailure != 0) {
            BarrierGatt failed = Shadow.extract(gatt);
            radio.post(() -> fromStack(() -> failed.getGattCallback()
                    .onConnectionStateChange(gatt, connectFailure, BluetoothProfile.STATE_DISCONNECTED)));
            return;
        }
        this.gatt = gatt;
        chunks.clear();
        records.clear();
        BluetoothGattService service = new BluetoothGattService(BARRIER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic unlock = new BluetoothGattCharacteristic(UNLOCK,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        nonce = new BluetoothGattCharacteristic(NONCE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        nonce.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(unlock);
        service.addCharacteristic(nonce);

        BarrierGatt link = Shadow.extract(gatt);
        link.barrier = this;
        link.addDiscoverableService(new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        link.addDiscoverableService(new BluetoothGattService(GENERIC_ATTRIBUTE, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(nonce);
        radio.post(() -> fromStack(() -> link.notifyConnection(address)));
    }

    /**
     * Android's Bluetooth stack reports a link's coming and going on a binder thread, not on the
     * app's main thread; the barrier waits until the app has taken the report.
     */
    private static void fromStack(Runnable report) {
        Thread binder = new Thread(report, "binder");
        binder.start();
        try {
            binder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Drops the link, as the barrier does after checkPin and devname, or at any other time. */
    public void dropLink() {
        BluetoothGatt dropped = gatt;
        radio.post(() -> {
            chunks.clear();
            records.clear();
            BarrierGatt link = Shadow.extract(dropped);
            fromStack(() -> link.notifyDisconnection(address));
        });
    }

    /** A write of the app on the unlock characteristic; the answer goes out over the air. */
    void received(BluetoothGatt from, byte[] value) {
        if (from != gatt) return;
        byte[] written = value.clone();
        radio.post(() -> answer(written));
    }

    private String key() {
        return adminKey != null ? adminKey : name;
    }

    /** The link's XOR: the key's length plus 0x37, then the key's bytes, over and over. */
    static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = ((char) (key.length() + 0x37) + key).getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[data.length];
        for (int j = 0; j < data.length; j++)
            out[j] = (byte) (data[j] ^ keyBytes[j % keyBytes.length]);
        return out;
    }

    private void notifyApp(byte[] value) {
        nonce.setValue(value);
        ((BarrierGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, nonce, value);
    }

    /** Sends a reply's first chunk and keeps the rest for next20; an empty reply is a bare OK. */
    private void reply(byte[] data) {
        chunks.clear();
        for (int i = 0; i < data.length; i += CHUNK)
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)));
        notifyApp(chunks.isEmpty() ? OK : chunks.poll());
    }

    private void replyList(List<byte[]> list) {
        records.clear();
        records.addAll(list);
        reply(records.isEmpty() ? new byte[0] : records.poll());
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] ucs2(String text) {
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) out.append(String.format("%02X", b));
        return out.toString();
    }

    private static String number(String contact) {
        String[] tokens = contact.split(" ");
        return tokens[0].contains("*") ? tokens[1] : tokens[0];
    }

    private void answer(byte[] written) {
        if (new String(written, StandardCharsets.ISO_8859_1).equals("checkPin")) {
            // Sent plain: "No" when an admin password is set, anything else when none is.
            notifyApp(adminKey != null ? NO : OK);
            dropLink();
            return;
        }
        String key = key();
        String command = new String(xor(written, key), StandardCharsets.ISO_8859_1);
        if (command.equals("next20")) {
            notifyApp(chunks.isEmpty() ? OK : chunks.poll());
            return;
        }
        if (command.equals("next")) {
            if (records.isEmpty()) notifyApp(OK);
            else reply(records.poll());
            return;
        }
        int space = command.indexOf(' ');
        String word = space < 0 ? command : command.substring(0, space);
        String arg = space < 0 ? "" : command.substring(space + 1);
        String text;
        try {
            switch (word) {
                case "isOpen":
                    text = "Ste!010100" + String.format("%02X%02X%02X", flags[0], flags[1], flags[2]);
                    break;
                case "readBalance":
                    if (simError) {
                        // Raw, as the SIM module reports it.
                        reply(ascii("ERR_SIM"));
                        return;
                    }
                    reply(xor(ucs2(balance), key));
                    return;
                case "readNubmer": {
                    List<byte[]> list = new ArrayList<>();
                    for (String contact : contacts) list.add(xor(ucs2(contact), key));
                    replyList(list);
                    return;
                }
                case "add": {
                    // The number, then the name as the UCS-2 bytes that the app sends.
                    int nameStart = arg.indexOf(' ');
                    String contactName = new String(ascii(arg.substring(nameStart + 1)), StandardCharsets.UTF_16BE);
                    contacts.add(arg.substring(0, nameStart) + " " + contactName);
                    text = Integer.toString(contacts.size());
                    break;
                }
                case "del":
                    contacts.removeIf(contact -> number(contact).equals(arg));
                    text = Integer.toString(contacts.size());
                    break;
                case "delAll":
                    contacts.clear();
                    text = "0";
                    break;
                case "readLog":
                case "readLogEx": {
                    // readLogEx takes yyMMddHHmm twice: the first and the last minute wanted.
                    List<byte[]> list = new ArrayList<>();
                    for (String record : log) {
                        String minute = record.substring(0, 10);
                        if (word.equals("readLog") || (minute.compareTo(arg.substring(0, 10)) >= 0
                                && minute.compareTo(arg.substring(10, 20)) <= 0))
                            list.add(xor(ascii(record), key));
                    }
                    replyList(list);
                    return;
                }
                case "clearLog":
                    log.clear();
                    text = "0";
                    break;
                case "readTime":
                    text = clock;
                    break;
                case "time":
                    new SimpleDateFormat("yy/MM/dd,HH:mm").parse(arg);
                    clock = arg;
                    text = clock;
                    break;
                case "readPassword":
                    text = userPassword;
                    break;
                case "upassword":
                    userPassword = arg;
                    text = arg;
                    break;
                case "password":
                    adminKey = arg;
                    text = arg;
                    break;
                case "readConfig":
                    text = hex(config);
                    break;
                case "config":
                    // Bytes 2 to 15 of the config, as 28 hex digits.
                    if (arg.length() != 28) throw new IllegalArgumentException(arg);
                    for (int i = 0; i < 14; i++)
                        config[i + 2] = (byte) Integer.parseInt(arg.substring(2 * i, 2 * i + 2), 16);
                    text = hex(config);
                    break;
                case "configDefault":
                    config = defaultConfig.clone();
                    text = hex(config);
                    break;
                case "readBalanceUSD":
                    text = ussd;
                    break;
                case "balanceUSD":
                    ussd = arg;
                    text = arg;
                    break;
                case "readModeGSM":
                    text = Integer.toString(gsmMode);
                    break;
                case "modeGSM":
                    gsmMode = Integer.parseInt(arg);
                    text = arg;
                    break;
                case "version":
                    text = String.join("/", version);
                    break;
                case "devname":
                    name = arg;
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(arg);
                    // Renamed: a bare OK, then the barrier restarts its radio.
                    notifyApp(OK);
                    dropLink();
                    return;
                default:
                    // Not a command under this key.
                    notifyApp(NO);
                    return;
            }
        } catch (Exception e) {
            notifyApp(NO);
            return;
        }
        reply(xor(ascii(text), key));
    }
}
