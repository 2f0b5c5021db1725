// Stand-in for a vehicle's GPS tracker: records a fix in the stand-in data and publishes it as
// "time|deviceId|speed|longitude|latitude" to gps/<deviceId> on the stand-in broker (127.0.0.1:1883).
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class TrackerDevice {
	private static MqttClient client;

	private TrackerDevice() {
	}

	/** Reports a WGS-84 position of deviceId at the current time; returns the published message. */
	public static String report(String deviceId, double latitude, double longitude, int speed) throws MqttException {
		return send(deviceId, latitude, longitude, speed, 0);
	}

	/** Moves deviceId about 60 m on from its newest fix, in that fix's direction, and reports it. */
	public static String drive(String deviceId) throws MqttException {
		double lat, lng;
		int direction;
		synchronized (StandIns.state()) {
			List<Map<String, Object>> fixes = StandIns.fixes(deviceId);
			Map<String, Object> last = fixes.get(fixes.size() - 1);
			lat = (Double) last.get("latitude");
			lng = (Double) last.get("longitude");
			direction = (Integer) last.get("direction");
		}
		double rad = Math.toRadians(direction);
		lat += 0.00055 * Math.cos(rad);
		lng += 0.00055 * Math.sin(rad) / Math.cos(Math.toRadians(lat));
		return send(deviceId, lat, lng, 30, direction);
	}

	private static synchronized String send(String deviceId, double lat, double lng, int speed, int direction)
			throws MqttException {
		long now = System.currentTimeMillis();
		synchronized (StandIns.state()) {
			List<Map<String, Object>> fixes = StandIns.fixes(deviceId);
			if (fixes != null) {
				fixes.add(StandIns.fix(now, lat, lng, speed, direction));
			}
		}
		String message = new SimpleDateFormat(StandIns.TIME).format(new Date(now)) + "|" + deviceId + "|" + speed
				+ "|" + StandIns.deg(lng) + "|" + StandIns.deg(lat);
		if (client == null || !client.isConnected()) {
			client = new MqttClient("tcp://127.0.0.1:1883", "standin-tracker-" + now, new MemoryPersistence());
			client.connect();
		}
		client.publish("gps/" + deviceId, message.getBytes(StandardCharsets.UTF_8), 1, false);
		return message;
	}
}
