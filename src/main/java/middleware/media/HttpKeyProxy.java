/*
 * Answers local HTTP key requests over a loopback socket. A background thread accepts one
 * connection at a time, reads lines until one holds GET, takes the text between "data=" and "
 * HTTP" as the request, and asks PlayerUtils.LocoDRMGetContentKey for the key, retrying with
 * pauses. The key goes back as a minimal HTTP 200 response, and the last request and response are
 * kept so a repeat is answered without a lookup. stopProxy closes the sockets and streams and
 * interrupts the thread.
 */
package middleware.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import utils.DebugLog;

public class HttpKeyProxy {
	private static final String TAG = HttpKeyProxy.class.getName();
	private static final String LOCAL_IP_ADDRESS = "127.0.0.1";
	/**
	 * A decoded key is sent only at exactly this length, which matches the fixed Content-Length of
	 * 16 in the response header.
	 */
	private static final int AES_KEY_LENGTH = 16;

	private ServerSocket localServer = null;
	private Socket localSocket = null;
	private boolean isHandling;
	private Thread mProxyThread;
	private InputStream in_localSocket;
	private OutputStream out_localSocket;
	private String mKey;
	private String mData;
	/**
	 * Null until the first success, so the first request always does a lookup; after that, mKey
	 * holds the header plus the key for the cached branch.
	 */
	private String mLastData;
	
	private interface OnFinishListener{
		void onFinishListener();
	}
	
	/**
	 * Closing the server socket also makes a thread blocked in accept() throw, which ends the
	 * proxy loop through the IOException catch.
	 */
	private  OnFinishListener finishListener =  new OnFinishListener() {
		
		@Override
		public void onFinishListener() {
			DebugLog.e(TAG, "..........release all..........");
			try {
				if(in_localSocket!=null)
					in_localSocket.close();
				if(out_localSocket!=null)
					out_localSocket.close();
				if(localSocket!=null)
					localSocket.close();
				if(localServer!=null)
					localServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	public HttpKeyProxy(int localport) {
		try {
			// Listens on loopback only, with a backlog of one. A bind failure is printed and
			// leaves localServer null, which startProxy then reports.
			localServer = new ServerSocket(localport, 1,InetAddress.getByName(LOCAL_IP_ADDRESS));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startProxy() throws IOException {
		if (localServer == null) throw new IOException("Local server socket is not available");
		if (mProxyThread == null) {
			DebugLog.d("devtag", "New a thread");
			mProxyThread = new Thread() {
				@Override
				   public void run() {
					try {
						for (;;) {
							if (!isHandling) {
								isHandling = true;
								localSocket = localServer.accept();
								DebugLog.e(TAG,"..........localSocket connected..........");
								in_localSocket = localSocket.getInputStream();
								out_localSocket = localSocket.getOutputStream();
								DebugLog.e(TAG, "..........init local Socket I/O..........");

								BufferedReader in = new BufferedReader(
										new InputStreamReader(in_localSocket));
								String line;
								String buffer = "";
								// Lines are joined without line breaks, and reading stops once the
								// buffer contains GET.
								while (((line = in.readLine()) != null)) {
										buffer += line;	
									if (buffer.contains("GET"))
										break;
								}

								DebugLog.d(TAG, "http request---->" + buffer);
								DebugLog.d(TAG, "Handle key---->");
								int start, end;
								String str_to_found = "data=";
							
								int index = buffer.indexOf(str_to_found);
								int offset = str_to_found.length();
								DebugLog.d("devtag", "index = " + index);
								// For "GET /key?data=abc HTTP/1.1", index is 9, start is 14 and
								// end is 17, giving mData "abc". A missing marker skips the
								// lookup.
								start = index + offset;
								str_to_found = " HTTP";
								end = buffer.indexOf(str_to_found);
								DebugLog.d("devtag", "end = " + end);
								int attempts = 0;
								if (buffer.length() > 0 && index >= 0 && end >= start) {
		
									mData = buffer.substring(start, end);
									if(!mData.equals(mLastData)){									
										// Max try counts to get key
										for (int i = 0; i < 5; i++) {
											attempts++;
											DebugLog.d("devtag",	"Retry to get key = " + i);
											if (Thread.interrupted()) {
												break; 
											}
											try {
												String decodedkey = PlayerUtils.LocoDRMGetContentKey(mData);
												if (decodedkey != null) {
													DebugLog.d("devtag", "data ="
															+ mData);
													DebugLog.d("devtag",
															"ProDRMGetContentKey received");
													if (decodedkey.length() == AES_KEY_LENGTH) {
														// Get first AES_KEY_LENGTH bytes data
														mKey = decodedkey.substring(0,
																AES_KEY_LENGTH);
														Utils.setKeyError(false);
														String head = "HTTP/1.1 200 OK\r\n"
																+ "Content-Type: text/html\r\n"
																+ "Content-Length: 16\r\n"
																+ "Connection: Close\r\n\r\n";
														mKey = head + mKey;
														mLastData = mData;
														attempts = 0;
														out_localSocket
																.write(mKey.getBytes(), 0,
																		mKey.getBytes().length);
														out_localSocket.flush();
														out_localSocket.close();
														break;
													}
												}
												// Reached on a null or wrong-length key. An
												// interrupt during the sleep ends the whole loop
												// through the outer catch.
												sleep(3 * 1000);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}else{
										DebugLog.d("devtag", "Use cached key");
										Utils.setKeyError(false);
										out_localSocket.write(
												mKey.getBytes(), 0,
												mKey.getBytes().length);
										out_localSocket.flush();
										out_localSocket.close();										
									}
									
									// stopProxy closes the sockets, so the next accept fails and
									// the thread exits.
									if (attempts == 5) {
										DebugLog.d("devtag",
												"Reach max attempts to get key");
										Utils.setKeyError(true);
										stopProxy();
									}
								}

								// Clears isHandling so the next pass accepts a new connection.
								finishFetchingKey();
							} else {
								DebugLog.d("devtag", "Proxy is handling key...");
							}
						}

					} catch (InterruptedException e) {
						DebugLog.d("devtag", "------------Interrupted");
						finishFetchingKey();
						e.printStackTrace();

					} catch (IOException e) {
						DebugLog.e("devtag", "------------Http Proxy IOException");
						e.printStackTrace();
					}
				}
			};
		} else {
			DebugLog.d("devtag", "Thread already exist");
			return;
		}

		mProxyThread.start();
	}

	public void stopProxy() {
		finishListener.onFinishListener();
		if (mProxyThread != null) {
			mProxyThread.interrupt();
			mProxyThread = null;
		}

	}

	private void finishFetchingKey() {
		isHandling = false;

	}

}
