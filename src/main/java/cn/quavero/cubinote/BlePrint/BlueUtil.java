/*
 * Turns the phone's bonded Bluetooth devices of the imaging major class into the app's Device
 * records and back. A Device stores the address with its colons removed, and findBonded compares
 * it case-insensitively with each bonded printer. Every lookup asks the adapter afresh, so a
 * printer unpaired in system settings disappears at once. startFindDevice checks the adapter and
 * the bonding on the main thread. It then connects through the BleUtil singleton in a background
 * AsyncTask and, on success, records the device in GlobalInfo and hands it to the caller's
 * ReturnSelectDevice.
 */
package cn.quavero.cubinote.BlePrint;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.scrip.ScripHistoryActivity;

import java.util.ArrayList;

/**
 * The phone's bonded Bluetooth printers as Devices (bluetooth = the MAC without colons, no guid),
 * and startFindDevice, which connects to the chosen one before it is printed to.
 */
public class BlueUtil {

    /** The result startFindDevice reports: print by Bluetooth (PrintUtil's print mode 3). */
    public static final int BLUE_PRINT = 3;

    /** The device type a Bluetooth printer prints as (the Pro width). */
    private static final int BLUE_DEVICE_TYPE = 301;

    /** Bonded printers (imaging class), none while Bluetooth is off. */
    private static ArrayList<BluetoothDevice> bondedPrinters() {
        ArrayList<BluetoothDevice> printers = new ArrayList<>();
        BluetoothAdapter adapter = BleUtil.getInstance().getBluetoothAdapter();
        // Nothing is listed when the phone has no Bluetooth adapter or it is switched off.
        if (adapter == null || !adapter.isEnabled()) {
            return printers;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass btClass = device.getBluetoothClass();
            // Devices that report no class are skipped, as are all devices outside the imaging
            // major class.
            if (btClass != null && btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                printers.add(device);
            }
        }
        return printers;
    }

    private static String macOf(BluetoothDevice device) {
        // Each colon-separated pair is joined into one 12-character string, the form kept in
        // Device.bluetooth.
        return device.getAddress().replace(":", "");
    }

    private static BluetoothDevice findBonded(String mac) {
        if (mac == null) {
            return null;
        }
        for (BluetoothDevice device : bondedPrinters()) {
            // The stored value also has its colons stripped and case is ignored, so both the colon
            // form and the plain form of an address match.
            if (macOf(device).equalsIgnoreCase(mac.replace(":", ""))) {
                return device;
            }
        }
        return null;
    }

    private static Device toDevice(BluetoothDevice bluetoothDevice) {
        Device device = new Device();
        device.setBluetooth(macOf(bluetoothDevice));
        device.setName(bluetoothDevice.getName());
        device.setType(BLUE_DEVICE_TYPE);
        return device;
    }

    public static boolean hasBondedBlueDevice(Activity activity) {
        return !bondedPrinters().isEmpty();
    }

    public static boolean isBondedDevice(Context context, String mac) {
        return findBonded(mac) != null;
    }

    public static ArrayList<Device> returnBondedDevice(Activity activity) {
        ArrayList<Device> devices = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice : bondedPrinters()) {
            devices.add(toDevice(bluetoothDevice));
        }
        return devices;
    }

    public static Device returnBondedDevice(String mac, ScripHistoryActivity activity) {
        BluetoothDevice bluetoothDevice = findBonded(mac);
        return bluetoothDevice == null ? null : toDevice(bluetoothDevice);
    }

    /** The bonded printer's name, or "" when it is no longer bonded. */
    public static String returnBondedDeviceName(String mac, Context context) {
        BluetoothDevice bluetoothDevice = findBonded(mac);
        return bluetoothDevice == null ? "" : bluetoothDevice.getName();
    }

    /**
     * Connects to the bonded printer of the device (in the background, with the loading dialog),
     * makes it GlobalInfo.bleDevice and reports it with result BLUE_PRINT. If Bluetooth is off, the
     * printer is no longer bonded or it can't be reached, a message shows and nothing is reported.
     */
    public static void startFindDevice(final Device device, final Context context, final SelectDeviceUtil.ReturnSelectDevice returnSelectDevice) {
        // The adapter is checked first so that an off radio gets its own message; otherwise
        // bondedPrinters would return an empty list and the not-bonded message would show.
        BluetoothAdapter adapter = BleUtil.getInstance().getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(context, R.string.bluetooth_off, Toast.LENGTH_SHORT).show();
            return;
        }
        // Looked up again here because the printer may have been unpaired since the list was
        // built.
        final BluetoothDevice bluetoothDevice = findBonded(device.getBluetooth());
        if (bluetoothDevice == null) {
            Toast.makeText(context, R.string.bt_printer_not_bonded, Toast.LENGTH_SHORT).show();
            return;
        }
        // Made on the main thread before the task starts; the task's onPreExecute shows it.
        final Dialog dialog = CustomDailogFactory.showLoadingDialog(context);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // connect blocks until the socket opens or fails, and returns true at once if this
                // printer is already linked.
                return BleUtil.getInstance().connect(bluetoothDevice);
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                if (dialog != null) {
                    dialog.cancel();
                }
                // GlobalInfo.bleDevice is only replaced after a successful connect, so a failed
                // attempt leaves the previous choice in place.
                if (connected) {
                    GlobalInfo.bleDevice = device;
                    returnSelectDevice.returnDeviceInfo(device, BLUE_PRINT);
                } else {
                    Toast.makeText(context, R.string.bt_connect_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
