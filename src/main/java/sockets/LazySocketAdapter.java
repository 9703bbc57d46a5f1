/*
 * Delays building a socket adapter until a socket that the factory accepts is first used.
 * resolveAdapter creates the adapter at most once after a successful build and caches it in
 * adapter. getSelectedProtocol and setProtocols then forward to the cached adapter, and do nothing
 * or return null while none exists.
 */
package sockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

import t9.u;

public final class LazySocketAdapter implements SocketAdapter {
  public final SocketAdapterFactory socketAdapterFactory;
  /**
   * This stays null until resolveAdapter builds the adapter. It is read and written only inside
   * the synchronized resolveAdapter.
   */
  public SocketAdapter adapter;

  public LazySocketAdapter(SocketAdapterFactory socketAdapterFactory) {
    t.d.j(socketAdapterFactory, "socketAdapterFactory");
    this.socketAdapterFactory = socketAdapterFactory;
  }

  @Override public final boolean matchesSocket(SSLSocket sslSocket) {
    return socketAdapterFactory.matchesSocket(sslSocket);
  }

  @Override public final String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
    SocketAdapter socketAdapter = resolveAdapter(sslSocket);
    // This returns null when no adapter exists, which means the socket did not match and no
    // earlier socket built one.
    return socketAdapter != null
        ? socketAdapter.getSelectedProtocol(sslSocket)
        : null;
  }

  @Override public final boolean isSupported() {
    // This is always true because support is decided per socket through matchesSocket.
    return true;
  }

  @Override public final void setProtocols(SSLSocket sslSocket, String hostname, List<? extends u> protocols) throws IOException, NoSuchMethodException {
    t.d.j(protocols, "protocols");
    SocketAdapter socketAdapter = resolveAdapter(sslSocket);
    if (socketAdapter != null) {
      socketAdapter.setProtocols(sslSocket, hostname, protocols);
    }
  }

  /**
   * Returns the adapter for this socket, building it from the factory the first time a
   * matching socket is seen.
   */
  public final synchronized SocketAdapter resolveAdapter(SSLSocket sslSocket) throws NoSuchMethodException {
    // The factory is checked only while nothing is cached. Once an adapter exists, it is returned
    // for any later socket without checking it again. Because the method is synchronized,
    // concurrent first calls cannot build two adapters.
    if (adapter == null && socketAdapterFactory.matchesSocket(sslSocket)) {
      adapter = socketAdapterFactory.buildAdapter(sslSocket);
    }

    return adapter;
  }


  /**
   * resolveAdapter calls matchesSocket first and calls buildAdapter only when the match succeeds.
   */
  public interface SocketAdapterFactory {
    /** Only matching SSL sockets should get an instance. */
    boolean matchesSocket(SSLSocket sslSocket);

    /** Returns an adapter for this class of socket. */
    SocketAdapter buildAdapter(SSLSocket sslSocket) throws NoSuchMethodException;
  }
}
