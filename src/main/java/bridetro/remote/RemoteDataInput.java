package bridetro.remote;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * Reads the root daemon's replies: big-endian values as DataInput writes them, and raw bytes.
 * Unbuffered, so a raw read takes exactly the bytes that follow a reply header.
 */
public final class RemoteDataInput extends InputStream {
	private final DataInputStream in;

	public RemoteDataInput(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/**
	 * Unlike the other reads, an IOException here escapes undeclared, and the end of the stream
	 * gives an EOFException.
	 */
	@SneakyThrows
	public boolean readBoolean() {
		return in.readBoolean();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	/**
	 * Modified UTF-8 after a two-byte length.
	 */
	public String readUTF() throws IOException {
		return in.readUTF();
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// This may return fewer than len bytes, or -1, so callers that need an exact count must
		// loop.
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
