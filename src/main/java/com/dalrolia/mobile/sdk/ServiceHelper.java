/*
 * Sends the SDK's HTTP calls and returns reply bodies as text. post sends a form, get appends the
 * parameters to a URL, and SoapAction sends an XML envelope. All three go through execute, which
 * builds a new client for each request. In that client, http uses plain sockets and https uses the
 * TLS factory below, and the client is closed after the body is read. Failures are logged under
 * the request's URI and turn into "", so callers can't tell an error from an empty body.
 */
package com.dalrolia.mobile.sdk;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of the SDK. Each returns the reply body, or "" when there is none or the call fails.
 */
public class ServiceHelper {

	/**
	 * TLS sockets checked against the host name. HttpClient's own SSLConnectionSocketFactory can't
	 * start on Android: the platform's older org.apache.http.conn.ssl classes shadow the ones it needs.
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		// Returns an unconnected plain socket; the TLS layer is added only after connectSocket has
		// connected it.
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			// Binds to a local address only when the connection manager asks for one.
			if (local != null) {
				socket.bind(local);
			}
			socket.connect(remote, timeout);
			// Passes the host name, not the resolved address, so the TLS layer has the name to
			// check the certificate against.
			return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose true means closing the TLS socket also closes the plain one under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// With "HTTPS" identification the handshake rejects a certificate whose name does not
			// match target; the SSLException ends in execute's catch.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshakes right away so TLS failures surface while connecting, not on the first
			// read.
			ssl.startHandshake();
			return ssl;
		}
	};

	/** POSTs the parameters as a form. */
	public static String post(String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return execute(post);
	}

	/** GETs the URL (which ends in "?") with the parameters appended. */
	public static String get(String url, List<NameValuePair> params) {
		return execute(new HttpGet(url + URLEncodedUtils.format(params, Consts.UTF_8)));
	}

	/** POSTs a SOAP 1.1 envelope with its SOAPAction. */
	public static String SoapAction(String url, String soapAction, String requestBody) {
		HttpPost post = new HttpPost(url);
		post.setHeader("SOAPAction", soapAction);
		// Declared as text/xml with UTF-8, the same charset the body is encoded in.
		post.setEntity(new StringEntity(requestBody, ContentType.create("text/xml", Consts.UTF_8)));
		return execute(post);
	}

	private static String execute(HttpUriRequest request) {
		try {
			// A new client and single-connection manager per call, so no connection is reused
			// between requests.
			CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE)
							.register("https", TLS).build())).build();
			try {
				HttpEntity entity = client.execute(request).getEntity();
				// The body is returned whatever the status code is; a reply with no entity gives
				// "".
				return entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
			} finally {
				client.close();
			}
		} catch (Exception e) {
			Log.e("ServiceHelper", request.getURI() + ": " + e);
			return "";
		}
	}
}
