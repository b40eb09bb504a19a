/*
 * Runs one loopback HTTP server per ResourceLoader so a WebView can load images by URL.
 * buildImageUri registers a file name in imageMap and returns its URL. The accept loop in run
 * hands each connection to an ImageRequestHandler on a single-thread executor, so requests are
 * served one at a time. Ports come from a shared counter that starts at 4000.
 */
package com.evrivo.core;

import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * HTTP server for displaying the local images in WebView
 * 
 * 
 */
public final class LocalImageServer implements Runnable {
	
	private ExecutorService executor;

	private ServerSocketChannel serverChannel;
	
	final ResourceLoader host;

	private int port = 4000;
	
	private static int nextPortBase = 4000;
	
	private static HashMap servers = new HashMap();

	Map imageMap;
	
	private LocalImageServer(final ResourceLoader host) {
		this.host = host;
		executor = Executors.newSingleThreadExecutor();	
		port = allocatePort();
        // Filled on the thread that builds the pages, read on the executor thread.
        imageMap = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Returns the cached server for host, or creates, binds and starts one. If binding fails, the
	 * channel is closed and the next port from allocatePort is tried, with no limit on attempts.
	 */
	public static LocalImageServer forHost(final ResourceLoader host) {
		LocalImageServer server = (LocalImageServer)servers.get(host);
		if(server == null){
			server = new LocalImageServer(host);
			servers.put(host, server);
			while(true){
				try {
					server.serverChannel = ServerSocketChannel.open();				
					server.serverChannel.socket().bind(new InetSocketAddress(InetAddress.getByName("localhost"), server.port));
					break;
				} catch (IOException ie) {
					try {
						server.serverChannel.close();
					} catch (Exception ioe) {
						
					}
					server.port = allocatePort();
					continue;						
				}
			}
			new Thread(server).start();
		}
		return server;
	}
	
	/**
	 * Closing each server socket makes its blocked accept throw, which ends run and shuts down
	 * that server's executor. The map is then emptied, so forHost builds new servers.
	 */
	public static void close() {
		if(servers != null) {
			for(Object val : servers.values()){
				ServerSocketChannel serverChannel = ((LocalImageServer)val).serverChannel;
				try {
					serverChannel.socket().close();
				} catch (IOException ie) {
					;
				}
			}
            servers.clear();
            nextPortBase = Math.max(4000, nextPortBase - 1);
		}
	}
	
	private static synchronized int allocatePort() {
		int cur = nextPortBase;
		nextPortBase++;
		return cur;
	}

	public final Uri buildImageUri(int dictionaryId, final int itemId, final CharSequence word,
			final int width, final int height) {
		final StringBuilder sb = new StringBuilder();
		sb.append(dictionaryId).append("_").append(itemId).append("_").append(word).append("_").append(width)
				.append("_").append(height).append(".jpg");
		final String imageName = sb.toString();
		// Ids 3 and 7, word cat and size 100x50 give 3_7_cat_100_50.jpg. The key
		// /3_7_cat_100_50.jpg, with the leading slash seen in request paths, maps to resource
		// 3_7_cat_100_50.
		imageMap.put(imageName.startsWith("/") ? imageName : "/"+imageName, imageName.substring(0, imageName.length()-4));
		final String scheme = "http";
		final String authority = "localhost:" + port;		
        final Uri.Builder builder = new Uri.Builder().scheme(scheme).authority(authority).appendPath(imageName);
        return builder.build();
	}

	@Override
	public final void run() {
		try {
			while (true) {
				executor.execute(new ImageRequestHandler(this, serverChannel.accept()));
			}
		} catch (IOException ie) {
			executor.shutdown();
		}
	}
}
