/*
 * Sends a form request on a background thread and acts on the tagged reply. fetch() POSTs the
 * caller's data, extended with the midlet's ntv, ver and money values. It decodes the UTF-8 body
 * into midlet.str and reads tags from it with getinfo.value. A missing quota leads to a
 * listserver, help or error message. A present quota builds a remaining-count message. Then either
 * a captcha fetch is chained through getcaptcha(), or the result is shown and the labels and
 * preferences are updated.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FetcherGSMS implements Runnable {
	private String url;
	private String datagsms;
	private TinhTeSMS midlet;
	DecomposeUnicode _cv = new DecomposeUnicode();
	getinfo _get = new getinfo();
	private String checkcaptcha;
	private String info;
	private String cookie;
	/**
	 * Flag set during the read. It is 0 when a body was read and 1 after a non-200 status, and
	 * only 0 lets the reply be parsed.
	 */
	private int i=0;
	public FetcherGSMS(
			String url, 
			String data,
			TinhTeSMS midlet) {
		super();
		this.url = url;
		this.midlet=midlet;
		// The extras are appended without encoding. For example, data "com=x" becomes
		// "com=x&ntv=<ntv>&ver=<ver>&money=<money>".
		this.datagsms=data+"&ntv="+midlet.ntv+"&ver="+midlet.ver+"&money="+midlet.money;
	}
	public void run(){ 
		try { 
			fetch(); 
		} catch (Exception e) { 
			System.err.println("Error: " +e.toString()); 
		} 
	}	 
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
	HttpConnection c = null;
	OutputStream out = null;
	// The last account is saved before any network work, so it is stored even if the request
	// fails.
	midlet.save_last_acc();
	System.out.print(url);
	// A send failure closes what was opened and returns, so the response phase never sees a
	// half-written request.
	try {
		c = (HttpConnection) Connector.open(url);
		c.setRequestMethod(HttpConnection.POST);
		c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
		c.setRequestProperty("Accept_Language", "en-US");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		out = c.openOutputStream();
		out.write(datagsms.getBytes());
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
		int rc = c.getResponseCode();
		if (rc != HttpConnection.HTTP_OK) {
			midlet.Result("Error:","Error: "+c.getResponseCode()+"\nEx:"+ c.getResponseMessage()+"\nRequest was not completed!\nPlease try other server.", 1);
			i=1;
		}else{
			dis = c.openDataInputStream();
			byte body[] = null;
			// Both read paths leave the decoded text in midlet.str, where other midlet code can
			// read it after this thread finishes.
			int length = (int) c.getLength();
			if (length != -1) {
				body= new byte[length];
				dis.readFully(body);
				midlet.str = new String (body,"UTF-8");
			}else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int ch;
				while ((ch = dis.read()) != -1) {
					bos.write(ch);
				}
				midlet.str=new String(bos.toByteArray(),"UTF-8");
				bos.close();
				bos = null;
			}
			i=0;
		}
		if(i==0){
			// value() returns null when a tag is absent. The "true".equals check below therefore
			// treats a missing captcha tag as false.
			checkcaptcha = _get.value("captcha",midlet.str);	
			cookie=_get.value("cookies",midlet.str);
			midlet.rm=_get.value("quota",midlet.str);
			// A null or empty quota is handled as "no count". The fallbacks are tried in order:
			// listserver, then help, then a fixed error message.
			if(midlet.rm==null||midlet.rm.length()<1){
				if(_get.value("listserver",midlet.str)!=null){
					info=_get.value("listserver",midlet.str);
					if(midlet.bl(midlet.ntv, "1"))
						midlet.Result("Result:",info, 1);
					else
						midlet.Result("K\u00ea\u0301t qua\u0309:",info, 1);
				}else	
				if(_get.value("help",midlet.str)!=null){
					info=_get.value("help",midlet.str);
					if(midlet.bl(midlet.ntv, "1"))
						midlet.Result("Result:",info, 1);
					else
						midlet.Result("K\u00ea\u0301t qua\u0309:",info, 1);
				}else
					if(midlet.bl(midlet.ntv, "1"))
						midlet.Result("Error","Unable to retrieve result!", 1);
					else
						midlet.Result("L\u00f4\u0303i:","Kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y k\u00ea\u0301t qua\u0309!", 1);
			}else{
				if(midlet.bl(midlet.ntv, "1"))
					info="\nYou have "+midlet.rm+" sms";
				else
					info="\nBa\u0323n c\u00f3 "+midlet.rm+" tin nh\u0103\u0301n";

				if(_get.value("info",midlet.str)!=null){
					if(midlet.bl(midlet.ntv, "1"))
						info=info+"\nInformation: "+_cv.getUnicodeComposeString(_get.value("info",midlet.str));
					else
						info=_cv.getUnicodeComposeString(info)+"\nTh\u00f4ng tin: "+_cv.getUnicodeComposeString(_get.value("info",midlet.str));
					
				}else{
					// This text is appended directly after the count line, with no separating
					// newline.
					info=info+"Error: Error reading from server!";
				}
				// In the captcha branch, the cookie from this reply goes to midlet.cookie so
				// getcaptcha() can send it. Nothing is shown or saved here; the chained
				// FetcherCaptcha takes over the screen.
				if("true".equals(checkcaptcha)){
					midlet.cookie=cookie;
					getcaptcha();
				}else{
					if(midlet.bl(midlet.ntv, "1"))
						midlet.Result("Result:",info, 1);
					else
						midlet.Result("K\u00ea\u0301t qua\u0309:",info, 1);
					midlet.statusLabel.setText(midlet.now());
					midlet.remain.setText(midlet.rm+" sms");
					midlet.save_remain_time(midlet.rm,midlet.now());
					midlet.save_last_time();
					// midlet.cookie was not assigned in this branch, so the value saved under
					// "lastcookie" is whatever the midlet already held.
					midlet.mPreferences.put("lastcookie",midlet.cookie);
					midlet.savePreferences(midlet.mPreferences);
				}
			}
		}	
	} catch (IOException e) {
		e.printStackTrace();
		if(midlet.bl(midlet.ntv, "1"))
			midlet.Result("Error","Unable connect to server "+midlet.server+"\nServer not repond\n"+ e.toString()+":"+ e.getMessage(), 1);
		else
			midlet.Result("L\u00f4\u0303i:","Unable connect to server "+midlet.server+"\nServer not repond\n"+ e.toString()+":"+ e.getMessage(), 1);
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
/**
 * Replaces datagsms with a captcha request and posts it to midlet.server rather than this
 * fetcher's url. It returns at once because the download runs on FetcherCaptcha's own thread.
 */
public void getcaptcha(){
	datagsms="&com=captcha&service="+midlet.service+"&cookies="+midlet.cookie;
	FetcherCaptcha _f = new FetcherCaptcha(midlet.server, datagsms, midlet);
	_f.start();
}
}
