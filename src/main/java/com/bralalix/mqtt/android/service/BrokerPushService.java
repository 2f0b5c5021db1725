/*
 * An abstract Android service that owns an AsyncCallBackClient and passes itself to it as the
 * IBrokerDataListener; subclasses supply the listener callbacks. onCreate builds the client. Each
 * start command makes sure one connectivity broadcast receiver is registered. Whenever the network
 * reports connected, the receiver asks the client to reconnect. onDestroy unregisters the receiver
 * and then closes the client.
 */
package com.bralalix.mqtt.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.bralalix.mqtt.AsyncCallBackClient;
import com.bralalix.mqtt.IBrokerDataListener;

import org.eclipse.paho.client.mqttv3.MqttException;

public abstract class BrokerPushService extends Service implements IBrokerDataListener
{

	private BrokerPushBinder brokerPushBinder = null;
	
	
	protected AsyncCallBackClient client;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return brokerPushBinder;
	}


	@Override
	public void onCreate() 
	{
		try 
		{
			client =new AsyncCallBackClient(this);
		} catch (MqttException e) 
		{
			e.printStackTrace();
		}
		
	}


	@Override
	public void onDestroy()
	{
		// The receiver is removed before the client is closed, so a late connectivity broadcast
		// cannot call reconnect on a closed client.
		unregisterBroadcastReceivers();
		client.close();
			
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		registerBroadcastReceivers();
		// With START_STICKY the system recreates the service after killing it; the intent may then
		// be null, but it is not used here.
		return Service.START_STICKY;
	}
	
	/**
	 * 重新连接到服务器
	 */
	void reconnect()
	{
	         	client.reconnect();
	}

	private NetworkConnectionIntentReceiver networkConnectionMonitor;

	private void registerBroadcastReceivers() 
	{
		// The null check keeps repeated start commands to a single registration;
		// unregisterBroadcastReceivers clears the field so a later start registers again.
		if (networkConnectionMonitor == null) 
		{
			networkConnectionMonitor = new NetworkConnectionIntentReceiver();
			registerReceiver(networkConnectionMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void unregisterBroadcastReceivers() 
	{	if (networkConnectionMonitor != null) 
		{
			unregisterReceiver(networkConnectionMonitor);
			networkConnectionMonitor = null;
		}
	}
	
	//Android系统网络变化处理
	
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("Internal network status receive.");
			
			PowerManager pm =(PowerManager) getSystemService(POWER_SERVICE);
		    // A partial wake lock keeps the CPU awake while the reconnect is issued, and it is
		    // released afterwards.
		    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RMPUSH");
		    wl.acquire(); 
			    	
			// Broadcasts that report a lost network are ignored; only a connected state triggers a
			// reconnect.
			if(isOnline()) 
			{
				reconnect();
			}

			wl.release();
		}
	}


    /** Check if we are online */
	public boolean isOnline() 
	{
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; otherwise that network must be both
		// available and connected.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}
}
