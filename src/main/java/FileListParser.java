/**
 * Parses the text of an FTP directory listing into parallel arrays with one slot per entry, then
 * exposes the entries through a cursor. Call parse first: it uses the server's system type and the
 * first character of the reply to choose between a Unix-style parser and a DOS-style parser, and
 * that parser fills the entry arrays. The cursor starts at -1, so call next before each round of
 * getters, since every getter reads the slot at the cursor.
 */
public final class FileListParser {

    public final static byte SUBDIR = 1;
    public final static byte FILE = 2;
    public final static byte LINK = 3;
    public final static byte BLOCK_DEV = 4;
    public final static byte CHAR_DEV = 5;
    public final static byte UNKNOWN = 6;

    private final static String[] TYPES = new String[]{
            "",
            "Папка",
            "Файл",
            "Ссылка",
            "Blk_Dev",
            "Char_dev",
            "Другое"
    };

    /**
     * Parallel arrays indexed by entry number, so slot i of each describes the same entry; the
     * parsers allocate them with one slot per listed line.
     */
    private byte[] types;
    private String[] permissions;
    private String[] owners;
    private String[] groups;
    private long[] sizes;
    private String[] names;
    private String[] dates;

    /**
     * Cursor into the arrays; -1 means next has not been called yet.
     */
    private int index = -1;

    public FileListParser() {
        super();
    }

    /**
     * Falls back to an empty string only when no dates array has been allocated.
     */
    public final String getDate() {
        String date = "";

        if (dates != null) date = (dates[this.index]);

        return date;
    }

    public final String getGroup() {
        return groups[this.index];
    }

    public final String getName() {
        return names[this.index];
    }

    public final String getOwner() {
        return owners[this.index];
    }

    public final String getPermissions() {
        return permissions[this.index];
    }

    public final long getSize() {
        return sizes[this.index];
    }

    public final byte getType() {
        return types[index];
    }

    /**
     * Returns true and advances while another entry remains; at the last entry, or when nothing
     * was parsed, it returns false and leaves the cursor unchanged.
     */
    public final boolean next() {
        if (names != null && this.index < names.length - 1) {
            this.index++;
            return true;
        } else return false;
    }

    public final int count() {
        return names != null ? names.length : 0;
    }

    public final void parse(String resp, String systemType) {
        // An empty reply is ignored and earlier results stay in place; an offset of 1 tells
        // parseUnix to drop the first line as a header.
        int offset = 1;

        if (resp.length() > 0) {
            // Сервер Windows может отдавать список и в стиле Unix
            if ((systemType.toLowerCase()).indexOf("windows") != -1) {
                offset = 0;
                char first;

                // On Windows servers, a first character that is a Unix type letter selects the
                // Unix parser with no header skipped; anything else is read as DOS-style lines.
                if (((first = resp.charAt(0)) == 'd')
                        || (first == '-')
                        || (first == 'l')

                        || (first == 'b')

                        || (first == 'c')) {
                    parseUnix(resp, offset);
                } else parseWindows(resp);
            } else {

                // Если первая строка не начинается с типа, она пропускается
                char first;
                // Other systems always use the Unix parser; the first line is kept only when it
                // starts with a type letter.
                if (((first = resp.charAt(0)) == 'd')
                        || (first == '-')
                        || (first == 'l')

                        || (first == 'b')


                        || (first == 'c')) {
                    parseUnix(resp, 0);
                } else parseUnix(resp, offset);
            }
        }
    }

    private void parseUnix(String parString, int skipLines) {
        String parLine = "";
        int parNewline = 0;
        int parOffset = 0;

        // The skipped header line is subtracted before the arrays are sized, so each slot maps to
        // one entry line.
        int lineCount = countLines(parString);
        lineCount -= skipLines;
        this.types = new byte[lineCount];
        this.permissions = new String[lineCount];
        this.owners = new String[lineCount];
        this.groups = new String[lineCount];
        this.sizes = new long[lineCount];
        this.names = new String[lineCount];
        this.dates = new String[lineCount];

        parNewline = 0;

        // Cuts the string after its first newline so that the loop below starts at the first
        // entry.
        if (skipLines == 1) {
            parOffset = parString.indexOf('\n') + 1;
            parString = parString.substring(parOffset);
        }

        parOffset = 0;
        for (int i = 0; i < lineCount; i++) {
            // Finds the end of the current line relative to parOffset; the last line may lack a
            // newline, and in that case it runs to the end of the string.
            parNewline = parString.substring(parOffset).indexOf('\n');
            if (parNewline == -1) parNewline = parString.length() - parOffset;
            parLine = parString.substring(parOffset,
                    parOffset + parNewline);
            parOffset += parNewline + 1;
            // Number of date tokens read after the size; reduced to 2 below when the first date
            // word was already taken in place of the size.
            int offset = 3;

            // Expected fields: permissions with a leading type letter, a skipped count, owner,
            // group, one extra field for devices, size, three date tokens, then the name.
            Tokenizer st = new Tokenizer(parLine, " ");
            parLine = st.nextToken();

            this.types[i] = typeOf(parLine);
            this.permissions[i] = permissionsOf(parLine);

            st.nextToken();

            this.owners[i] = st.nextToken();
            this.groups[i] = st.nextToken();

            String deviceField = "";
            if ((this.types[i] == BLOCK_DEV)
                    || (this.types[i] == CHAR_DEV)) {
                // Block and character devices have one more field before the size; it is consumed
                // here so that the size read stays aligned.
                deviceField = st.nextToken();
            }
            this.dates[i] = "";

            // If the size token is not a number, the line has no group column: the value read as
            // the group is the size, the failed token is the first date word, and the group is
            // blanked. Example: '-rw-r--r-- 1 user 1234 Jan 5 12:00 a.txt' gives size 1234 and
            // date 'Jan 5 12:00'.
            try {
                parLine = st.nextToken();
                this.sizes[i] = Long.parseLong(parLine);
            } catch (NumberFormatException e) {
                try {
                    this.sizes[i] = Long.parseLong(this.groups[i]);
                } catch (NumberFormatException e1) {
                    // If the group field is not numeric either, the device field supplies the
                    // size; an empty deviceField makes this throw NumberFormatException out of
                    // parse.
                    this.sizes[i] = Long.parseLong(deviceField);
                }

                this.dates[i] = (parLine + " ");
                this.groups[i] = "";
                offset--;
            }

            for (int j = 0; j < offset; j++) {

                if (j > 0) {
                    this.dates[i] += " ";
                }

                this.dates[i] += st.nextToken();
            }

            // Switching the delimiter to newline returns the rest of the line with its spaces, so
            // names containing spaces survive; the space left in front by the switch is trimmed.
            this.names[i] = st.nextToken("\n");
            this.names[i] = this.names[i].trim();

            // For links the name is cut at the last '->', so 'a -> b' yields 'a'; a name without
            // an arrow is kept whole.
            if (this.types[i] == LINK) {
                int id1 = names[i].indexOf("->");
                int id2 = id1;
                while (id1 > -1) {
                    id2 = id1;
                    id1 = names[i].indexOf("->", id2 + 1);
                }
                if (id2 > -1) {
                    names[i] = names[i].substring(0, id2).trim();
                }
            }
        }
    }

    /**
     * Reads DOS-style lines such as '01-02-20 10:00AM <DIR> docs': it skips the first two tokens,
     * reads the third as '<DIR>' or a byte size, and takes the rest of the line as the name.
     */
    private void parseWindows(String parString) {
        String parLine;
        int parNewline;
        int parOffset;

        int lineCount = countLines(parString);

        this.types = new byte[lineCount];
        this.permissions = new String[lineCount];
        this.owners = new String[lineCount];
        this.groups = new String[lineCount];
        this.sizes = new long[lineCount];
        this.names = new String[lineCount];

        parNewline = 0;
        parOffset = 0;
        for (int i = 0; i < lineCount; i++) {
            parNewline = parString.substring(parOffset).indexOf('\n');
            if (parNewline == -1) parNewline = parString.length() - parOffset;
            parLine = parString.substring(parOffset,
                    parOffset + parNewline);
            parOffset += parNewline + 1;

            this.permissions[i] = "";
            this.owners[i] = "";
            this.groups[i] = "";

            Tokenizer st = new Tokenizer(parLine, " ");
            for (int j = 0; j < 2; j++) {
                st.nextToken();
            }

            parLine = st.nextToken();

            if (parLine.equals("<DIR>")) {
                this.types[i] = SUBDIR;
                this.sizes[i] = 0;
            } else {
                this.types[i] = FILE;
                // A third token that is neither '<DIR>' nor a number makes Long.parseLong throw
                // NumberFormatException out of parse.
                this.sizes[i] = Long.parseLong(parLine);
            }

            this.names[i] = st.nextToken("\n");
            this.names[i] = this.names[i].trim();
        }
    }

    private byte typeOf(String parString) {
        byte type;
        // Maps the first character of the permissions token to a type code; any letter other than
        // d, -, l, b or c gives UNKNOWN.
        char c = parString.charAt(0);
        if (c == 'd')
            type = SUBDIR;
        else if (c == '-')
            type = FILE;
        else if (c == 'l')
            type = LINK;

        else if (c == 'b')
            type = BLOCK_DEV;

        else if (c == 'c')
            type = CHAR_DEV;
        else
            type = UNKNOWN;
        return type;
    }

    private String permissionsOf(String parLine) {
        // Drops the type letter, so 'drwxr-xr-x' gives 'rwxr-xr-x'.
        return parLine.substring(1, parLine.length());
    }

    /**
     * Counts newline-terminated lines plus a final unterminated fragment: 'a\nb' gives 2, 'a\n'
     * gives 1 and an empty string gives 0.
     */
    private int countLines(String parString) {
        int count = 0, parOffset = 0, parNewline;
        while ((parNewline = parString.substring(parOffset).indexOf("\n")) != -1) {
            count++;
            parOffset += parNewline + 1;
        }

        if (parString.substring(parOffset).length() > 0) {
            count++;
        }

        return count;
    }
}
