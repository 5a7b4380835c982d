/*
 * Sends text to a paired Bluetooth printer over an RFCOMM socket and reports errors in dialogs
 * through DialogHelper. Printing drives the sequence. With no open socket it calls findBluetooth,
 * which picks the paired device whose name matches the printer setting, then openBluetooth, which
 * connects and gets the output stream, and then print_bt. These steps pass back two-element arrays
 * holding a "1" or "0" status and a message. mmDevice, mmSocket and mmOutputStream are set in that
 * order. print_bt closes and clears the socket after each job, so the next Printing call builds
 * the connection again.
 */
package com.renreto.bacameter.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class PrintingHelper {

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;

	private OutputStream mmOutputStream;
	private Context context;
	private volatile boolean stopWorker; 
	private SettingHelper setting;
	
	public boolean getStopWorker()
	{
		return this.stopWorker;
	}
	
	public PrintingHelper(Context context)
    {
		this.context=context;
		setting=new SettingHelper(context);
    }
	
	public void Printing(String Message)
	{
		// A null socket means no connection is open, so the printer is looked up and connected
		// before printing.
		if(mmSocket==null)
		{
			String[] find=findBluetooth();
			
			if(find[0]=="1")
			{
				String[] open=openBluetooth();
			
				if(open[0]=="1")
				{
					print_bt(Message);
				}
				else
				{
					DialogHelper.ShowDialog("ERROR_OPEN_BT", open[1], context);
				}
			}
			else
			{
				DialogHelper.ShowDialog("ERROR_FIND_BT", find[1], context);
			}
		}
		else
		{
			OutputStream opstream=null;
			
			try
	        {
	            opstream = mmSocket.getOutputStream();
	        }
			catch(IOException e)
	        {
				DialogHelper.ShowDialog("ERROR_SOCKET", e.toString(), context);
	        }
			
			// If getOutputStream failed, opstream is still null. print_bt does not depend on it
			// because it asks the socket for its stream again.
			mmOutputStream=opstream;
			
			print_bt(Message);
		}
	}
	
	/**
	 * Writes to the stream left by an earlier openBluetooth or Printing call, without flushing or
	 * closing. A null stream throws NullPointerException, which the catch shows as ERROR_PRINTING.
	 */
	public void sendData(String msg)
	{
		try
        {
			byte[] format = new byte[]{ 27, 33, 0 };
                               
        	// The third byte becomes 0x1 | 0 = 1, so the bytes written are 27, 33, 1.
        	format[2] = ((byte)(0x1 | format[2]));
        	mmOutputStream.write(format);
        	mmOutputStream.write(msg.getBytes(), 0, msg.getBytes().length);
        }
        catch(Exception e) {
        	DialogHelper.ShowDialog("ERROR_PRINTING", e.toString(), context);
        }
	}
	
	private void print_bt(String msg) 
	{
        try {
            // Blocks the calling thread for one second before anything is written.
            Thread.sleep(1000);
            try 
            {
                    mmOutputStream = mmSocket.getOutputStream();

                    byte[] format = new byte[]{ 27, 33, 0 };
                    
                	format[2] = ((byte)(0x1 | format[2]));
                	mmOutputStream.write(format);
                	mmOutputStream.write(msg.getBytes(), 0, msg.getBytes().length);
                	// The flush comes before close so the buffered text reaches the printer before
                	// the socket goes away.
                	mmOutputStream.flush();
                	// The socket is closed after each print and cleared, so the next Printing call
                	// finds and connects the printer again.
                	mmSocket.close();
                	mmSocket = null;
            } 
            catch (IOException e) {
                    DialogHelper.ShowDialog("ERROR_PRINTING", e.toString(), context);
            }
        } 
        catch (InterruptedException e1) {
                e1.printStackTrace();
        }
	}
	
	private String[] openBluetooth() 
	{
		String[] message=new String[2];
		
		try 
		{
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        	// mmDevice is non-null here because Printing calls this only after findBluetooth
        	// reported "1".
        	mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
        	// connect blocks until the link is up or throws IOException.
        	mmSocket.connect();
		}
		catch (IOException connectException) 
		{
			try 
			{
				// A partly created socket is closed and cleared, so Printing will try the full
				// find and connect again next time.
				if(mmSocket!=null)
					mmSocket.close();
	        }
			catch (IOException closeException) { }
			
			mmSocket=null;
			message[0]="0";
			message[1]=connectException.toString();
			return message;
		}

	    try {
	    	mmOutputStream = mmSocket.getOutputStream();
	    	message[0]="1";
	    	message[1]="Bluetooth Ready";
	    } catch (IOException ex) {
	    	message[0]="0";
	    	message[1]=ex.toString();
	    }
			
		return message;
	}
	
	private String[] findBluetooth() 
	{
		String[] message=new String[2];
		
		
			
		try
		{
        
	          	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        
	          	if(mBluetoothAdapter == null) 
	          	{
	          		message[0]="0";
	        		message[1]="No bluetooth adapter available";
	        		return message;
	          	}
	       
	          	if(!mBluetoothAdapter.isEnabled())
	          	{
	          		message[0]="0";
	        		message[1]="Bluetooh handphone anda belum dihidupkan.";
	          	}
	       
	          	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	          	// The status starts at "Printer Device Not Found" and changes only when a paired
	          	// device matches.
	          	if(pairedDevices.size() > 0)
	          	{
	          		//pasangkan dengan printer
					message[0]="0";
					message[1]="Printer Device Not Found";
				
	          		for(BluetoothDevice device : pairedDevices)
	          		{
	          			String DeviceName=device.getName();
	          			// The match is an exact, case-sensitive comparison with the printer name
	          			// in settings, which defaults to "".
	          			if(DeviceName.equals(setting.getNamaPrinter()))
	          			{
	          				mmDevice = device;
	          				message[0]="1";
	          				message[1]="Printer Device Found";
		          			break;
	          			}
	          		}
	        	 }
			 }
		
			 catch(Exception ex)
			 {
	        		message[0]="0";
	        		message[1]=ex.toString();
			 }
		
		return message;
	}
	
	
	
}
