/*
 * Reads one line of bytes from a pushback stream, accepting \n, \r or \r\n as the line end, and
 * decodes it as UTF-8.
 */
package com.es.es_edu.tools.uploadtools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * 上传时读取服务器回复用的流工具
 */
public class StreamTool {

	/**
	 * 读取一行，行尾为 \n、\r 或 \r\n，返回不含行尾的内容；流已结束且没有读到内容时返回 null
	 */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = -1;
		loop: while (true) {
			switch (c = in.read()) {
			case -1:
			case '\n':
				break loop;
			case '\r':
				// After a \r, one byte of look-ahead tells \r\n apart from a lone \r. A byte that
				// isn't \n is pushed back, so "a\rb" yields "a" and then "b".
				int c2 = in.read();
				if ((c2 != '\n') && (c2 != -1)) {
					in.unread(c2);
				}
				break loop;
			default:
				line.write(c);
				break;
			}
		}
		if ((c == -1) && (line.size() == 0)) {
			return null;
		}
		return new String(line.toByteArray(), "UTF-8");
	}
}
