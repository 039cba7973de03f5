/*
 * Keeps one Bluetooth GATT link to a light, plus the colour to show on it. connect drops any old
 * link and opens a new one. The callback then discovers services, picks the characteristic to
 * write, writes the stored colour and notifies listeners. setLightColor may be called at any time:
 * with no link it only stores the colour, which is then written after the next discovery.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;

import com.fenrevia.puleysmart.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙彩灯: keeps the colour and writes it as three bytes (red, green, blue) to the first writable
 * characteristic of the connected light. Black turns the light off. Posts "LIGHT_STATE_CHANGE"
 * when the light connects or goes away.
 */
public class LightManager {

    private static LightManager lightManager;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic colorCharacteristic;
    /**
     * The default colour, with alpha FF. If no other colour has been set, the first write sends
     * the bytes 0xCC, 0xE7, 0xE0.
     */
    private int lightColor = 0xFFCCE7E0;

    public static synchronized LightManager getLightManager() {
        if (lightManager == null) {
            lightManager = new LightManager();
        }
        return lightManager;
    }

    public void connect(Context context, BluetoothDevice device) {
        disconnect();
        // The application context keeps the link from holding an activity. autoConnect false asks
        // for a direct connection.
        gatt = device.connectGatt(context.getApplicationContext(), false, callback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Cleared even when there was no link, so isConnected turns false immediately.
        colorCharacteristic = null;
    }

    public boolean isConnected() {
        // True only after services were discovered and a writable characteristic was found, not
        // merely once the link is up.
        return colorCharacteristic != null;
    }

    public int getLightColor() {
        return lightColor;
    }

    public void setLightColor(int color) {
        lightColor = color;
        // Read once into a local, so the callback clearing the field between the check and the
        // write cannot lead to a null characteristic.
        BluetoothGattCharacteristic characteristic = colorCharacteristic;
        if (characteristic != null && gatt != null) {
            // Alpha is dropped. Each 0–255 channel is cast to a signed byte: 224 becomes -32, but
            // the bits sent are still 0xE0.
            characteristic.setValue(new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)});
            gatt.writeCharacteristic(characteristic);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else {
                // Any state other than connected is treated as a lost light.
                colorCharacteristic = null;
                EventBus.getDefault().post(new EventMessage("LIGHT_STATE_CHANGE"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
                    // Keeps the first writable characteristic found across all services, in
                    // discovery order; later matches are ignored.
                    if (colorCharacteristic == null && (characteristic.getProperties() & write) != 0) {
                        colorCharacteristic = characteristic;
                    }
                }
            }
            // Runs even when nothing writable was found. In that case no write happens, the event
            // is still posted, and isConnected stays false.
            setLightColor(lightColor);
            EventBus.getDefault().post(new EventMessage("LIGHT_STATE_CHANGE"));
        }
    };
}
