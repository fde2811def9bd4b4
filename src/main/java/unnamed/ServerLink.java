package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unity.Bundlet;

/**
 * This class provides methods and fields needed to establish a connection
 * with a backend server.
 */
public class ServerLink {
	/** Reference to applet shell. */
	public static Bundlet app;
	
	/** Language parameter that is set from the application descriptor. */
	public static String s_language = "";
	
	/**
	 * Initialization method.
	 */
	public static void init(Bundlet midlet) {
		app = midlet;
		//
		// Fetch language parameter from application descriptor.
		//
		s_language = app.getAppProperty("UNITYLANGUAGE");
		if (s_language != null) {
			s_language = s_language.trim();
		} else {
			s_language = "";
		}
	}
	
	/**
	 * Initialization method.
	 */
	public static void initWithLanguage(Bundlet midlet, String language) {
		app = midlet;
		s_language = language;
	}
	
	/**
	 * Open a {@link HttpConnection} to a server address specified in the
	 * application descriptor.
	 */
	public static HttpConnection openConnection() throws IOException {
		return (HttpConnection) Connector
			.open(app.getAppProperty("UNITYENTRYPOINT").trim());
	}
	
	/**
	 * Open a request to the backend server.
	 */
	public static DataOutputStream openRequest(HttpConnection conn,
		int requestType) throws IOException {
		
		conn.setRequestMethod(HttpConnection.POST);
		String contentType;
		if ((contentType = app.getAppProperty("UNITYCONTENTTYPE")) == null) {
			//
			// No content-type specified. Default value is "*/*".
			//
			contentType = "*/*";
		} else {
			//
			// The content-type parameter may be set to NONE so that no
			// content-type header is sent.
			//
			contentType = contentType.trim();
			if ("NONE".equals(contentType)) {
				contentType = null;
			}
		}
		if (contentType != null) {
			conn.setRequestProperty("content-type", contentType);
		}
		conn.setRequestProperty("accept", "*/*");
		DataOutputStream dos = null;
		dos = new DataOutputStream(conn.openOutputStream());
		
		String userTag;
		if (app.getAppProperty("UNITYUSERTAG") != null) {
			userTag = app.getAppProperty("UNITYUSERTAG").trim();
		} else {
			userTag = "UNITYUSERID";
		}
		
		//
		// Preamble.
		//
		dos.writeInt(90001);
		//
		// User ID.
		//
		dos.writeUTF(app.getAppProperty(userTag).trim());
		//
		// Device ID.
		//
		dos.writeInt(Integer.parseInt(app.getAppProperty("UNITYDEVICEID").trim()));
		//
		// Game ID.
		//
		dos.writeInt(getGameId());
		//
		// Language.
		//
		dos.writeUTF(s_language);
		//
		// Reserved.
		//
		dos.writeInt(0);
		//
		// Request type.
		//
		dos.writeInt(requestType);
		
		return dos;
	}
	
	/**
	 * Open the response stream and skip its header; returns null unless the
	 * server answered with HTTP 200.
	 */
	public static DataInputStream openResponse(HttpConnection conn)
		throws IOException {
		
		DataInputStream dis = null;
		int response;
		try {
			response = conn.getResponseCode();
		} catch (IOException e) {
			response = 0;
		}
		if (response == HttpConnection.HTTP_OK) {
			dis = conn.openDataInputStream();
			dis.readLong(); // timestamp
			dis.readInt(); // request type
			dis.readUTF(); // user name
			dis.readInt(); // server error
		}
		return dis;
	}
	
	/** Return the ID associated with the current Game. */
	public static int getGameId() {
		int gameId = -1;
		try {
			String gid = app.getAppProperty("UNITYGAMEID"); 
			if (gid != null) gameId = Integer.parseInt(gid.trim());
		}
		catch (Exception ex) {}
		return gameId;
	}
	
	/**
	 * Close all streams and connections passed as arguments. 
	 * 
	 * @param dis The input stream to close.
	 * @param dos The output stream to close.
	 * @param conn The connection to close.
	 */ 
	public static void closeAll(DataInputStream dis, DataOutputStream dos,
		HttpConnection conn) {
		
		if (dos != null) {
			try { dos.close();	}
			catch (IOException ex) {}
		}
		if (dis != null) {
			try { dis.close(); }
			catch (IOException ex) {}
		}
		
		if (conn != null) {
			try { conn.close(); }
			catch (IOException ex) {}
		}
	}
}
