/*
 * Reads text lines from an InputStream in chunks of up to 4096 bytes and splits them on CR or LF.
 * Each chunk is turned into a String with the platform's default encoding. A line that runs across
 * chunks is built up in a StringBuffer. A line ended by CR sets lastWasCR, so the next call skips
 * one leading LF and CRLF counts as a single line end, even when the pair is split between chunks.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.SocketConnection;

public final class LineReader {

   private InputStream input;
   private byte[] buffer;
   private String chunk = null;
   /**
    * Offset in chunk of the next character to scan; it is reset to 0 each time a new chunk is
    * read.
    */
   public int position = 0;
   private boolean lastWasCR = false;
   private static int bufferSize = 4096;
   private static int lineCapacity = 80;

   public LineReader(InputStream input) {
      this.input = input;
      this.chunk = null;
      this.buffer = new byte[bufferSize];
      this.position = 0;
      this.lastWasCR = false;
   }

   public LineReader(
      final InputStream input, final boolean dataStream, final SocketConnection connection) {
      this.input = input;
      this.chunk = null;
      this.buffer = new byte[bufferSize];
   }

   private void ensureOpen() throws IOException {
      if (input == null) {
         throw new IOException("Stream closed");

      }
   }

   private void fillChunk() throws IOException {
      int count;
      // Reads again whenever FtpFileSystem.readChunk returns 0; a negative count clears chunk,
      // which readLine treats as end of input.
      do {
         count = FtpFileSystem.readChunk(input, buffer);
      } while (count == 0);

      if (count > 0) {
         chunk = new String(buffer, 0, count);
         position = 0;
      } else {
         chunk = null;
      }
   }

   public final String readLine(final boolean dataStream)
      throws IOException {
      StringBuffer lineBuffer = null;
      int lineEnd = 0;
      // A true dataStream drops one LF at the start of the line even when no CR came before it.
      boolean newChunk = dataStream || lastWasCR;

      ensureOpen();
      for (;;) {
         if (chunk == null) {
            fillChunk();

         }
         // When the current chunk has been fully scanned, the next one is read before scanning
         // goes on.
         if ((chunk != null)
            && (position >= chunk.length())) {
            fillChunk();
         }
         if (chunk == null) {
            // At end of input, text that was gathered without a line end is returned as the last
            // line; after that, null is returned.
            if ((lineBuffer != null) && (lineBuffer.length() > 0)) {
               return lineBuffer.toString();

            } else {
               return null;
            }
         }

         boolean eol = false;
         char ch = 0;

         // Only one LF is skipped, and only at the start of this call; e.g. "A\r\nB" returns "A",
         // and the next call skips the LF and returns "B" at end of input.
         if ((newChunk) && chunk.charAt(position) == 10) {
            ++position;//check if match \n
         }
         lastWasCR = false;
         newChunk = false;
         for (lineEnd = position; lineEnd < chunk.length(); lineEnd++) {
            if (((ch = chunk.charAt(lineEnd)) == 10) || (ch == 13)) {
               eol = true;
               break;
            }
         }
         if (eol) {
            final String result;
            if (lineBuffer == null) {
               result = chunk.substring(position, lineEnd);

            } else {
               lineBuffer.append(chunk.substring(position, lineEnd));
               result = lineBuffer.toString();
            }
            if (ch == 13) {
               this.lastWasCR = true;

            }
            position = lineEnd + 1;
            return result;
         }
         try {
            if (lineBuffer == null) {
               lineBuffer = new StringBuffer(lineCapacity);
            }
            lineBuffer.append(chunk.substring(position, lineEnd));
            // With no line end in this chunk, position is left at its length, so the loop reads
            // the next chunk.
            position = lineEnd;
         } catch (StringIndexOutOfBoundsException e) {
            return null;
         }
      }
   }

   public final String readLine() throws IOException {
      return readLine(false);
   }

   /**
    * Closes the reader.
    *
    * @exception IOException
    * If any I/O error occurs.
    */
   public final void close() throws IOException {
      // After close, input is null, so a second close does nothing and readLine throws from
      // ensureOpen.
      if (input == null) {
         return;
      } else {
         input.close();
      }
      input = null;
      chunk = null;
   }
}
