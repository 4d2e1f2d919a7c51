// Stand-in for the socket.io client's IOAcknowledge (io.socket): the app only receives it as a parameter.
package io.socket;

public interface IOAcknowledge {
}
