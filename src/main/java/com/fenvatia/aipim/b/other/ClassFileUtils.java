package com.fenvatia.aipim.b.other;

import com.fenvatia.aipim.m.base.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			Debug.e("readObjectFromFile", e);
			return null;
		}
	}
}
