package com.fenvatia.aipim.b.other;

import com.fenvatia.aipim.m.base.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

/**
 * 用Java序列化把对象存到文件或从文件读出
 */
public class ClassFileUtils {

	public static boolean writeObjectToFile(Object obj, String path) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
			oos.close();
			return true;
		} catch (Exception e) {
			Debug.e("writeObjectToFile", e);
			return false;
		}
	}

	/** 文件不存在或读取失败时返回null */
	public static Object readObjectFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			// The file lies on shared storage, so only the map of image names to paths that
			// writeObjectToFile stores is read back.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().equals(HashMap.class.getName())) {
						throw new InvalidClassException(desc.getName(), "not a stored map");
					}
					return super.resolveClass(desc);
				}
			};
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			Debug.e("readObjectFromFile", e);
			return null;
		}
	}
}
