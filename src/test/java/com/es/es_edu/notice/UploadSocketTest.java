/*
 * Talks to the stub server's upload socket the way the upload screens do. The client sends a
 * one-line header, reads the answer line with StreamTool, then sends the file bytes from the
 * offset the server gives. The test breaks off one upload partway through, reconnects with the
 * returned source id, and checks that the server resumes at the byte count it already holds and
 * saves the whole file under the second name.
 */
package com.es.es_edu.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.tools.uploadtools.StreamTool;

import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stubserver.StubServer;

/** The upload socket's resumed stream, read with the app's own StreamTool as the upload screens do. */
public class UploadSocketTest extends AppTest {

    /** Sends a header and `part` of `data` from the offset the server answers; returns the answer. */
    private static String[] send(String sourceId, String newName, byte[] data, int upTo) throws Exception {
        // Each call opens its own connection, and the try block closes it after upTo bytes, which
        // is how the first upload is cut short.
        try (Socket s = new Socket("127.0.0.1", StubServer.uploads().port())) {
            OutputStream out = s.getOutputStream();
            // The header is one line of key=value pairs separated by semicolons. An empty sourceid
            // asks for a new upload, and a known one resumes it.
            out.write(("Content-Length=" + data.length + ";filename=%E6%95%99%E6%A1%88.doc;classid=0;newname="
                    + newName + ";sourceid=" + sourceId + "\r\n").getBytes(StandardCharsets.UTF_8));
            // Field 0 of the answer carries the source id and field 1 the offset to resume from.
            // Only the text after '=' in each is used.
            String[] items = StreamTool.readLine(new PushbackInputStream(s.getInputStream())).split(";");
            int from = Integer.parseInt(items[1].substring(items[1].indexOf('=') + 1));
            // Sends the bytes from the offset up to upTo. The first call sends bytes 0 to 1199;
            // the second starts at 1200 and sends the remaining 1800.
            out.write(data, from, upTo - from);
            out.flush();
            return new String[] {items[0].substring(items[0].indexOf('=') + 1), String.valueOf(from)};
        }
    }

    @Test
    public void anInterruptedUploadResumesFromTheBytesHeld() throws Exception {
        // Byte i holds (byte) (i * 7), so a byte stored at the wrong offset makes the final array
        // comparison fail.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        String[] first = send("", "a1.doc", data, 1200);
        assertEquals("0", first[1]);
        assertTrue(waitFor(() -> StubServer.uploads().uploads().get(0).held() == 1200));
        // A partial upload is held by the server but not yet saved as a file under its name.
        assertNull(StubServer.uploads().file("a1.doc"));

        String[] second = send(first[0], "a2.doc", data, data.length);
        assertEquals(first[0], second[0]);
        assertEquals("1200", second[1]);
        assertTrue(waitFor(() -> StubServer.uploads().file("a2.doc") != null));
        assertArrayEquals(data, StubServer.uploads().file("a2.doc"));
        assertEquals("教案.doc", StubServer.uploads().uploads().get(0).header.get("filename"));
    }
}
