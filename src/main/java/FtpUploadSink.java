/*
 * Sends copied bytes to an FTP server as one upload, opened in the constructor; write passes each
 * chunk through the client, and close finishes the upload.
 */
import java.io.IOException;
import java.io.OutputStream;

// Приёмник FtpFileSystem: закачивает файл на сервер под именем элемента
public final class FtpUploadSink implements DataSink {
	private final FtpClient client;
	private final OutputStream out;

	/**
	 * I/O failures become FtpException, and server refusals become a UserMessageException carrying
	 * the server's text.
	 */
	public FtpUploadSink(FtpClient client, String fileName, boolean isSave) throws FtpException, UserMessageException {
		this.client = client;
		try {
			out = client.openUpload(fileName, false);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		} catch (AppException e) {
			throw new UserMessageException("Сообщение сервера:" + e.getMessage());
		}
	}

	public final void write(byte[] buffer, int offset, int length) throws IOException {
		client.writeChunk(buffer, offset, length, out);
	}

	public final boolean wantsLargeChunks() {
		return true;
	}

	public final void close() throws IOException, AppException {
		client.finishUpload(out);
	}
}
