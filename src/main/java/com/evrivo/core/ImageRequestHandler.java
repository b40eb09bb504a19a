/*
 * Serves one connection accepted by LocalImageServer. It reads the request into a 1024-byte buffer
 * until a GET path can be parsed, looks the path up in the server's imageMap, and streams the
 * named resource from the server's host as an image reply, or else writes a 404. The channel is
 * closed whenever run ends, including after an IOException.
 */
package com.evrivo.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * 
 * HTTP-request processor for resources 
 */
public final class ImageRequestHandler implements Runnable {
	private final SocketChannel channel;
	private CharsetDecoder decoder;
	private CharsetEncoder encoder;
	private LocalImageServer server;

	public ImageRequestHandler(LocalImageServer server, SocketChannel channel) {
		this.server = server;
		this.channel = channel;
		final Charset charset = Charset.forName("US-ASCII");
		this.decoder = charset.newDecoder();
		this.encoder = charset.newEncoder();
	}

	private void send404() throws IOException {
		this.channel.write(encoder.encode(CharBuffer.wrap("HTTP/1.0 404 ERR\n\n")));
	}

	@Override
	public final void run() {
		final ByteBuffer buffer = ByteBuffer.allocate(1024);// Allocate a new
															// byte buffer

		String path = null;
		try {
			// The loop ends once a path is parsed, whether it was served or answered with a 404,
			// when the 1024-byte buffer is full, or at end of stream.
			while (path == null && buffer.hasRemaining() && this.channel.read(buffer) != -1) {// Keep
																		// reading
																		// until
																		// a request
																		// path
																		// is
																		// parsed
				buffer.flip();
				final CharBuffer cbuf = this.decoder.decode(buffer);// Decode
																	// what we
																	// read so
																	// far
				// The next read adds to the bytes so far, which are all decoded again.
				buffer.limit(buffer.capacity());
				if (cbuf.length() < 3)
					continue;
				String cmd = cbuf.subSequence(0, 3).toString();
				if (cmd.equals("GET")) {
					// Index 4 skips "GET ", so "GET /3_7_cat_100_50.jpg HTTP/1.0" yields the path
					// "/3_7_cat_100_50.jpg". If no whitespace follows yet, the path may be cut
					// off, so more bytes are read first.
					int i = 4;
					while (i < cbuf.length() && !Character.isWhitespace(cbuf.charAt(i)))
						i++;
					if (i >= cbuf.length())
						continue;
					path = cbuf.subSequence(4, i).toString();
					String resourceName = (String) server.imageMap.get(path);
					if (resourceName != null) {
						InputStream is = server.host.getResourceAsStream(resourceName);
						if (is != null) {
							// The header is written first, then the body in 8196-byte chunks; the
							// stream is closed even if a write fails.
							this.channel.write(encoder.encode(CharBuffer.wrap("HTTP/1.0 200 OK\nContent-Length: "
									+ (is.available()) + "\nContent-Type: " + "image/jpg" + "\n\n")));
							int readBytes = 0;
							byte[] chunkBuf = new byte[8196];
							try {
								while ((readBytes = is.read(chunkBuf)) != -1) {
									this.channel.write(ByteBuffer.wrap(chunkBuf, 0, readBytes));
								}
							} finally {
								is.close();
							}
							continue;
						}
					}
					send404();
				} else {
					send404();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				this.channel.close();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
	}
}
