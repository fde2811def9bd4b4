/*
 * Sends four kinds of command to the server, each with its own reply. Every method opens a
 * connection, writes the command string and its arguments with writeUTF and writeInt, then reads
 * an int from the response. Three of the methods go on to read a UTF string into the caller's
 * buffer and close everything in a finally block. requestHighScores instead returns the response
 * stream itself, so that its caller can read the rest.
 */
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
	/**
	 * Returns the response stream positioned just after its leading int. It returns null when any
	 * step throws or when that int is negative, so a caller gets either a readable stream or null.
	 */
	public static DataInputStream requestHighScores(int start, int count, String boardName)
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
			request.writeInt(start);
			request.writeInt(count);
			// A null board name is sent as an empty string, because writeUTF throws on null.
			if(boardName == null)
				boardName = "";
			request.writeUTF(boardName);
			response = ServerLink.openResponse(openedConnection);
			input = response;
			// A negative leading int ends the request: the stream is closed and the method returns
			// null, as it would on failure.
			if(response.readInt() < 0)
			{
				response.close();
				response = null;
			}
		}
		catch(Exception exception)
		{
			// Only what was opened before the failure is non-null here; later variables are still
			// null.
			ServerLink.closeAll(input, output, connection);
			return null;
		}
		// The response stream stays open for the caller, and so does the connection (closing it closes the stream)
		ServerLink.closeAll(null, request, null);
		return response;
	}

	/**
	 * Returns the first int of the reply, or -1 if the request fails before that int is read. If
	 * the failure comes later, the int already read is still returned.
	 */
	public static int addHighScore(int score, String boardName, String s1, StringBuffer buffer)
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
			request.writeInt(score);
			if(boardName == null)
				boardName = "";
			request.writeUTF(boardName);
			request.writeUTF("");
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			rank = response.readInt();
			// The text after the int is read only when there is a buffer to append it to.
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

	/**
	 * Returns the reply's int, or 0 if the request fails before it arrives. Because the catch
	 * returns result, a failure in reading the text still yields the int.
	 */
	public static int lookupUserProp(String property, StringBuffer buffer)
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
			request.writeUTF(property);
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			result = response.readInt();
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

	public static int registerUser(String userName, String password, StringBuffer buffer)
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
			request.writeUTF(userName);
			// With a null password the field is left out entirely, so the request carries one
			// string fewer.
			if(password != null)
				request.writeUTF(password);
			DataInputStream response = ServerLink.openResponse(openedConnection);
			input = response;
			result = response.readInt();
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
