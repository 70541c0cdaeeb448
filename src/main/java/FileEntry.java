// Элемент списка файлов панели: папка, файл или ссылка
public final class FileEntry {
	public String name;
	public String path;
	public byte type;
	public long size = 0;
	public String owner = "";
	public String group = "";
	public String permissions = "";
	public String date = "";
	public boolean marked = false;
	public boolean valid = true;

	public FileEntry(String name, byte type) {
		this.name = name;
		// The path starts as the bare name until something assigns it.
		this.path = name;
		this.type = type;
	}

	public final boolean isDirectory() {
		// Only the SUBDIR type counts as a directory, and every other type returns false.
		return type == FileListParser.SUBDIR;
	}
}
