// Stand-in for the socket.io client's SocketIOException (io.socket).
package io.socket;

public class SocketIOException extends Exception {
	public SocketIOException(String message, Exception cause) {
		super(message, cause);
	}
}
