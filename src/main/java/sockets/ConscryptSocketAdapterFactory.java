/*
 * Recognises SSL sockets by class name and builds a ConscryptSocketAdapter for them. It is meant
 * to be wrapped by LazySocketAdapter, which calls matchesSocket before buildAdapter.
 */
package sockets;

import javax.net.ssl.SSLSocket;

public final class ConscryptSocketAdapterFactory implements LazySocketAdapter.SocketAdapterFactory {

  public final String packagePrefix = "com.google.android.gms.org.conscrypt";

  @Override
  public final boolean matchesSocket(SSLSocket sslSocket) {
    // The socket's runtime class name and packagePrefix, with a dot appended, are passed to
    // n9.h_2.U.
    return n9.h_2.U(sslSocket.getClass().getName(), packagePrefix + ".");
  }

  @Override
  public final SocketAdapter buildAdapter(SSLSocket sslSocket) throws NoSuchMethodException {
    Class clazz = sslSocket.getClass();
    // Walks up the superclass chain and stops at the first class for which t.d.d accepts its
    // simple name with "OpenSSLSocketImpl". The adapter is built for that class and not for the
    // socket's own subclass.
    while (clazz != null) {
      if (t.d.d(clazz.getSimpleName(), "OpenSSLSocketImpl")) break;
      clazz = clazz.getSuperclass();
    }

    // clazz becomes null only after the walk passes Object, whose superclass is null, without a
    // match.
    if (clazz == null) {
      throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + sslSocket.getClass());
    }

    //noinspection ConstantConditions
    return new ConscryptSocketAdapter(clazz);
  }
}
