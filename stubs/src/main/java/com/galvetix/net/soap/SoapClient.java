/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * a SOAP 1.1 client over HTTP POST. invoke() sends one method element of a namespace with
 * one child element per parameter (values are put in as given, so a value may carry XML) and
 * reads the children of the first element of the response body. */
package com.galvetix.net.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapClient {
	/** Default time-outs (ms). */
	public static final int TIMEOUT_CONNECT = 5000;
	public static final int TIMEOUT_READ = 10000;
	public static final String NS_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	protected final URL url;
	protected final int timeoutConnect;
	protected final int timeoutRead;

	public SoapClient(URL url, int timeoutConnect, int timeoutRead) {
		this.url = url;
		this.timeoutConnect = timeoutConnect;
		this.timeoutRead = timeoutRead;
	}

	public SoapClient(String url, int timeoutConnect, int timeoutRead) throws java.net.MalformedURLException {
		this(new URL(url), timeoutConnect, timeoutRead);
	}

	/** Calls method of namespace with params (name → value); SOAPAction is namespace + method. */
	public SoapResult invoke(String namespace, String method, HashMap params) throws Exception {
		return invoke(null, namespace, method, params, false);
	}

	/** Calls method with parameters given as parallel name and value arrays. */
	public SoapResult invoke(String namespace, String method, String[] names, String[] values, boolean bPrefixParams)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			param(sb, names[i], i < values.length ? values[i] : "", bPrefixParams);
		return call(null, namespace, method, sb.toString());
	}

	/**
	 * Calls method with params; soapAction null means namespace + method; bPrefixParams puts the
	 * parameter elements in the method's namespace ("m:name").
	 */
	public SoapResult invoke(String soapAction, String namespace, String method, HashMap params, boolean bPrefixParams)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				param(sb, String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()), bPrefixParams);
			}
		}
		return call(soapAction, namespace, method, sb.toString());
	}

	private static void param(StringBuilder sb, String name, String value, boolean prefix) {
		String n = prefix ? "m:" + name : name;
		sb.append('<').append(n).append('>').append(value).append("</").append(n).append('>');
	}

	protected SoapResult call(String soapAction, String namespace, String method, String params) throws Exception {
		String ns = namespace == null ? "" : namespace;
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + NS_ENVELOPE + "\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body><m:" + method + " xmlns:m=\"" + ns + "\">" + params + "</m:" + method + ">"
				+ "</soapenv:Body></soapenv:Envelope>";
		byte[] out = env.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		SoapResult r = new SoapResult();
		try {
			c.setConnectTimeout(timeoutConnect);
			c.setReadTimeout(timeoutRead);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// a given soapAction is sent as it is (the callers quote it themselves)
			String action = soapAction != null ? soapAction
					: "\"" + (ns.length() == 0 ? method : ns.endsWith("/") ? ns + method : ns + "/" + method) + "\"";
			c.setRequestProperty("SOAPAction", action);
			c.setFixedLengthStreamingMode(out.length);
			try (OutputStream os = c.getOutputStream()) {
				os.write(out);
			}
			r.rescode = c.getResponseCode();
			InputStream in = r.rescode >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				try (InputStream is = in) {
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int n;
					while ((n = is.read(b)) > 0)
						bo.write(b, 0, n);
					body = bo.toByteArray();
				}
			}
			r.body = new String(body, StandardCharsets.UTF_8);
			if (body.length > 0)
				readValues(body, r);
		} finally {
			c.disconnect();
		}
		return r;
	}

	private static void readValues(byte[] body, SoapResult r) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element bodyEl = null;
			for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "Body".equals(n.getLocalName()))
					bodyEl = (Element) n;
			if (bodyEl == null)
				return;
			Element resp = null;
			for (Node n = bodyEl.getFirstChild(); n != null && resp == null; n = n.getNextSibling())
				if (n instanceof Element)
					resp = (Element) n;
			if (resp == null)
				return;
			for (Node n = resp.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					r.values.add(new String[] { n.getLocalName() != null ? n.getLocalName() : n.getNodeName(),
							n.getTextContent().trim() });
		} catch (Exception e) {
			// not XML: only rescode and body are set
		}
	}
}
