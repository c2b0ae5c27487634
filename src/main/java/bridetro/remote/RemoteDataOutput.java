/*
 * Wraps an output stream so that primitives and strings go out big-endian through
 * DataOutputStream, behind a buffer. Each DataOutput method forwards to that stream, and
 * SneakyThrows lets its IOExceptions through undeclared, so callers get them unchecked. Nothing
 * reaches the wrapped stream until flush or close, or until the buffer fills.
 */
package bridetro.remote;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * Writes requests to the root daemon: big-endian values as DataOutput writes them, buffered until
 * {@link #flush()}.
 */
public final class RemoteDataOutput implements DataOutput {
	private final DataOutputStream out;

	public RemoteDataOutput(OutputStream out) {
		// The buffer groups the many small writes of one request, so a request is not sent until
		// it is flushed.
		this.out = new DataOutputStream(new BufferedOutputStream(out));
	}

	@SneakyThrows
	public void flush() {
		out.flush();
	}

	public void close() throws IOException {
		// Closing also flushes the buffer and closes the wrapped stream.
		out.close();
	}

	@Override
	@SneakyThrows
	public void write(int b) {
		out.write(b);
	}

	@Override
	@SneakyThrows
	public void write(byte[] b) {
		out.write(b);
	}

	@Override
	@SneakyThrows
	public void write(byte[] b, int off, int len) {
		out.write(b, off, len);
	}

	@Override
	@SneakyThrows
	public void writeBoolean(boolean v) {
		out.writeBoolean(v);
	}

	@Override
	@SneakyThrows
	public void writeByte(int v) {
		out.writeByte(v);
	}

	@Override
	@SneakyThrows
	public void writeShort(int v) {
		out.writeShort(v);
	}

	@Override
	@SneakyThrows
	public void writeChar(int v) {
		out.writeChar(v);
	}

	@Override
	@SneakyThrows
	public void writeInt(int v) {
		out.writeInt(v);
	}

	@Override
	@SneakyThrows
	public void writeLong(long v) {
		out.writeLong(v);
	}

	@Override
	@SneakyThrows
	public void writeFloat(float v) {
		out.writeFloat(v);
	}

	@Override
	@SneakyThrows
	public void writeDouble(double v) {
		out.writeDouble(v);
	}

	@Override
	@SneakyThrows
	public void writeBytes(String s) {
		out.writeBytes(s);
	}

	@Override
	@SneakyThrows
	public void writeChars(String s) {
		out.writeChars(s);
	}

	@Override
	@SneakyThrows
	public void writeUTF(String s) {
		// Writes a two-byte length and then modified UTF-8, so strings over 65535 encoded bytes
		// fail.
		out.writeUTF(s);
	}
}
