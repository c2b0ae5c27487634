/*
 * Stands in for android.net.LocalSocket under Robolectric by backing it with a JDK unix-domain
 * SocketChannel. connect opens and connects the channel held in the one field, and the streams and
 * close all reach the socket through that field, so connect must come first. The streams read the
 * field only when used, so a stream taken before connect works once it has run.
 */
package bridetro;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolFamily;
import java.net.SocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of android.net.LocalSocket, which Robolectric does not provide: a filesystem-namespace
 * address is connected as a JDK unix-domain socket. The Java 16 unix-domain API is reached by reflection
 * because the sources are compiled for Java 11.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        try {
            // The socket path is the endpoint's name as given, and UnixDomainSocketAddress.of is
            // looked up by name at run time.
            SocketAddress address = (SocketAddress) Class.forName("java.net.UnixDomainSocketAddress")
                    .getMethod("of", String.class).invoke(null, endpoint.getName());
            channel = (SocketChannel) SocketChannel.class.getMethod("open", ProtocolFamily.class)
                    .invoke(null, StandardProtocolFamily.valueOf("UNIX"));
            channel.connect(address);
        } catch (ReflectiveOperationException e) {
            // Method.invoke wraps whatever the called method throws in an
            // InvocationTargetException, so an I/O failure from of or open is unwrapped and
            // rethrown as itself. Any other reflection failure is wrapped in a new IOException.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw new IOException(e);
        }
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masking with 0xff turns the signed byte into 0 to 255, keeping -1 free to mean
                // end of stream, which is also returned when no byte is read.
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // A zero-length read answers 0 without touching the channel; otherwise the
                // channel's count is returned, which is -1 at end of stream.
                return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // A channel write may take only part of the buffer, so the loop below repeats
                // until every byte of the range has been sent.
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) channel.write(buffer);
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        // Closing a socket that never connected does nothing.
        if (channel != null) channel.close();
    }
}
