package com.bralalix.mqtt;

import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class AsyncCallBackClient implements MqttCallback,IBrokerServer{
	/**
	 * Progress codes for the waiter-based helpers below; connect() and reconnect() report through
	 * brokerDataListener instead.
	 */
	static final int BEGIN = 0;
	static final int CONNECTED = 1;
	static final int PUBLISHED = 2;
	static final int SUBSCRIBED = 3;
	static final int DISCONNECTED = 4;
	static final int FINISH = 5;
	static final int ERROR = 6;
	static final int DISCONNECT = 7;
	int state = BEGIN;
	
	//Instance variables 
	MqttAsyncClient client;
	String brokerUrl = System.getProperty("suizbao.broker", "203.0.113.22");
	int port = 1883;
	Date date=new Date();  
	/**
	 * Client id is "A_" plus month, day and time to the second, e.g. "A_03-14 09:05:07", so
	 * instances created within the same second get the same id.
	 */
	String clientId = "A_"+(new SimpleDateFormat("MM-dd HH:mm:ss")).format(date);
	public String locationInfo="no message";
	Throwable ex = null;
	/**
	 * Monitor for the helpers: a finished action sets donext and calls notifyAll on it.
	 */
	Object waiter = new Object();
	boolean donext = false;
	boolean connStatus = false;
	private boolean clean = true;
	String subTopic = "";	//save topic subscribed
	private volatile boolean isConnecting = false;
	private volatile boolean closed = false;	// closed with its service: no more attempts
	
	private IBrokerDataListener brokerDataListener;
	private MqttConnector mqttConnector;
	private MqttConnectOptions conOpt;
	
	
	public AsyncCallBackClient() throws MqttException {
		System.out.println("call AsyncCallBackClient without args");
		String tmpDir = System.getProperty("java.io.tmpdir");
		
		// In-flight QoS 1 and 2 messages are persisted under the JVM temp directory.
		MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
		String url = "tcp://" + brokerUrl + ":" + port;
		
		// Construct the connection options object that contains connection parameters 
		// such as cleansession
		try{
			conOpt = new MqttConnectOptions();
			// Clean session means the broker keeps no subscriptions between connects, which is why
			// a successful connect() subscribes subTopic again.
			conOpt.setCleanSession(clean);
			client = new MqttAsyncClient(url, clientId, dataStore );
		}
		catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	public AsyncCallBackClient(IBrokerDataListener brokerDataListener) throws MqttException {
		// The no-arg constructor builds client first; the callback is registered before connecting
		// so that messages and connectionLost reach this object.
		this();
		
		this.brokerDataListener = brokerDataListener;
		client.setCallback( this );
		
		mqttConnector = new MqttConnector();
		mqttConnector.connect();
	}
	
	//To subscribe an topic
	public void subscribe(String topicUri, int qos) 
	{
		System.out.println("subscribe ..................");
		IMqttActionListener subscribeListener = new IMqttActionListener() {
			public void onSuccess(IMqttToken asyncActionToken) {
				System.out.println("Subscribe Completed");
			}
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				System.out.println("Subscribe failed" + exception);
				ex = exception;
			}
		};
		// Only the latest topic is kept and each call replaces the previous one; each (re)connect
		// subscribes it at QoS 0, not at qos.
		subTopic = topicUri;
		try {
			//check connection availability before subscribing a topic
			if(connStatus) {
				client.subscribe(topicUri, qos, "Subscribe sample context", subscribeListener);
			}
			else {
				System.out.println("connection ...........................");
			}
		}
		catch (MqttException e) {
			ex = e;
		}
		
	}
	
	public void unsubscribe(String topicUri) {
		IMqttActionListener unsubcribeListener = new IMqttActionListener() {

			@Override
			public void onSuccess(IMqttToken iMqttToken) {
				System.out.println("unsubscribe success!");
			}

			@Override
			public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

			}
		};
		if (topicUri.equals(subTopic))
			subTopic = "";	// not subscribed again on a reconnect
		try {
			client.unsubscribe(topicUri, "unsubscribe ctx", unsubcribeListener);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	//To publish a simple message to the server
	public void publish(String topicUri, int qos, byte[] payload) {

		MqttMessage mqttMessage = new MqttMessage(payload);
		mqttMessage.setQos(qos);

		IMqttActionListener publishListener = new IMqttActionListener() {
			public void onSuccess(IMqttToken asyncActionToken) {
				System.out.println("publish Completed");
			}

			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				ex = exception;
				System.out.println("publish failed" + exception);
			}
		};
		try {
			client.publish(topicUri, mqttMessage, "Pub Sample context",publishListener);
		} catch (MqttException e) {
			ex = e;
		}
	}
	
	//Callback method1 
	public void connectionLost(Throwable throwable) 
	{
		System.out.println("the connection to the server is lost.");
		brokerDataListener.setConnStatus(ConnStatus.DISCONNECTED);
		// connStatus must be cleared before reconnect(), which returns at once while it is true.
		connStatus = false;
		reconnect();
	}
	
	//Callback method2:give the user an interface to process data got from the topic
	public void messageArrived(String s, MqttMessage mqttMessage) throws Exception 
	{
		String time = new Timestamp(System.currentTimeMillis()).toString();
		Log.v("verbose", "Time:\t" +time +  "  Topic:\t" + s +  "  Message:\t" + new String(mqttMessage.getPayload())+"  QoS:\t" + mqttMessage.getQos());
		// Payload bytes are decoded with the platform default charset.
		locationInfo = new String(mqttMessage.getPayload());
		brokerDataListener.dataReceived(locationInfo);
	}

	
	//Callback method3
	public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
	}
	
	
	/**
	 * Connection status goes to brokerDataListener; this object's own setConnStatus does nothing.
	 */
	@Override
	public void setConnStatus(ConnStatus connStatus) {
		
	}
	
	
	//connect the server
	public class MqttConnector 
	{
		public MqttConnector() {
			
		}
		
		/**
		 * The constructor uses connect(); this variant records the outcome in state and donext
		 * instead.
		 */
		@Deprecated
		public void doConnect() {
			IMqttActionListener conListener = new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken iMqttToken) {
						state = CONNECTED;
						carryOn();
				}

				@Override
				public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
					ex = throwable;
					state = ERROR;
					carryOn();
				}
				// Let anyone listening for donext know that we are finished
				public void carryOn() {
					synchronized (waiter) {
						donext = true;
						waiter.notifyAll();
					}
				}
			};
			try {
				// Connect using a non-blocking connect
				client.connect(conOpt, "Connect sample context", conListener);
			} 
			catch (Exception e) {
				// If though it is a non-blocking connect an exception can be
				// thrown if validation of parms fails or other checks such
				// as already connected fail.
				state = ERROR;
				donext = true;
				ex = e;
			}
		}
		
		public void connect() {
			IMqttActionListener connListener = new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken iMqttToken) {
					brokerDataListener.setConnStatus(ConnStatus.CONNECTED);
					try {
						if (subTopic.length() != 0)
							client.subscribe(subTopic, 0);
					} catch (MqttException e) {
						e.printStackTrace();
					}
					// connStatus turns true only after the subscribe request for subTopic has been
					// issued.
					connStatus = true;
					setConnectingState(false);
				}
				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					setConnectingState(false);
					brokerDataListener.setConnStatus(ConnStatus.FAILED);
					connStatus = false;
					ex = exception;
				}
			};
			try {
				System.out.println("MqttConnector is connecting .................");
				// announced first: the attempt's own FAILED or CONNECTED may come at once
				brokerDataListener.setConnStatus(ConnStatus.CONNECTING);
				setConnectingState(true);	// reconnect() starts no second attempt meanwhile
				client.connect(conOpt, "Connect sample context",	connListener);
			} catch (MqttException e) {
				setConnectingState(false);
				ex = e;
			}
		}
	}
	
	//subscribe a topic
	public class Subscribe {
		/**
		 * Outcome goes to state, ex and donext, not to brokerDataListener.
		 */
		public void doSubscribe(String topicName, int qos) {
			
			IMqttActionListener subListener = new IMqttActionListener() {
				public void onSuccess(IMqttToken iMqttToken) {
					state = SUBSCRIBED;
					carryOn();
				}
				
				public void onFailure (IMqttToken iMqttToken, Throwable throwable) {
					ex = throwable;
					state = ERROR;
					carryOn();
				}
				// Let anyone listening for donext know that we are finished
				public void carryOn() {
					synchronized (waiter) {
						donext = true;
						waiter.notifyAll();
					}
				}
			};
			try {
				client.subscribe(topicName, qos, "Subscribe sample context", subListener);
			} 
			catch (MqttException e) {
				state = ERROR;
				donext = true;
				ex = e;
			}
		}
	}

	 
	//disconnect the connection 
	public class Disconnector {
		public Disconnector() {
			
		}
		
		public void doDisconnect() {
			// Disconnect the client
			
			IMqttActionListener discListener = new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					state = DISCONNECTED;
					carryOn();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken,  Throwable throwable) 
				{
				}
				// Let anyone listening for donext know that we are finished
				public void carryOn() {
					synchronized (waiter) {
						donext = true;
						waiter.notifyAll();
					}
				}
			};

			try {
				client.disconnect("Disconnect sample context", discListener);
				
			}
			catch (MqttException e) {
				state = ERROR;
				donext = true;
				ex = e;
			}
		} 
	}
	
	/**
	 * Synchronized together with isConnecting, so a call made while an attempt is pending returns
	 * without starting another.
	 */
	public synchronized void reconnect() {
		if (connStatus) return;
		Log.v("connect", "the reconnect execute");
		if (isConnecting) {
			System.out.println("The client is connecting. Reconnect return directly.");
			return;
		}
		Log.v("connect", "the reconnect continue");
			IMqttActionListener listener = new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken iMqttToken) {
					connStatus = true;
					// the topic asked for while disconnected, as connect() subscribes it
					if (subTopic.length() != 0)
						subscribe(subTopic, 0);
					setConnectingState(false);
					brokerDataListener.setConnStatus(IBrokerServer.ConnStatus.CONNECTED);
				}
				
				@Override
				public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
					setConnectingState(false); //make isConnecting false and ready to be connected again
					brokerDataListener.setConnStatus(ConnStatus.FAILED);
					if (closed) return;
					// retry connecting with the same listener
					try {
						// Each failure starts another attempt right away with this listener, so
						// attempts continue until one succeeds, connect throws or the client is closed.
						setConnectingState(true);	// reconnect() starts no second attempt meanwhile
						client.connect(conOpt, null, this);
					} catch (MqttSecurityException e) {
						setConnectingState(false);
						e.printStackTrace();
					} catch (MqttException e) {
						setConnectingState(false);
						e.printStackTrace();
					}
				}
			};
			try {
				Log.v("connect", "the client is connecting");
				client.connect(conOpt, null, listener);
				setConnectingState(true);
				brokerDataListener.setConnStatus(ConnStatus.CONNECTING);
			} catch (MqttException e) {
				e.printStackTrace();
				setConnectingState(false);
				brokerDataListener.setConnStatus(ConnStatus.FAILED);
			}
	}
	
	/**
	 * Synchronized with reconnect(), so the flag cannot change while reconnect() is checking it.
	 */
	synchronized void setConnectingState(boolean flag) {
		isConnecting = flag;
	}

	/**
	 * Ends the connection and releases the client, as its service is destroyed.
	 */
	public void close() {
		closed = true;
		try {
			client.disconnectForcibly(0, 100);
			client.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

}
