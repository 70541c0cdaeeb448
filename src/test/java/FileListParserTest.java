import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The LIST answers that the server panel is built from. */
public class FileListParserTest {

	@Test
	public void unixListingSkipsTheTotalLineAndReadsEveryColumn() {
		FileListParser p = new FileListParser();
		p.parse("total 8\n"
				+ "drwxr-xr-x   2 ftp      users        4096 Dec 10 18:03 my docs\n"
				+ "-rw-r--r--   1 ftp      users          11 Jan  2  2025 a.txt\n"
				+ "lrwxrwxrwx   1 ftp      users           5 Dec 10 18:03 last -> a.txt\n", "UNIX Type: L8");
		assertEquals(3, p.count());
		assertTrue(p.next());
		assertEquals(FileListParser.SUBDIR, p.getType());
		assertEquals("my docs", p.getName());
		assertEquals("rwxr-xr-x", p.getPermissions());
		assertEquals("ftp", p.getOwner());
		assertEquals("users", p.getGroup());
		assertEquals("Dec 10 18:03", p.getExtra());
		assertTrue(p.next());
		assertEquals(FileListParser.FILE, p.getType());
		assertEquals(11, p.getSize());
		assertEquals("Jan 2 2025", p.getExtra());
		assertTrue(p.next());
		assertEquals(FileListParser.LINK, p.getType());
		assertEquals("last", p.getName());
		assertFalse(p.next());
	}

	@Test
	public void unixListingWithoutAGroupColumn() {
		FileListParser p = new FileListParser();
		p.parse("-rw-r--r--   1 ftp          11 Jan  2 10:00 a.txt\n", "UNIX");
		assertTrue(p.next());
		assertEquals(11, p.getSize());
		assertEquals("", p.getGroup());
		assertEquals("a.txt", p.getName());
	}

	@Test
	public void windowsListingReadsFoldersAndSizes() {
		FileListParser p = new FileListParser();
		p.parse("12-10-26  06:03PM       <DIR>          docs\r\n"
				+ "12-10-26  06:04PM                 1234 read me.txt\r\n", "Windows_NT");
		assertTrue(p.next());
		assertEquals(FileListParser.SUBDIR, p.getType());
		assertEquals("docs", p.getName());
		assertTrue(p.next());
		assertEquals(FileListParser.FILE, p.getType());
		assertEquals(1234, p.getSize());
		assertEquals("read me.txt", p.getName());
	}
}
