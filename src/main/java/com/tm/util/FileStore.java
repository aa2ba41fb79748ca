/*
 * Stores newline-separated, encrypted and Base64-encoded records in app-private files and reads
 * them back grouped by key. The static methods forward to one shared FileStoreImpl held in the
 * package-visible field impl. encodeRecord forms a "record;payload" line, writeFile or appendFile
 * adds the trailing newline, and parseRecords splits, decodes and regroups the lines. Methods
 * without a Context parameter use MonitorManager.getContext(). Errors are passed to
 * MonitorManager.reportException, and the read and encode methods then return null.
 */
package com.tm.util;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.transmission.MessageEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FileStore {

	/**
	 * Package-visible rather than final, so the instance every static method uses can be replaced
	 * from the same package.
	 */
	static FileStoreImpl impl = new FileStoreImpl();

	@Nullable
	public static HashMap<String, ByteArrayOutputStream> parseRecords(@NonNull final byte[] stream) {
		return impl.parseRecords(stream);
	}

	public static void deleteFile(Context context, String fileName) {
		impl.deleteFile(context,fileName);
	}

	public static void writeFile(Context context, final byte[] data,final String fileName,int mode) {
		impl.writeFile(context, data, fileName,mode);
	}

	public static void appendFile(final byte[] data, final String fileName) {
		impl.appendFile(data, fileName);
	}

	public static void writeFileWithMode(final byte[] data, final String fileName, int mode) {

		impl.writeFileWithMode(data, fileName, mode);
	}

	/**
	 * Unlike the other methods, this checks the file itself instead of going through impl.
	 */
	public static boolean exists(final String fileName) {
		return MonitorManager.getContext().getFileStreamPath(fileName).exists();
	}

	public static boolean isFileEmpty(final String fileName) {

		return impl.isFileEmptyDefault(fileName);
	}

	@Nullable
	public static byte[] readStream(InputStream inputStream) {
		return impl.readStream(inputStream);
	}

	@Nullable
	public static byte[] encodeRecord(byte[] record,byte[] payload) {
		return impl.encodeRecord(record,payload);
	}

	@Nullable
	public static byte[] readAsset(Context context, String assetFile) throws IOException {
		return readStream(impl.openAsset(context,assetFile));
	}

	@Nullable
	public static byte[] readAndDeleteFile(final String fileName) {
		return impl.readAndDeleteFileDefault(fileName);
	}

	@Nullable
	public static byte[] readFile(final Context context, final String fileName) {
		return impl.readFile(context, fileName);
	}

	@Nullable
	public static byte[] readFileDefault(final String fileName) {
		return impl.readFileDefault(fileName);
	}

	static class FileStoreImpl {

		@Nullable
		public HashMap<String, ByteArrayOutputStream> parseRecords(@NonNull final byte[] stream) {
			int length = stream.length;
			int start = ByteArrayUtil.indexOfByte(stream, 0, (byte) '\n');
			int l = 0;

			ArrayList<byte[]> items = new ArrayList<>();
			// The loop runs only while the next newline position is positive. Each slice runs from
			// l up to but not including that newline. For newlines at positions 3 and 6, the
			// slices are bytes 0-2 and then 4-5.
			while (start > 0 && l < length) {
				byte[] dst = new byte[start - l];
				System.arraycopy(stream, l, dst, 0, dst.length);
				try {
					dst = Base64.decode(dst, Base64.NO_WRAP);
					byte[] next = MessageEncoder.decrypt(dst);
					items.add(next);
				} catch (Exception ex) {
					MonitorManager.reportException(ex);
				}

				l = start + 1;
				start = ByteArrayUtil.indexOfByte(stream, l, (byte) '\n');
			}
			if (items.size() == 0) {
				return null;
			}

			HashMap<String, ByteArrayOutputStream> dataItems = new HashMap<>();
			for (byte[] item : items) {
				int mstart = ByteArrayUtil.indexOfByte(item, 0, (byte) ';');
				// Splits at the first ';'. The key must be non-empty and at least one payload byte
				// must follow, or the item is dropped. The key bytes are turned into a String with
				// the platform default charset.
				if (mstart > 0 && mstart + 1 < item.length) {
					final String key = new String(item, 0, mstart);
					int msize = item.length - mstart - 1;
					ByteArrayOutputStream os = dataItems.get(key);
					if (os == null) {
						os = new ByteArrayOutputStream();
						dataItems.put(key, os);
					}
					try {
						// Payloads that share a key are concatenated in line order. Given "a;xy"
						// and "a;z", key a maps to "xyz".
						os.write(item, mstart + 1, msize);
					} catch (Exception e1) {
						MonitorManager.reportException(e1);
					} finally {
						// Closing a ByteArrayOutputStream has no effect, so the same stream can
						// still take later writes for its key.
						Codec.closeQuietly(os);
					}
				}
			}
			return dataItems;
		}

		public void deleteFile(Context context, String fileName) {
			context.deleteFile(fileName);
		}

           /**
            * Synchronized on the impl instance. The newline written after the data is the
            * separator that parseRecords splits on. The mode goes straight to openFileOutput, so
            * it decides whether the file is replaced or appended to.
            */
           public synchronized void writeFile(Context context, byte[] data, String fileName, int mode) {
			FileOutputStream os = null;
			try {
				os = context.openFileOutput(fileName, mode);
				os.write(data);
				os.write('\n');
				os.flush();
			} catch (Exception ex) {
				MonitorManager.reportException(ex);
			} finally {
				Codec.closeQuietly(os);
			}
		}

		public void appendFile(byte[] data, String fileName) {
			// With MODE_APPEND, each call adds one more newline-terminated record to the existing
			// file.
			writeFileWithMode(data, fileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
		}

		public void writeFileWithMode(byte[] data, String fileName, int mode) {
			writeFile(MonitorManager.getContext(), data, fileName, mode);
		}

		public boolean isFileEmptyDefault(String fileName) {
			return isFileEmpty(MonitorManager.getContext(), fileName);
		}

		@Nullable
		public byte[] readStream(InputStream inputStream) {
			if (inputStream == null) {
				return null;
			}

			byte[] data = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			try {
				int l = inputStream.read(tmp);
				while (l > 0) {
					bos.write(tmp, 0, l);
					l = inputStream.read(tmp);
				}
				bos.flush();
				data = bos.toByteArray();
			} catch (IOException e) {
				// do nothing
			} finally {
				Codec.closeQuietly(inputStream);
				Codec.closeQuietly(bos);
			}
			return data;
		}

		@Nullable
		public byte[] encodeRecord(byte[] record, byte[] payload) {
			// The layout is the record bytes, one ';', then the payload bytes. A 3-byte record and
			// a 5-byte payload give 9 bytes, with ';' at index 3. No newline is added here;
			// writeFile adds it.
			byte[] msg = new byte[record.length + payload.length + 1];
			System.arraycopy(record, 0, msg, 0, record.length);
			msg[record.length] = (byte) ';';
			System.arraycopy(payload, 0, msg, record.length + 1, payload.length);
			try {
				msg = MessageEncoder.encrypt(msg, false);
				msg = Base64.encode(msg, Base64.NO_WRAP);
			} catch (Exception ex) {
				MonitorManager.reportException(ex);
				msg = null;
			}

			return msg;
		}

		/**
		 * True when the file is missing, could not be read, or has zero length.
		 */
		public boolean isFileEmpty(Context context, final String fileName) {
			final byte[] file = readFile(context, fileName);

			return (file == null || file.length == 0);
		}

		@Nullable
		public byte[] readAndDeleteFileDefault(String fileName) {
			return readAndDeleteFile(MonitorManager.getContext(), fileName);
		}

		@Nullable
		public byte[] readAndDeleteFile(Context context, final String fileName) {
			// The file is deleted whatever readFile returned.
			final byte[] file = readFile(context, fileName);
			deleteFile(context, fileName);
			return file;
		}

		@Nullable
		public byte[] readFileDefault(String fileName) {
			return readFile(MonitorManager.getContext(), fileName);
		}

		public InputStream openAsset(Context context, String assetFile) throws IOException {
			return context.getAssets().open(assetFile);
		}

		@Nullable
		public byte[] readFile(final Context context, final String fileName) {
			try {
				File file = context.getFileStreamPath(fileName);
				if (file.exists()) {
					return readStream(context.openFileInput(fileName));
				}
			} catch (Exception e) {
				MonitorManager.reportException(e);
			}
			return null;
		}
	}
}
