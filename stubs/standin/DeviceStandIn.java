// Stand-in for the POGO sensor, for tests and runs on 127.0.0.1: answers the UDP commands of
// device/EcoSocket (port 55555) and device/EcoSocketGPS (port 55554) with a set reading and position.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceStandIn {
	private final String address = "000";
	private final String serial = "00000000001";
	private final String firmware = "1.0";
	private volatile String soilMode = "0004";
	private volatile double[] reading = {0.253, 0.21, 21.5, 0.18, 20.4, 1.2, 20.1, 1.1};
	private volatile double[] position; // latitude, longitude, satellites, altitude; null: no fix
	private DatagramSocket socket, gpsSocket;
	private Thread worker, gpsWorker;

	/** Fractional moisture, compensated EC, deg C, EC, real and imaginary dielectric and their compensated twins. */
	public void setReading(double moisture, double ecTc, double tempC, double ec, double real, double imag,
			double realTc, double imagTc) {
		reading = new double[] {moisture, ecTc, tempC, ec, real, imag, realTc, imagTc};
	}

	/** Decimal degrees (south and west negative), satellites in view, altitude in metres. */
	public void setPosition(double latitude, double longitude, int satellites, double altitude) {
		position = new double[] {latitude, longitude, satellites, altitude};
	}

	public void setSoilMode(String mode) {
		soilMode = String.format("%4s", mode).replace(' ', '0');
	}

	public void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		socket = new DatagramSocket(new InetSocketAddress(local, 55555));
		gpsSocket = new DatagramSocket(new InetSocketAddress(local, 55554));
		worker = serve(socket);
		gpsWorker = serve(gpsSocket);
	}

	/** Closes both ports and waits until they are free again. */
	public void stop() throws InterruptedException {
		socket.close();
		gpsSocket.close();
		worker.join();
		gpsWorker.join();
	}

	private Thread serve(final DatagramSocket s) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				while (!s.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						String reply = answer(new String(p.getData(), 0, p.getLength(), "US-ASCII").trim(), s == gpsSocket);
						if (reply != null) {
							byte[] out = (reply + "\r\n").getBytes("US-ASCII");
							s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
						}
					} catch (IOException e) {
						// socket closed by stop(), or a reply that could not be sent
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The reply to one command, or null where the device stays silent. */
	String answer(String cmd, boolean gps) {
		if (gps) {
			return cmd.equals("///GPS") ? gga() : null;
		}
		if (cmd.equals("///AD=?")) {
			return address;
		} else if (cmd.equals("///SN=?")) {
			return serial;
		} else if (cmd.equals("///FV=?")) {
			return firmware;
		} else if (cmd.equals("///ST=?")) {
			return soilMode;
		} else if (cmd.startsWith(address + "ST=") || cmd.startsWith("///ST=")) {
			setSoilMode(cmd.substring(6));
			return soilMode;
		} else if (cmd.equals("///T0") || cmd.equals("///T1")) {
			double[] r = reading;
			return address + String.format(Locale.US, "%+.3f,%+.3f,%+.1f,%+.1f,%+.3f,%+.3f,%+.3f,%+.3f,%+.3f",
					r[0], r[1], r[2], r[2] * 9 / 5 + 32, r[3], r[4], r[5], r[6], r[7]);
		}
		return null; // ///TR starts a measurement and has no answer
	}

	/** A GGA sentence: time, latitude, N/S, longitude, E/W, fix, satellites, HDOP, altitude, M, geoid, M, age, station, checksum. */
	private String gga() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String time = String.format(Locale.US, "%02d%02d%02d.00", now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		double[] p = position;
		String body = p == null ? "GPGGA," + time + ",,,,,0,00,99.99,,M,,M,,"
				: String.format(Locale.US, "GPGGA,%s,%s,%s,%s,%s,1,%02d,1.00,%.1f,M,0.0,M,,", time,
						degMin(p[0], 2), p[0] < 0 ? "S" : "N", degMin(p[1], 3), p[1] < 0 ? "W" : "E", (int) p[2], p[3]);
		int sum = 0;
		for (char c : body.toCharArray()) {
			sum ^= c;
		}
		return String.format("$%s*%02X", body, sum);
	}

	/** Degrees and minutes as NMEA writes them, e.g. 47.2852 with 2 digits: 4717.1120. */
	private static String degMin(double value, int digits) {
		double v = Math.abs(value);
		int deg = (int) v;
		return String.format(Locale.US, "%0" + digits + "d%07.4f", deg, (v - deg) * 60);
	}

	/**
	 * Runs until killed. Optional arguments: reading=moisture,ecTc,tempC,ec,real,imag,realTc,imagTc
	 * position=latitude,longitude,satellites,altitude mode=0004|0001
	 */
	public static void main(String[] args) throws Exception {
		DeviceStandIn d = new DeviceStandIn();
		for (String a : args) {
			String key = a.substring(0, a.indexOf('='));
			String value = a.substring(a.indexOf('=') + 1);
			if (key.equals("mode")) {
				d.setSoilMode(value);
			} else if (key.equals("reading")) {
				double[] r = numbers(value);
				d.setReading(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
			} else if (key.equals("position")) {
				double[] p = numbers(value);
				d.setPosition(p[0], p[1], (int) p[2], p[3]);
			}
		}
		d.start();
		System.out.println("device stand-in on udp 127.0.0.1:55555 and 55554");
		Thread.currentThread().join();
	}

	private static double[] numbers(String csv) {
		String[] s = csv.split(",");
		double[] d = new double[s.length];
		for (int i = 0; i < s.length; i++) {
			d[i] = Double.parseDouble(s[i].trim());
		}
		return d;
	}
}
