/*
 * Each operation returns an ApiRequest whose task does the file work on a worker thread. A key
 * maps to a file name through the SHA-1 of its class name and JSON form. Values are stored as
 * UTF-8 JSON and read back with the requested type. Every write is followed by trim(), which
 * deletes the oldest files until the folder fits the limit again.
 */
package com.jalsalio.sdk;

import android.content.Context;

import com.jalsalio.sdk.json.JsonMapper;
import com.jalsalio.sdk.localstore.LocalStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A {@link Store} kept in files, one per key, in the store's folder of {@link LocalStore}. When
 * the files pass the size limit, the least recently written are removed.
 */
public class CacheStore implements Store {

	private final File directory;
	private final long maxSizeInBytes;

	public CacheStore(Context context, String name, int maxSizeInKb) {
		this.directory = LocalStore.getStoreDirectory(context, name);
		// The long literal keeps the product out of int range: 4096 KB becomes 4,194,304 bytes.
		this.maxSizeInBytes = maxSizeInKb * 1024L;
	}

	/**
	 * Creates the folder on a worker thread. The store arrives through the request's result
	 * listeners.
	 */
	public static ApiRequest<Store> open(final Context context, final String name, final int maxSizeInKb) {
		return ApiRequest.start(new ApiRequest.Task<Store>() {
			@Override
			public Store run(ApiRequest<Store> request) {
				CacheStore store = new CacheStore(context, name, maxSizeInKb);
				store.directory.mkdirs();
				return store;
			}
		});
	}

	@Override
	public <T> ApiRequest<T> get(final Object key, final Class<T> type) {
		return ApiRequest.start(new ApiRequest.Task<T>() {
			@Override
			public T run(ApiRequest<T> request) throws IOException {
				File file = fileOf(key);
				if (!file.exists()) {
					return null;
				}
				return JsonMapper.fromJson(read(file), type);
			}
		});
	}

	@Override
	public ApiRequest<Void> set(final Object key, final Object value) {
		return ApiRequest.start(new ApiRequest.Task<Void>() {
			@Override
			public Void run(ApiRequest<Void> request) throws IOException {
				File file = fileOf(key);
				// A null value deletes the entry, like remove().
				if (value == null) {
					file.delete();
					return null;
				}
				// Recreates the folder if it is absent, so FileOutputStream can create the file.
				directory.mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(JsonMapper.toJson(value).getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				// The file just written has the newest time, so trimming removes older entries
				// first.
				trim();
				return null;
			}
		});
	}

	@Override
	public ApiRequest<Void> remove(final Object key) {
		return ApiRequest.start(new ApiRequest.Task<Void>() {
			@Override
			public Void run(ApiRequest<Void> request) {
				fileOf(key).delete();
				return null;
			}
		});
	}

	@Override
	public ApiRequest<Void> erase() {
		return ApiRequest.start(new ApiRequest.Task<Void>() {
			@Override
			public Void run(ApiRequest<Void> request) {
				File[] files = directory.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				return null;
			}
		});
	}

	/**
	 * Synchronized so that set() tasks on parallel pool threads trim one at a time. A limit of 0
	 * or less turns trimming off.
	 */
	private synchronized void trim() {
		File[] files = directory.listFiles();
		if (files == null || maxSizeInBytes <= 0) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes oldest first and never the newest file, even when that file alone is over the
		// limit. With a 10 KB limit and files of 4, 4 and 4 KB, only the oldest goes and the total
		// ends at 8 KB.
		for (int i = 0; total > maxSizeInBytes && i < files.length - 1; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * The class name keeps keys with equal JSON but different types apart. The 20-byte digest
	 * becomes 40 lower-case hex characters, each byte padded to two digits by "%02x".
	 */
	private File fileOf(Object key) {
		String name = key.getClass().getName() + ":" + JsonMapper.toJson(key);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return new File(directory, hex.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new SdkException(e);
		}
	}

	/**
	 * The buffer is sized from the file length, and read() is looped because one call may return
	 * fewer bytes. Only the bytes actually read are decoded.
	 */
	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0;
			int count;
			while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += count;
			}
			return new String(bytes, 0, offset, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

}
