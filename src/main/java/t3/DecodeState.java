package t3;

/**
 * Where the scan was started from; the scanner only knows a plain start.
 */
public enum DecodeState {
	NONE
}
