/*
 * Runs a small HTTP server on a local port: a background thread accepts connections and hands each
 * socket to an HTTPSession, which runs on its own daemon thread. The session parses the request
 * line, query or POST parameters and headers, then calls serve(), which logs the request and
 * delegates to serveHLS(). It writes back each Response it gets according to the Response's flag,
 * looping until the result says to stop or a write fails. In "ts" mode a session first sends bare
 * headers and then streams body data, sending a 188-byte filler packet every five seconds while
 * serve() is running. start() must run before stop(), and it also sets up the shared filler packet
 * and the mEmptyResponse marker.
 */
package middleware.media.hlsproxy;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import utils.DebugLog;

public class HttpProxy {
	/**
	 * SimpleDateFormat is not thread-safe and this one instance is shared by every session thread,
	 * so each use below synchronizes on it.
	 */
	private static SimpleDateFormat gmtFrmt;
	static {
		gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'",
				Locale.US);
		gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	// HTTP server ------------------------------------------------- //
	public static final String
			// HTTP Response Status Codes
			HTTP_OK = "200 OK", HTTP_PARTIAL = "206 Partial Content",
			HTTP_REDIRECT = "301 Moved Permanently",
			HTTP_FORBIDDEN = "403 Forbidden", HTTP_NOTFOUND = "404 Not Found",
			HTTP_BADREQUEST = "400 Bad Request",
			HTTP_INTERNALERROR = "500 Internal Server Error",
			HTTP_NOTIMPLEMENTED = "501 Not Implemented";

	public static final String MIME_PLAINTEXT = "text/plain",
			MIME_M3U8 = "application/vnd.apple.mpegurl",
			MIME_TS = "video/x-ts", MIME_HTML = "text/html",
			MIME_DEFAULT_BINARY = "application/octet-stream";

	// ------------------------------------------------------------- //
	public HttpProxy() {
	}

	public final static String TAG = HttpProxy.class.getName();

	/**
	 * Port passed to start(); stop() only uses it for logging.
	 */
	int myTcpPort;

	ServerSocket myServerSocket;

	Thread myThread;

	/**
	 * Filler body sent in "ts" mode; it is built by start(), so sessions depend on start() having
	 * run.
	 */
	byte[] mEmptyTs;
	/**
	 * "ts" switches sessions to the headers-once, streamed-body mode; any other value uses
	 * ordinary per-response headers.
	 */
	String mPlayStreamType = "hls";
	/**
	 * 940 is five 188-byte TS packets, so a body is written in chunks that each hold whole
	 * packets, e.g. 2000 bytes go out as 940, 940, 120.
	 */
	private final static int SESS_SENDBUF_SIZE = 940;

	/**
	 * Returns true once the socket is bound and the accept thread has started, and false if any
	 * exception happens first, for example when the port is already in use.
	 */
	public boolean start(int port) {
		boolean res = false;
		try {
			// 188-byte TS packet with only the sync byte set
			mEmptyTs = new byte[188];
			mEmptyTs[0] = 0x47;
			for (int i = 1; i < mEmptyTs.length; i++)
				mEmptyTs[i] = 0x00;

			// A single marker instance: the session loop compares each result to it by reference
			// (Response keeps Object.equals) and stops when serve returns this object.
			mEmptyResponse = new Response();

			myTcpPort = port;
			// these models bind to all interfaces
			if (Build.MODEL.equalsIgnoreCase("C6833"))
				myServerSocket = new ServerSocket(myTcpPort, 10,
						InetAddress.getByName("0.0.0.0"));
			else if (Build.MODEL.equalsIgnoreCase("LG-D958")
					|| Build.MODEL.equalsIgnoreCase("D958"))
				myServerSocket = new ServerSocket(myTcpPort, 10,
						InetAddress.getByName("0.0.0.0"));
			else
				// other phones with 127.0.0.1 address
				myServerSocket = new ServerSocket(myTcpPort, 10,
						InetAddress.getByName("127.0.0.1"));

			myThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The loop has no exit condition; it ends only when accept throws, which
						// is what happens after stop() closes the server socket.
						while (true) {
							DebugLog.i(TAG, "-----------------------------");
							Socket mysock = myServerSocket.accept();
							if (mysock.isConnected() && mysock.isBound()) {
								// The constructor starts the session thread itself, so the accept
								// loop goes straight back to waiting.
								new HTTPSession(mysock);
							} else {
								DebugLog.e(TAG, "myServerSocket Connecte异常！");
							}
						}
					} catch (IOException ioe) {
						DebugLog.e(TAG, "myServerSocket Connecte异常！");
					}
				}
			});
			myThread.start();
			res = true;
		} catch (Exception ioe) {
			res = false;
		}
		return res;
	}

	/**
	 * Closing the server socket makes the blocked accept() throw, which ends the accept thread so
	 * join() can return; sessions already running are daemon threads and are not waited for.
	 */
	public void stop() {
		try {
			DebugLog.i(TAG, "stop port " + myTcpPort);
			myServerSocket.close();
			myThread.join();
		} catch (Exception ioe) {
			DebugLog.i(TAG, ioe.getMessage());
		}
	}

	/**
	 * Headers and parameters are logged only when both are non-null; the Response object itself
	 * comes from serveHLS.
	 */
	public Response serve(String uri, String method, Properties header,
			Properties parms) {

		DebugLog.i(TAG, method + " '" + uri + "' ");

		if ((header != null) && (parms != null)) {
			Enumeration e = header.propertyNames();
			while (e.hasMoreElements()) {
				String value = (String) e.nextElement();
				DebugLog.i(TAG, "  HDR: '" + value + "' = '"
						+ header.getProperty(value) + "'");
			}
			e = parms.propertyNames();
			while (e.hasMoreElements()) {
				String value = (String) e.nextElement();
				DebugLog.i(TAG, "  PRM: '" + value + "' = '"
						+ parms.getProperty(value) + "'");
			}
		}

		Response r = serveHLS(uri, header);

		return r;
	}

	/**
	 * A null result makes the session loop in run() stop without writing a response.
	 */
	public Response serveHLS(String uri, Properties header) {

		DebugLog.i(TAG, uri);

		return null;
	}

	/**
	 * Handles one connection from request parsing through writing the response; mUri keeps the
	 * decoded path for the send log.
	 */
	private class HTTPSession implements Runnable {
		private Socket mySocket;
		String mUri = "";

		public HTTPSession(Socket s) {
			DebugLog.i("sessiontrace", "-----------------------------"
					+ s.getInetAddress() + ":" + s.getLocalPort());
			mySocket = s;
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		/**
		 * Splits on '&' and keeps only pairs that contain '='. A bare token such as "flag" is
		 * dropped, and a repeated key keeps the last value.
		 */
		private void decodeParms(String parms, Properties p)
				throws InterruptedException {
			if (parms == null)
				return;

			StringTokenizer st = new StringTokenizer(parms, "&");
			while (st.hasMoreTokens()) {
				String e = st.nextToken();
				int sep = e.indexOf('=');
				if (sep >= 0)
					p.put(decodePercent(e.substring(0, sep)).trim(),
							decodePercent(e.substring(sep + 1)));
			}
		}

		/**
		 * Turns '+' into a space and %XX into a byte, e.g. "a%20b+c" becomes "a b c". Any
		 * malformed escape goes to sendError, which writes a 400 and throws.
		 */
		private String decodePercent(String str) throws InterruptedException {
			String decoded = null;
			try {
				StringBuffer sb = new StringBuffer();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int i = 0; i < str.length(); i++) {
					char c = str.charAt(i);
					switch (c) {
					case '+':
						sb.append(' ');
						break;
					case '%':
						bytes.write(Integer.parseInt(
								str.substring(i + 1, i + 3), 16));
						i += 2;
						// Consecutive %XX escapes are collected and decoded together as UTF-8, so
						// a multi-byte character written as several escapes is not split.
						if (i + 1 >= str.length() || str.charAt(i + 1) != '%') {
							sb.append(new String(bytes.toByteArray(), "UTF-8"));
							bytes.reset();
						}
						break;
					default:
						sb.append(c);
						break;
					}
				}
				decoded = new String(sb.toString().getBytes());
			} catch (Exception e) {
				sendError("400 Bad Request",
						"BAD REQUEST: Bad percent-encoding.");
			}
			return decoded;
		}

		@Override
		public void run() {
			try {
				// Counts sessions that reached run(); the value is shared by every session and
				// appears only in the log.
				totalRequests += 1;

				InputStream is = mySocket.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is));

				String readLine = in.readLine();
				if (readLine == null || readLine == "" || readLine.length() <= 0) {
					DebugLog.i("sessionerror", "readLine === null");
					return;
				}
				StringTokenizer st = new StringTokenizer(readLine);
				if (!st.hasMoreTokens())
					sendError("400 Bad Request",
							"BAD REQUEST: Syntax error. Usage: GET /example/file.html");

				String method = st.nextToken();

				if (!st.hasMoreTokens())
					sendError("400 Bad Request",
							"BAD REQUEST: Missing URI. Usage: GET /example/file.html");

				String uri = st.nextToken();

				Properties parms = new Properties();
				// The query string is parsed from the raw URI before the path is percent-decoded,
				// so an encoded '?' inside the path does not split it.
				int qmi = uri.indexOf('?');
				if (qmi >= 0) {
					decodeParms(uri.substring(qmi + 1), parms);
					uri = decodePercent(uri.substring(0, qmi));
				} else
					uri = decodePercent(uri);
				mUri = uri;
				DebugLog.i(TAG, "totalRequests=" + totalRequests
						+ ", mySocket.getPort()=" + mySocket.getPort()
						+ ", url=" + uri);

				Properties header = new Properties();
				// Header lines are read only when the request line has a third token (the protocol
				// version), up to the first blank line.
				if (st.hasMoreTokens()) {
					String line = in.readLine();
					while (line.trim().length() > 0) {
						int p = line.indexOf(':');
						header.put(line.substring(0, p).trim(), line.substring(
								p + 1).trim());

						line = in.readLine();
					}
				}
				// A POST body is read as a single line and parsed like a query string.
				if (method.equalsIgnoreCase("POST"))
					decodeParms(in.readLine(), parms);

				boolean bContinue = true;

				// In "ts" mode the status line and headers go out once, with no Content-Length; if
				// that write fails, bContinue is false and the loop is skipped.
				if (mPlayStreamType.equalsIgnoreCase("ts")) {
					Response emptyResp = new Response(HTTP_OK, MIME_TS, "");
					bContinue = sendResponse(emptyResp.status,
							emptyResp.mimeType, emptyResp.header);
				}

				while (bContinue) {
					Response r = null;
					if (mPlayStreamType.equalsIgnoreCase("ts")) {
						// keep the connection fed with empty packets while serving
						Timer t = new Timer();
						t.schedule(new TimerTask() {
							public void run() {
								synchronized (mMutex) {
									sendResponse(mEmptyTs);
								}
							}
						}, 1000 * 5, 1000 * 5);
						r = serve(uri, method, header, parms);
						// Holding mMutex makes cancel wait for any filler packet being written, so
						// cancelling never happens in the middle of a packet.
						synchronized (mMutex) {
							t.cancel();
						}
					} else
						r = serve(uri, method, header, parms);

					// The loop ends on a null result, on a failed previous write, or on the shared
					// empty marker.
					if (r == null || !bContinue || r.equals(mEmptyResponse))
						break;
					DebugLog.i(TAG, "ts2mp4 r.flag=" + r.flag);
					// Flag 0 means a complete reply: it is sent (just the body in "ts" mode) and
					// the loop ends. Flag 1 sends headers except in "ts" mode, then a body chunk.
					// Flag 2 sends only a body chunk. Flags 1 and 2 keep looping while writes
					// succeed.
					if (r.flag == 0) {
						if (mPlayStreamType.equalsIgnoreCase("ts"))
							sendResponse(r.data);
						else
							sendResponse(r.status, r.mimeType, r.header, r.data);
						break;
					} else if (r.flag == 1) {
						if (!mPlayStreamType.equalsIgnoreCase("ts"))
							sendResponse(r.status, r.mimeType, r.header);
						bContinue = sendResponse(r.data);
					} else if (r.flag == 2)
						bContinue = sendResponse(r.data);
				}

				in.close();
			} catch (IOException ioe) {
				try {
					sendError("500 Internal Server Error",
							"SERVER INTERNAL ERROR: IOException: "
									+ ioe.getMessage());
				} catch (Throwable t) {
					;
				}
			} catch (Throwable ie) {
				DebugLog.i(TAG, ie.getMessage());
				try {
					mySocket.close();
				} catch (Throwable tt) {
					tt.printStackTrace();
				}
			}
		}

		/**
		 * Shared lock between the filler timer thread and the session thread, so filler packets
		 * and cancel do not interleave.
		 */
		final Object mMutex = new Object();

		/**
		 * Writes a plain-text error reply and then throws, so parsing stops at the point of the
		 * error.
		 */
		private void sendError(String status, String msg)
				throws InterruptedException {
			sendResponse(status, MIME_PLAINTEXT, null, msg.getBytes());
			throw new InterruptedException();
		}

		/**
		 * Writes a full reply: status line, Date unless the caller supplied one, the caller's
		 * headers, the fixed headers, then Content-Length and the body in 940-byte chunks. The
		 * output stream is closed afterwards, which also closes the socket, so this overload is
		 * always the last write on a connection.
		 */
		private void sendResponse(String status, String mime, Properties header,
				byte[] data) {
			try {
				if (status == null)
					throw new Error("sendResponse(): Status can't be null.");

				OutputStream out = mySocket.getOutputStream();
				String now;
				synchronized (gmtFrmt) {
					now = gmtFrmt.format(new Date());
				}
				String pw = "HTTP/1.1" + " " + status + " " + "\r\n";

				// A caller's own Date header takes the place of the generated one.
				if (header == null || header.getProperty("Date") == null)
					pw += "Date: " + now + "\r\n";
				if (header != null) {
					Enumeration e = header.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						String value = header.getProperty(key);
						pw += key + ": " + value + "\r\n";
					}
				}
				pw += "Server: Apache/2.2.17 (Fedora)\r\n";
				pw += "Last-Modified: Thu, 19 Jan 2012 14:19:47 GMT\r\n";
				pw += "ETag: \"86136-7122-0869201202070\"\r\n";
				pw += "Accept-Ranges: bytes\r\n";
				if (data != null)
					pw += "Content-Length: " + data.length + "\r\n";
				pw += "Connection: close\r\n";
				if (mime != null) {
					pw += "Content-Type: " + mime + "\r\n";
				}
				pw += "\r\n";

				out.write(pw.getBytes());
				DebugLog.i(TAG, pw);

				if (data != null) {
					for (int i = 0; i < data.length; i += SESS_SENDBUF_SIZE)
						out.write(data, i,
								Math.min(SESS_SENDBUF_SIZE, data.length - i));
				}

				out.flush();
				out.close();
			} catch (IOException ioe) {
				DebugLog.i(TAG, ioe.getMessage());
				try {
					mySocket.close();
				} catch (Throwable tt) {
					tt.printStackTrace();
				}
			}
		}

		/**
		 * Headers only, with no Content-Length; the stream stays open so that later body writes
		 * can follow. Returns false after an IOException, once the socket has been closed.
		 */
		private boolean sendResponse(String status, String mime,
				Properties header) {
			try {
				if (status == null)
					throw new Error("sendResponse(): Status can't be null.");

				OutputStream out = mySocket.getOutputStream();
				String now;
				synchronized (gmtFrmt) {
					now = gmtFrmt.format(new Date());
				}
				String pw = "HTTP/1.1" + " " + status + " " + "\r\n";

				if (header == null || header.getProperty("Date") == null)
					pw += "Date: " + now + "\r\n";
				if (header != null) {
					Enumeration e = header.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						String value = header.getProperty(key);
						pw += key + ": " + value + "\r\n";
					}
				}
				pw += "Server: Apache/2.2.17 (Fedora)\r\n";
				pw += "Last-Modified: Thu, 19 Jan 2012 14:19:47 GMT\r\n";
				pw += "ETag: \"86136-7122-0869201202070\"\r\n";
				pw += "Accept-Ranges: bytes\r\n";
				pw += "Connection: close\r\n";
				if (mime != null) {
					pw += "Content-Type: " + mime + "\r\n";
				}
				pw += "\r\n";

				out.write(pw.getBytes());
				DebugLog.i(TAG, pw);

				out.flush();
			} catch (IOException ioe) {
				DebugLog.i(TAG, ioe.getMessage());
				try {
					mySocket.close();
				} catch (Throwable tt) {
					tt.printStackTrace();
				}
				return false;
			}
			return true;
		}

		/**
		 * Null data is treated as success, so the session loop goes on. Data is written in
		 * 940-byte chunks and flushed, and false means the socket has been closed.
		 */
		private boolean sendResponse(byte[] data) {
			if (data == null) {
				DebugLog.i(TAG, "data=" + data);
				return true;
			}
			try {
				OutputStream out = mySocket.getOutputStream();

				if ((data != null)) {
					for (int i = 0; i < data.length; i += SESS_SENDBUF_SIZE)
						out.write(data, i,
								Math.min(SESS_SENDBUF_SIZE, data.length - i));
					DebugLog.i(TAG, "data.length=" + data.length + ", mUri="
							+ mUri);
				}

				out.flush();
			} catch (IOException ioe) {
				DebugLog.i(TAG, ioe.getMessage());
				try {
					mySocket.close();
				} catch (Throwable tt) {
					tt.printStackTrace();
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * The result of serve(); flag chooses how the session loop sends it.
	 */
	public class Response {
		public String status;
		public String mimeType;
		public byte[] data;
		public Properties header = new Properties();
		public int flag = 0;

		public Response() {
			this.status = HTTP_OK;
		}

		/**
		 * The text is turned into bytes with the platform default charset.
		 */
		public Response(String status, String mimeType, String txt) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = txt.getBytes();
		}

		public Response(String status, String mimeType, byte[] tx) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = tx;
		}

		public void addHeader(String name, String value) {
			header.put(name, value);
		}
	}

	static Response mEmptyResponse = null;

	/**
	 * Shared by every session; it is updated without locking.
	 */
	static long totalRequests = 0;
	static long totalBytesSent = 0;
}
