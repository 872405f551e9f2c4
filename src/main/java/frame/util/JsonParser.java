package frame.util;

import frame.base.FrameApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象缓存：按 key 把对象序列化到应用的 files 目录，读出时得到原类型的对象
 *
 * @param <T> 读出对象的类型
 */
public class JsonParser<T> {

	private static File fileOf(String key) {
		return new File(FrameApplication.getInstance().getFilesDir(), HashUtil.hash(key));
	}

	public static synchronized void save(String key, Object value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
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
		fileOf(key).delete();
	}

	public T load(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			synchronized (JsonParser.class) {
				in = new ObjectInputStream(new FileInputStream(file));
				return (T) in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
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
