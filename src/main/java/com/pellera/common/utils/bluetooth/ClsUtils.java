/*
 * Calls BluetoothDevice pairing methods by reflection, finding each one by name on the class
 * passed in and invoking it on the given device. Most return the method's Boolean result and let
 * reflection exceptions reach the caller, while setPin catches every exception and returns false.
 * printAllInform logs the public method and field names of any class for inspection.
 */
package com.pellera.common.utils.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClsUtils {
    final static String TAG = "ClsUtils";

    /**
     * 与设备配对
     */
    public static boolean createBond(Class btClass,BluetoothDevice btDevice) throws Exception {
        // getMethod finds public methods, inherited ones included, and throws
        // NoSuchMethodException if none has this name and no parameters.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        Log.d(TAG, "createBond: "+btDevice.toString());
        return returnValue.booleanValue();
    }

    /**
     * 与设备解除配对
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        Log.d(TAG, "removeBond: "+btDevice.toString());
        return returnValue.booleanValue();
    }

    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
                                 String pin) throws Exception {
        try {
            // getDeclaredMethod searches only methods declared on btClass itself, so the class
            // passed must be the one declaring setPin, not a subclass of it.
            Method setPinMethod = btClass.getDeclaredMethod("setPin",
                    new Class[]{byte[].class});
            // The PIN is encoded with the default charset, so "0000" is passed as four bytes.
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,new Object[] { pin.getBytes() });
            Log.e(TAG, "setPin:"+returnValue);
            return returnValue.booleanValue();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any caught exception, so callers get false both when pairing refuses the
        // PIN and when the lookup or call failed.
        return false;
    }

    // 取消用户输入
    public static boolean cancelPairingUserInput(Class<?> btClass,
                                                 BluetoothDevice device) throws Exception {
        Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(device);
        Log.d(TAG, "cancelPairingUserInput: "+returnValue);
        return returnValue.booleanValue();
    }

    public static boolean cancelBondProcess(Class<?> btClass,
                                            BluetoothDevice device) throws Exception {
        Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
        Log.d(TAG, "cancelBondProcess: "+returnValue);
        return returnValue.booleanValue();
    }

    public static void printAllInform(Class clsShow) {
        try {
            // 取得所有方法
            Method[] hideMethod = clsShow.getMethods();
            // The index is declared outside the loop so the field loop below can reuse it.
            int i = 0;
            for (; i < hideMethod.length; i++) {
                Log.e("method name", hideMethod[i].getName() + ";and the i is:" + i);
            }
            // 取得所有常量
            Field[] allFields = clsShow.getFields();
            for (i = 0; i < allFields.length; i++) {
                Log.e("Field name", allFields[i].getName());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPairingConfirmation(Class<?> btClass,
                                              BluetoothDevice device, boolean confirmation) throws Exception {
        // Looked up with primitive boolean as the parameter type; invoke unboxes the Boolean
        // argument to match it.
        Method setPairingConfirmationMethod = btClass.getDeclaredMethod("setPairingConfirmation",boolean.class);

        setPairingConfirmationMethod.invoke(device, confirmation);
        Log.d(TAG, "setPairingConfirmation: ");
    }

}
