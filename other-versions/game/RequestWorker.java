/*
 * Runs one background thread that performs network requests queued by a GameScreen and reports
 * each result back to that screen. The public methods append a key, the calling screen and a
 * string argument under this object's lock, then wake the thread. run() removes the oldest request
 * and dispatches on its key, using Sprite for the server exchange. Negative sentinel keys name
 * request kinds, and any other key is a score to submit.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import unity.Bundlet;

public final class RequestWorker implements Runnable {
    
    /** Tells the thread to stop. */
    private volatile boolean stopped = false;


    /**
     * Keys are matched by reference in run(), so a score of -1 boxed by submitScore as a fresh
     * Integer(-1) is not mistaken for LOAD_PAGE and is still submitted as a score.
     */
    private static final Integer LOAD_PAGE = new Integer(-1);
    private static final Integer FETCH_NICKNAME = new Integer(-2);
    private static final Integer RATE_GAME = new Integer(-3);
    private static final Integer RECOMMEND_GAME = new Integer(-4);
    private static final Integer REGISTER_USER = new Integer(-5);

    /**
     * The three Vectors move in step: element i of each belongs to the same request, so every add
     * and remove touches all three together under the lock.
     */
    private Vector keys = new Vector();
    private Vector callbacks = new Vector();
    private Vector args = new Vector();


    public final synchronized void rateGame(int stars, GameScreen caller) {
	this.keys.addElement(RATE_GAME);
	this.callbacks.addElement(caller);
	this.args.addElement(Integer.toString(stars));
	this.notify();
    }


    /**
     * The score itself is the key, and the null argument keeps the three queues aligned.
     */
    public final synchronized void submitScore(int score, GameScreen caller) {
	this.keys.addElement(new Integer(score));
	this.callbacks.addElement(caller);
	this.args.addElement(null);
	this.notify();
    }


    public final synchronized void fetchNickname(GameScreen caller) {
	keys.addElement(FETCH_NICKNAME);
	callbacks.addElement(caller);
	args.addElement(null);
	notify();
    }
    
    
    /**
     * Packs both numbers into one string; for example, start 10 and count 5 become "10|5", which
     * run() splits at the last '|'.
     */
    public final synchronized void loadPage(GameScreen caller, int start, int count) {
	keys.addElement(LOAD_PAGE);
	callbacks.addElement(caller);
	args.addElement("" + start + "|" + count);
	notify();
    }


    public final synchronized void registerUser(String nickname, String password,
	    GameScreen caller) {
	keys.addElement(REGISTER_USER);
	callbacks.addElement(caller);
	// Without a password no separator is added, and the worker sends the nickname alone.
	args.addElement(password != null
		? nickname + "|" + password
		: nickname);
	notify();
    }
    

    public final void run() {
	while (!stopped) {
	    Integer key;
	    GameScreen caller;
	    String argument;
	    // Only the dequeue happens under the lock; the network call runs outside it, so callers
	    // can keep queueing meanwhile.
	    synchronized (this) {
		while (keys.size() == 0) {
		    try {
			wait();
		    } catch (InterruptedException e) { }
		    // stop() notifies after setting the flag, so a waiting thread wakes here and exits
		    // without taking another request.
		    if (stopped)
			return;
		}
		key = (Integer) keys.elementAt(0);
		caller = (GameScreen) callbacks.elementAt(0);
		argument = (String) args.elementAt(0);
		keys.removeElementAt(0);
		callbacks.removeElementAt(0);
		args.removeElementAt(0);
	    }
	    if (key == LOAD_PAGE) {
		int i = argument.lastIndexOf('|');
		int start = Integer.parseInt(argument.substring(0, i));
		int count = Integer.parseInt(argument.substring(i + 1));
		DataInputStream in = Sprite.fetchScores(start, count, null);
		if (in != null) {
		    Sprite sprite = new Sprite();
		    // A negative load result, or no stream at all, sends the screen back to the main menu.
		    if (!(sprite.load(in) <= -1) && !stopped)
			caller.setOverlay(sprite);
		    else if (!stopped)
			caller.goToMainMenu();
		} else
		    if (!stopped)
			caller.goToMainMenu();
	    }
	    else if (key == FETCH_NICKNAME) {
		StringBuffer sb = new StringBuffer();
		int errorCode = Sprite.fetchUserProp("nickname", sb);
		// Once stop() has been called, results of a request still in flight are dropped here and
		// in every other branch.
		if (!stopped)
		    if (errorCode > 0)
			caller.setMessageText(sb.toString());
		    else
			caller.handleKey(errorCode);
	    }
	    else if (key == RATE_GAME) {
		DataOutputStream out = null;
		DataInputStream in = null;
		System.out.println("Post rating");
		HttpConnection con = null;
		// Stays 0 if opening, writing or reading fails, which routes the caller to the scores
		// screen below.
		int errorCode = 0;
		int stars = Integer.parseInt(argument);
		try {
		    con = Sprite.openEntryPoint();
		    out = Sprite.openPost(con, 1);
		    out.writeUTF("M7RateGame");
		    out.writeInt(stars);
		    in = Sprite.readResponse(con);
		    errorCode = in.readInt();
		} catch (Exception ex) {
		} finally {
		    if (out != null)
			try { out.close(); } catch (IOException e) { }
		    if (in != null)
			try { in.close(); } catch (IOException e) { }
		    if (con != null)
			try { con.close(); } catch (IOException e) { }
		}
		System.out.println("Rating posted");
		if (!stopped)
		    if (errorCode > 0)
			caller.goToGame();
		    else
			caller.goToScores();
	    }
	    else if (key == RECOMMEND_GAME) {
		DataOutputStream out = null;
		DataInputStream in = null;
		HttpConnection con = null;
		Vector names = null;
		try {
		    con = Sprite.openEntryPoint();
		    out = Sprite.openPost(con, 1);
		    out.writeUTF("M7RecommendGame");
		    in = Sprite.readResponse(con);
		    int n = in.readInt();
		    if (n > 0) {
			int count = in.readInt();
			names = new Vector(count);
			for (int j = 0; j < count; j++)
			    names.addElement(in.readUTF());
		    }
		}
		catch (Exception ex) {
		    names = null;
		}
		finally {
		    if (out != null)
			try { out.close(); } catch (IOException e) { }
		    if (in != null)
			try { in.close(); } catch (IOException e) { }
		    if (con != null)
			try { con.close(); } catch (IOException e) { }
		}
		if (!stopped)
		    if (names != null)
			caller.goToShop();
		    else
			caller.goToOptions();
	    }
	    else if (key == REGISTER_USER) {
		// Starts at -1, so a failed exchange is reported through setMode(-1).
		int errorCode = -1;
		int i = argument.lastIndexOf('|');
		String nickname;
		String password = null;
		if (i != -1) {
		    nickname = argument.substring(0, i);
		    password = argument.substring(i + 1);
		} else
		    nickname = argument;
		DataOutputStream out = null;
		DataInputStream in = null;
		HttpConnection con = null;
		try {
		    con = Sprite.openEntryPoint();
		    out = Sprite.openPost(con, 1);
		    out.writeUTF("M7Register");
		    out.writeUTF(nickname);
		    if (password != null)
			out.writeUTF(password);
		    in = Sprite.readResponse(con);
		    errorCode = in.readInt();
		}
		catch (Exception ex) { }
		finally {
		    if (out != null)
			try { out.close(); } catch (IOException e) { }
		    if (in != null)
			try { in.close(); } catch (IOException e) { }
		    if (con != null)
			try { con.close(); } catch (IOException e) { }
		}
		if (!stopped)
		    if (errorCode < 0)
			caller.setMode(errorCode);
		    else
			caller.clearMessage();
	    } else {
		StringBuffer sb = new StringBuffer();
		// A code of zero or more shows the text collected in sb, and a negative code pauses the
		// game.
		int errorCode = Sprite.submitScore(key.intValue(), null, null, sb);
		if (!stopped)
		    if (errorCode >= 0)
			caller.setMessage(sb.toString());
		    else
			caller.goToPause();
	    }
	}
    }
    

    /** Stops this instance. */
    public final void stop() {
	// The flag is volatile so the worker sees it without the lock; notify must be called inside
	// synchronized to be legal.
	this.stopped = true;
	synchronized (this) {
	    notify();
	}
    }


    public RequestWorker(Bundlet midlet) {
	super();
	// Sprite gets the midlet before the thread starts, so it is set before any queued request
	// runs.
	Sprite.setMidlet(midlet);
	new Thread(this).start();
    }
}
