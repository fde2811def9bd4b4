package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

/**
 * The four server requests PlayerName's request thread makes, each sent through ServerLink's
 * connection helpers.
 */
public class StorageHelper
{
	public static DataInputStream openRecordStream(int i, int j, String s)
	{
		DataInputStream input = null;
		DataOutputStream output = null;
		HttpConnection connection = null;
		HttpConnection openedConnection;
		DataOutputStream request;
		DataInputStream response;
		try
		{
			openedConnection = ServerLink.openConnection();
			connection = openedConnection;
			request = ServerLink.openRequest(openedConnection, 1);
			output = request;
			request.writeUTF("getHighScore");
			request.writeInt(i);
			request.writeInt(j);
			if(s == null)
				s = "";
			request.writeUTF(s);
			response = ServerLink.openResponse(openedConnection);
			input = response;
			if(response.readInt() < 0)
			{
				response.close();
				response = null;
			}
		}
		catch(Exception exception)
		{
			ServerLink.closeAll(input, output, connection);
			return null;
		}
		// The response stream stays open for the caller, and so does the connection (closing it closes the stream)
		ServerLink.closeAll(null, request, null);
		return response;
	}

	public static int uploadChapter(int i, String s, String s1, StringBuffer buffer)
	{
		int rank = -1;
		DataInputStream input = null;
		DataOutputStream output = null;
		HttpConnection connection = null;
		try
		{
			HttpConnection openedConnection = ServerLink.openConnection();
			connection = openedConnection;
			DataOutputStream request = ServerLink.openRequest(openedConnection, 1);
			output = request;
			request.writeUTF("addHighScore");
			request.writeInt(i);
			if(s == null)
				s = "";
			request.writeUTF(s);
			request.writeUTF("");
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			int value = response.readInt();
			rank = value;
			if(buffer != null)
				buffer.append(response.readUTF());
		}
		catch(Exception exception)
		{
			return rank;
		}
		finally
		{
			ServerLink.closeAll(input, output, connection);
		}
		return rank;
	}

	public static int readText(String s, StringBuffer buffer)
	{
		int result = 0;
		DataInputStream input = null;
		DataOutputStream output = null;
		HttpConnection connection = null;
		try
		{
			HttpConnection openedConnection = ServerLink.openConnection();
			connection = openedConnection;
			DataOutputStream request = ServerLink.openRequest(openedConnection, 1);
			output = request;
			request.writeUTF("LookupUserProp");
			request.writeUTF(s);
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			int value = response.readInt();
			result = value;
			buffer.append(response.readUTF());
		}
		catch(Exception exception)
		{
			return result;
		}
		finally
		{
			ServerLink.closeAll(input, output, connection);
		}
		return result;
	}

	public static int downloadRecord(String s, String s1, StringBuffer buffer)
	{
		int result = 0;
		DataInputStream input = null;
		DataOutputStream output = null;
		HttpConnection connection = null;
		try
		{
			HttpConnection openedConnection = ServerLink.openConnection();
			connection = openedConnection;
			DataOutputStream request = ServerLink.openRequest(openedConnection, 1);
			output = request;
			request.writeUTF("REGISTERUSER");
			request.writeUTF(s);
			if(s1 != null)
				request.writeUTF(s1);
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			int value = response.readInt();
			result = value;
			buffer.append(response.readUTF());
		}
		catch(Exception exception)
		{
			return result;
		}
		finally
		{
			ServerLink.closeAll(input, output, connection);
		}
		return result;
	}
}
