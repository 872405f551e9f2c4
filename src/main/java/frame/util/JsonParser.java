/*
 * Caches Java-serialized objects on disk under the app's files directory. Each key maps to a
 * directory named by HashUtil.hash of the key, holding one file per value class, named by the
 * class name. Static save and its aliases write, and remove clears a key. An instance built with a
 * type reads the most recently written file whose class is assignable to that type. All file
 * access is synchronized on JsonParser.class, so saves, loads and removes do not interleave.
 */
package frame.util;

import frame.base.FrameApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象缓存：按 key 把对象序列化到应用的 files 目录，每种类型一份；读出时得到所要类型的对象
 *
 * @param <T> 读出对象的类型
 */
public class JsonParser<T> {

	/**
	 * Filter used by load; the default Object.class accepts every stored class.
	 */
	private final Class<?> type;

	public JsonParser() {
		this(Object.class);
	}

	public JsonParser(Class<?> type) {
		this.type = type;
	}

	private static File dirOf(String key) {
		// String.valueOf maps a null key to the text "null", so a null key still gets a directory.
		return new File(FrameApplication.getInstance().getFilesDir(), HashUtil.hash(String.valueOf(key)));
	}

	public static synchronized void save(String key, Object value) {
		File dir = dirOf(key);
		dir.mkdirs();
		ObjectOutputStream out = null;
		try {
			// A null value is stored in a file named after Object. Saving a value of the same
			// class replaces the previous file for this key.
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, (value == null ? Object.class : value.getClass()).getName())));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static void put(String key, Object value) {
		save(key, value);
	}

	public static void write(String key, Object value) {
		save(key, value);
	}

	public static synchronized void remove(String key) {
		File[] files = dirOf(key).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	public T load(String key) {
		synchronized (JsonParser.class) {
			File newest = null;
			File[] files = dirOf(key).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// Among matching files, the newest modification time wins; on a tie the later file
				// in the listing is taken.
				if (isOfType(files[i].getName()) && (newest == null || files[i].lastModified() >= newest.lastModified())) {
					newest = files[i];
				}
			}
			if (newest == null) {
				// Either nothing is stored for the key, or no file has a matching class.
				return null;
			}
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(newest));
				// A read or deserialization failure is logged and returns null.
				return (T) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				close(in);
			}
		}
	}

	private boolean isOfType(String className) {
		try {
			// Resolves the class without initializing it. File names that are not loadable class
			// names are skipped.
			return type.isAssignableFrom(Class.forName(className, false, JsonParser.class.getClassLoader()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public T read(String key) {
		return load(key);
	}

	public T get(String key) {
		return load(key);
	}

	public T parse(String key) {
		return load(key);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
