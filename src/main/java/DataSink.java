import java.io.IOException;

// Приёмник копируемого файла: закрытие завершает файл
public interface DataSink {
	public void write(byte[] buffer, int offset, int length) throws IOException;

	public boolean wantsLargeChunks();

	public void close() throws IOException, AppException;
}
