/*
 * Fetches a captcha image on a background thread and hands it to the midlet. start() spawns a
 * thread whose run() calls fetch(). fetch() shows a loading message, POSTs the prepared form body
 * to the URL, decodes the reply bytes into midlet.im, and then calls midlet.inputcaptcha(). Every
 * status or error message goes through midlet.Result.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class FetcherCaptcha implements Runnable {
	private String url;
	/**
	 * Request body, already form-encoded by the caller and written out byte for byte.
	 */
	private String data;
	private TinhTeSMS midlet;
	public FetcherCaptcha(
			String url, 
			String data,
			TinhTeSMS midlet) {
		super();
		this.url = url;
		this.midlet=midlet;
		this.data=data;
	}
	public void run(){ 
		try { 
			fetch(); 
		} catch (Exception e) { 
			System.err.println("Error: " +e.toString()); 
		} 
	}	 
	/**
	 * Each call starts a new thread on this same object, so two calls run two fetches that both
	 * write midlet.im.
	 */
	public void start() { 
		Thread t = new Thread(this); 
		try { 
			t.start(); 
		} catch (Exception e) { 
			System.err.println("Error: " +e.toString()); 
		} 
	}

private void fetch(){
	DataInputStream dis = null;
	ByteArrayOutputStream bos = null;
	HttpConnection c = null;
	OutputStream out = null;
	// Which loading text is shown depends only on midlet.bl(midlet.ntv, "1").
	if(midlet.bl(midlet.ntv, "1"))
		midlet.Result("Loading...","Loading Captcha...", 0);
	else midlet.Result("\u00d0ang ta\u0309i...","\u00d0ang ta\u0309i Captcha...", 0);
	// The connection is opened and the body is sent in their own try block. A failure here closes
	// whatever was opened and returns before any response is read.
	try {
		c = (HttpConnection) Connector.open(url);
		c.setRequestMethod(HttpConnection.POST);
		c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
		c.setRequestProperty("Accept_Language", "en-US");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		out = c.openOutputStream();
		out.write(data.getBytes());
		out.close();
	} catch (Exception e) {
		e.printStackTrace();
		midlet.Result("Result","Error: MagicSMS can't connect to server "+midlet.server+"\n"+ e.toString()+":"+ e.getMessage(), 1);
		try {
			if(out!=null) out.close();
			if(c!=null) c.close();
		} catch (IOException ignored) {}
		return;
	}
	try {
		// If the status is not 200, an error is shown and no image is decoded, but inputcaptcha()
		// below still runs.
		int rc = c.getResponseCode();
		if (rc != HttpConnection.HTTP_OK) {
			midlet.Result("Result","Error: "+c.getResponseCode()+"\nEx:"+ c.getResponseMessage()+"\nRequest was not completed.!\nPlease try other server.", 1);
		}else{
			dis = c.openDataInputStream();
			byte body[] = null;
			// getLength() is -1 when the length is not known. In that case bytes are read one at a
			// time until the end of the stream. With a known length, say 512, a 512-byte array is
			// filled by readFully.
			int length = (int) c.getLength();
			if (length != -1) {
				body= new byte[length];
				dis.readFully(body);
			}else {
				bos = new ByteArrayOutputStream();
				int ch;
				while ((ch = dis.read()) != -1) {
					bos.write(ch);
				}
				body = bos.toByteArray();
				bos.close();
				bos = null;
			}
			
			try {
				// If the bytes are not a decodable image, an error is shown and midlet.im keeps
				// its previous value.
				midlet.im = Image.createImage(body, 0, body.length);
			} catch (IllegalArgumentException e) {
				midlet.Result("Result","Error: "+e.toString(), 1);
			}	
		}
		midlet.inputcaptcha();
	} catch (IOException e) {
		e.printStackTrace();
		midlet.Result( "Result","Unable connect to server "+midlet.server+"\nServer not responding\n"+ e.toString()+":"+ e.getMessage(), 1);
		return;
	} finally {
		try {
			if(dis!=null){
				dis.close();
				dis=null;
			}
		} catch (IOException ignored) {}
		try {
			if(c!=null){
				c.close();
				c=null;
			}
		} catch (IOException ignored) {}
	}
}
}
