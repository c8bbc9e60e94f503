/*
 * Reads business cards from the file at App.getOldDatabasePath() into a BizcardList. The file
 * opens with a 4-byte card count decoded by TypeManager.byteArray2Int; each card record then holds
 * 17 bytes that are skipped, an image path, nineteen groups of five strings (each group tagged
 * with one Field type) and one extra string that is read but not stored. Each string is a 2-byte
 * length decoded by TypeManager.byteArray2Short followed by that many bytes, decoded with the
 * platform default charset. When the card's icon file exists and decodes, it is stored on the card
 * as JPEG bytes.
 */
package com.fenvatia.android.bcr.deprecated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Field;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BizcardManagerNCD {
    public static final String DATABASE_FILENAME = "hcbcr.ncd";

    /**
     * Card count taken from the file header; it stays set after loadBizcards returns.
     */
    private int mCount = 0;
    
    /**
     * Returns a new instance on every call, so mCount never carries over between loads.
     */
    public static BizcardManagerNCD get() {
        return new BizcardManagerNCD();
    }
    
    /**
     * Returns an empty list when the file has fewer than 4 bytes or the count is zero or negative,
     * and null when opening or reading throws, such as for a missing file. Cards for which read
     * returns null are left out, so the list can hold fewer cards than the header count.
     */
    public BizcardList loadBizcards() {
        BizcardList list = null;
        String dbpath = App.getOldDatabasePath();
        FileInputStream fis = null;
        try {
            list = new BizcardList();

            fis = new FileInputStream(dbpath);
            byte[] count = new byte[4];
            int success = -1;
            success = fis.read(count, 0, count.length);

            if (success != -1) {
                if (success == count.length) {
                    // 读取名片数量成功
                    mCount = TypeManager.byteArray2Int(count);
                    // If the count exceeds the records actually present, reads at end of file give
                    // empty strings rather than errors, so each extra pass still adds a Bizcard
                    // with no fields and an empty image path.
                    if (mCount > 0) {
                        for (int i = 0; i < mCount; ++i) {
                            Bizcard bizcard = read(fis);
                            if (bizcard != null) {
                                list.add(bizcard);
                            }
                        }
                    }
                }
            }

            // Closed here and again in finally; closing an already closed FileInputStream has no
            // effect.
            fis.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            list = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return list;
    }

    /**
     * Parses one card record at the current stream position. Every group must be consumed in file
     * order so the next call starts at the next record. Returns the card with isValid set to 1, or
     * null when an exception reaches the outer catch.
     */
    private Bizcard read(FileInputStream fis) {
        Bizcard bizcard = new Bizcard();
        bizcard.isValid = 1;

        // One scratch buffer serves every read for this card. A string whose length prefix exceeds
        // 1024 bytes makes the body read throw inside readString, which then returns null for that
        // string.
        byte[] buffer = new byte[1024];
        int success = -1;
        int read_count = 0;

        try {
            // These three reads consume the 8, 1 and 8 leading bytes of the record and discard
            // them; they are needed only to keep the stream aligned with the strings that follow.
            success = fis.read(buffer, 0, 8);
            if (success != -1) {
                read_count += 8;
            }

            success = fis.read(buffer, 0, 1);
            if (success != -1) {
                read_count += 1;
            }
            
            success = fis.read(buffer, 0, 8);
            if (success != -1) {
                read_count += 8;
            }

            // readString yields "" for a zero length or end of file and null on an exception, so
            // imagePath can be either.
            bizcard.imagePath = readString(fis, buffer);
            if (bizcard.imagePath != null) {
                read_count += bizcard.imagePath.length();
            }

            // 按字段类型依次读取，每种类型一组5个值
            for (int i = 0; i < 5; i++) {
                // Empty and null strings are not added to fields but still take up their slot in
                // the file, so each group always reads five strings; e.g. a group holding two
                // non-empty values yields two Field(1, ...) entries.
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(1, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            // The remaining groups repeat the same five-slot pattern with only the Field type
            // changing; their order must match the file layout exactly or every later value shifts
            // into the wrong type.
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(7, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(6, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(5, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(4, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(14, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(16, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(15, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(17, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(18, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(26, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(19, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(21, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(20, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(12, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(11, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(10, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(9, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }

            // This string lies between the type-9 and type-8 groups; it is read only to move the
            // stream past it and is not stored on the card.
            String bizcardtrans = readString(fis, buffer);
            if (bizcardtrans != null) {
                read_count += bizcardtrans.length();
            }
            for (int i = 0; i < 5; i++) {
                String value = readString(fis, buffer);
                if (value != null && !"".equals(value)) {
                    bizcard.fields.add(new Field(8, value));
                }
                if (null != value) {
                    read_count += value.length();
                }
            }
            
            // A card with no image path is returned without an icon.
            if (bizcard.imagePath == null
                    || "".equals(bizcard.imagePath)) {
                return bizcard;
            }

            // The icon location comes from App.getIconPathByPath; a missing or undecodable icon
            // file leaves icon unset but still returns the card.
            String iconPath = App.getIconPathByPath(bizcard.imagePath);
            File f = new File(iconPath);
            if (!f.exists()) {
                return bizcard;
            }

            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            if (icon == null) {
                return bizcard;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 50 whatever the source format, then recycles the bitmap
            // because only the bytes are kept.
            icon.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            icon.recycle();
            bizcard.icon = baos.toByteArray();
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {

            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            // Any exception while parsing discards the whole card, and loadBizcards then skips it.
            bizcard = null;
        }

        return bizcard;
    }

    /**
     * Reads a 2-byte length into the start of the shared buffer, then that many bytes into the
     * same buffer. Returns "" at end of file, for a length of zero or less, or when the body read
     * hits end of file, and null when an exception is thrown, such as a length larger than the
     * buffer.
     */
    private String readString(FileInputStream fis, byte[] buffer) {
        String str = "";
        try {
            int success = fis.read(buffer, 0, 2);
            if (success != -1) {
                int strlen = TypeManager.byteArray2Short(buffer);
                if (strlen > 0) {
                    success = fis.read(buffer, 0, strlen);
                    if (success != -1) {
                        str = new String(buffer, 0, strlen);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            str = null;
        }
        return str;
    }
}
