package unnamed;

/**
 * In this class the programmer can set some flag to specify application 
 * runtime options.
 */
public class RuntimeFlags {
	public static boolean debugEnabled = false; 
	
	public static boolean traceEnabled = false;
}
