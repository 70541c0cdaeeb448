/*
 * Writes copied data into a phone file. The constructor creates the file if it is missing and
 * opens its output stream, write passes bytes straight through, and close shuts the stream and
 * then the connection.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.io.OutputStream;

// Приёмник LocalFileSystem: пишет файл телефона, создавая его при отсутствии
public final class FileConnectionSink implements DataSink {
	private final FileConnection connection;
	private final OutputStream out;

	public FileConnectionSink(FileConnection connection) throws IOException {
		this.connection = connection;
		if (!connection.exists()) connection.create();
		out = connection.openOutputStream();
	}

	public final void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
	}

	public final boolean wantsLargeChunks() {
		return false;
	}

	public final void close() throws IOException {
		// The stream is closed before the connection it was opened from.
		out.close();
		connection.close();
	}
}
