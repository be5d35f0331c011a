/*
 * Sends one text message to a network printer from a background thread. It opens a socket to the
 * given IP address on port 9100, writes the message and four blank lines, and, when autoCut is
 * set, adds the control sequence marked as auto-cut. Connection and write errors are ignored, and
 * the socket is closed in finally.
 */
package com.lanvavik.demoAdmin;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiPrinterConnection extends AsyncTask<Void, Void, Void> {
    String ip,message;
    boolean autoCut;

    public WifiPrinterConnection(String ip,String message,boolean autoCut) {
        this.ip = ip;
        this.message = message;
        this.autoCut = autoCut;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Socket socket = null;
        try
        {
            socket = new Socket(ip, 9100);

            //if connected then send the data
            if(socket.isConnected())
            {

                PrintWriter printWriter = new PrintWriter(socket.getOutputStream());
                printWriter.println(message);
                if(autoCut)
                {
                    // The sequence is written after the four newlines, so the paper moves on
                    // before the command is sent.
                    String command = "" + (char)27 + "@"+ (char)29 + "V" + (char)1;  // auto-cut after print
                    printWriter.println("\n\n\n\n"+command);
                }
                else
                    printWriter.println("\n\n\n\n");
                // PrintWriter buffers its output, and closing it flushes the text to the socket
                // stream before the socket is closed.
                printWriter.close();
            }
        }
        catch (UnknownHostException e1)
        {
        }
        catch (IOException e1)
        {
        }
        finally
        {
            // The socket stays null when the constructor throws, for example on an unknown host,
            // so there is nothing to close.
            if(socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }
}
