/*
 * Checks that the listing parser reads Unix and Windows LIST lines into type, name, size, rights,
 * owner, group and date. It also checks that the line reader keeps a line that is split across two
 * reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

/** The LIST answers that the server panel is built from. */
public class FileListParserTest {

	@Test
	public void unixListingSkipsTheTotalLineAndReadsEveryColumn() {
		FileListParser p = new FileListParser();
		// The total line is not counted, the link's name drops its arrow target, and runs of
		// spaces in the date collapse to one, so "Jan  2  2025" gives "Jan 2 2025".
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
		assertEquals("Dec 10 18:03", p.getDate());
		assertTrue(p.next());
		assertEquals(FileListParser.FILE, p.getType());
		assertEquals(11, p.getSize());
		assertEquals("Jan 2 2025", p.getDate());
		assertTrue(p.next());
		assertEquals(FileListParser.LINK, p.getType());
		assertEquals("last", p.getName());
		assertFalse(p.next());
	}

	@Test
	public void unixListingWithoutAGroupColumn() {
		FileListParser p = new FileListParser();
		// With only the owner between the link count and the size, the group comes back empty.
		p.parse("-rw-r--r--   1 ftp          11 Jan  2 10:00 a.txt\n", "UNIX");
		assertTrue(p.next());
		assertEquals(11, p.getSize());
		assertEquals("", p.getGroup());
		assertEquals("a.txt", p.getName());
	}

	@Test
	public void windowsListingReadsFoldersAndSizes() {
		FileListParser p = new FileListParser();
		// A <DIR> marker makes a folder, and a name keeps its inner space.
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

	@Test
	public void aLastLineWithoutANewlineIsReadToo() {
		FileListParser p = new FileListParser();
		// Both formats must yield a final line even when no newline follows it.
		p.parse("-rw-r--r--   1 ftp      users          11 Jan  2 10:00 a.txt", "UNIX");
		assertTrue(p.next());
		assertEquals("a.txt", p.getName());
		p = new FileListParser();
		p.parse("12-10-26  06:04PM                 1234 b.txt", "Windows_NT");
		assertTrue(p.next());
		assertEquals("b.txt", p.getName());
	}

	@Test
	public void aLineEndingOneByteBeforeTheEndOfAReadLosesNothingOfTheNext() throws Exception {
		// The 4093 letters and the newline fill 4094 bytes, so the first 4095-byte read ends with
		// the b, and c comes only in the next read.
		char[] first = new char[4093]; // the reader takes 4095 bytes at a time
		Arrays.fill(first, 'a');
		LineReader reader = new LineReader(new ByteArrayInputStream((new String(first) + "\nbc\n").getBytes()));
		assertEquals(4093, reader.readLine().length());
		assertEquals("bc", reader.readLine());
		assertNull(reader.readLine());
	}
}
