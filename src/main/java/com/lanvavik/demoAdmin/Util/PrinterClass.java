/*
 * Prints text over Wi-Fi. print reads the printer IP and auto-cut flag from SharedPreferences and
 * places the Session header lines, each centered to 48 characters, above the message. It then
 * passes the combined text to WifiPrinterConnection and starts it with execute.
 */
package com.lanvavik.demoAdmin.Util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.WifiPrinterConnection;

import java.util.HashMap;
import java.util.Iterator;

public class PrinterClass {

    private UsbDeviceConnection mConnection;

    private UsbInterface mInterface;

    private UsbEndpoint mEndPoint;

    private UsbDevice mDevice;
    private UsbManager mUsbManager;
    HashMap<String, UsbDevice> mDeviceList;
    Iterator<UsbDevice> mDeviceIterator;

    String msg;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    private static Boolean forceCLaim = true;


    public   void print(Context context, String msg){
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String ip = preferences.getString(Constants.IPADDRESS,"");
        // Auto-cut defaults to true when the preference was never saved.
        boolean autoCut = preferences.getBoolean(Constants.AUTOCUT,true);
        // A missing or empty IP preference ends the call without printing anything.
        if(ip.equals(""))
            return;
        // HEADER1 is always emitted, so an empty HEADER1 becomes a line of 48 spaces; HEADER2 to
        // HEADER5 are added only when non-empty.
        String msg1 = HelperFunction.centerText(Session.HEADER1,48)+"\n";
        if(!Session.HEADER2.equals("")){
            msg1 = msg1+HelperFunction.centerText(Session.HEADER2,48)+"\n";
        }
        if(!Session.HEADER3.equals("")) {
            msg1 += HelperFunction.centerText(Session.HEADER3, 48) + "\n";
        }
        if(!Session.HEADER4.equals("")) {
            msg1 += HelperFunction.centerText(Session.HEADER4, 48) + "\n";
        }
        if(!Session.HEADER5.equals("")) {
            msg1 += HelperFunction.centerText(Session.HEADER5, 48) + "\n";
        }
        // An extra newline leaves a blank line between the headers and the message body.
        msg1 += "\n"+msg;

        WifiPrinterConnection w = new WifiPrinterConnection(ip,msg1,autoCut);
        w.execute();
    }

}
