/*
 * Saves the fields of a scanned card (QrcodeInfo) as a new entry in the Android contacts provider,
 * unless a matching contact already exists. addContacts looks for the first contact whose display
 * name equals the card name. That contact counts as a match if it has no phone number, or if one
 * of its numbers equals the card phone once hyphens are removed. With no match, it inserts an
 * empty raw contact, then adds one Data row for each non-null card field, tied to that raw
 * contact's id, and finally shows a Toast that reports the outcome.
 */
package com.zxing.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.zxing.vo.QrcodeInfo;

/**
 * 二维码的数据库管理件
 * */
public class TwoDimensionalCodeDBManager {
	private Context context;
	
	private final int BARCODE_TYPE_MECARD = 4001;
	private final int BARCODE_TYPE_VCARD = 4002;
	private final int BARCODE_TYPE_CARD = 4003;
	
	public TwoDimensionalCodeDBManager(Context context){
		this.context = context;
	}
	/**
	 * 将名片数据添加至通讯录 
	 */
	public void addContacts(QrcodeInfo qr){
		// The same values object is reused: it is first inserted empty as the raw contact, then
		// cleared before each data row so no column carries over between rows.
		ContentResolver resolver = context.getContentResolver(); 
		ContentValues values = new ContentValues();
		boolean savedflag = false;
		//判断手机通讯录中是否已有要添加的通讯人
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if(c != null){
			while(c.moveToNext()){
				String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				if(displayName != null && qr.getName() != null && displayName.equals(qr.getName())){
					int hasPhone = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// A same-named contact with no phone number counts as already saved, so
					// nothing is inserted.
					if(hasPhone == 0){
						savedflag = true;
					}
					//判断是否有匹配的电话号码
					if(hasPhone > 0){
						String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
						// Loads only this contact's phone rows, with its id bound as the selection
						// argument.
						Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
						if(phones != null){
							while(phones.moveToNext()){
								String num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								if(num != null && qr.getPhone() != null){
									// Only hyphens are removed before comparing: "138-0000-0000"
									// matches "13800000000", but "138 0000 0000" does not.
									if(deletePhoneAuxiliary(num).equals(deletePhoneAuxiliary(qr.getPhone()))){
										savedflag = true;
										break;
									}
								}
							}
							phones.close();
						}else {
							Toast.makeText(context, "读取号码异常", Toast.LENGTH_SHORT).show();
						}
					}
					// Stops at the first contact with an equal name, whether or not its numbers
					// matched, so later contacts with the same name are not examined.
					break;
				}
			}
			c.close();
		}else {
			Toast.makeText(context, "读取联系人异常", Toast.LENGTH_SHORT).show();
		}
		
		// Also reached when the contacts query returned null, so after that Toast the card is
		// still inserted.
		if(savedflag == false){
			//写入RawContacts表，并返回该联系人的ID
			Uri rawContactUriId = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values); 
			long rawContactId = ContentUris.parseId(rawContactUriId); 
			//写入姓名
			if(qr.getName() != null){
				values.clear(); 
				// The name row gives the raw contact id as a column, while the rows below post to
				// the raw contact's data subdirectory, whose path carries the id.
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");	//插入类型为姓名 
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, qr.getName()); 
				resolver.insert(ContactsContract.Data.CONTENT_URI, values); 
			}
			//写入电话,默认为工作电话
			if(qr.getPhone() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY); 
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");	//插入类型为电话号码 
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK); 
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, qr.getPhone());
				resolver.insert(dataUri, values); 
			}
			//写入邮箱
			if(qr.getEmail() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");	//插入类型为电子邮件 
				values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK); 
				values.put(ContactsContract.CommonDataKinds.Email.DATA, qr.getEmail()); 
				resolver.insert(dataUri, values); 
			}
			//写入公司,并且可写职称与部门
			if(qr.getCompany() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/organization");	//插入类型为公司 
				values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK); 
				values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, qr.getCompany());
				// Title and department are written only inside the organization row, so a card
				// without a company loses both.
				if(qr.getTitle() != null){
					values.put(ContactsContract.CommonDataKinds.Organization.TITLE, qr.getTitle());
				}
				if(qr.getDepartment() != null){
					values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, qr.getDepartment());
				}
				resolver.insert(dataUri, values); 
			}
			//写入地址
			if(qr.getAddress() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");	//插入类型为地址 
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME); 
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, qr.getAddress());
				// The postcode is stored only together with a street address.
				if(qr.getPostal() != null){
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, qr.getPostal());
				}
				resolver.insert(dataUri, values);
			}
			//写入网址
			if(qr.getUrl() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/website");	//插入类型为网址
				values.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE); 
				values.put(ContactsContract.CommonDataKinds.Website.URL, qr.getUrl());
				resolver.insert(dataUri, values); 
			}
			//写入昵称
			if(qr.getNickname() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/nickname");	//插入类型为昵称 
				values.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT); 
				values.put(ContactsContract.CommonDataKinds.Nickname.NAME, qr.getNickname());
				resolver.insert(dataUri, values); 
			}
			//写入备注
			if(qr.getNote() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/note");	//插入类型为备注 
				values.put(ContactsContract.CommonDataKinds.Note.NOTE, qr.getNote());
				resolver.insert(dataUri, values); 
			}
			//写入传真
			if(qr.getFax() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
				values.clear(); 
				// Fax and mobile are further phone_v2 rows told apart by TYPE; only getPhone takes
				// part in the duplicate check above.
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");	//插入类型为传真号码 
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK );
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, qr.getFax());
				resolver.insert(dataUri, values); 
			}
			//写入移动电话
			if(qr.getMobile() != null){
				Uri dataUri = Uri.withAppendedPath(rawContactUriId,  
						ContactsContract.RawContacts.Data.CONTENT_DIRECTORY); 
				values.clear(); 
				values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");	//插入类型为移动电话 
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); 
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, qr.getMobile());
				resolver.insert(dataUri, values);
			}
			
			// Shown without checking the results of the inserts.
			Toast.makeText(context, "已成功保存到通讯录", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(context, "已有该联系人", Toast.LENGTH_LONG).show();
		}
	}
	
	/**去掉'-'符号*/
	private String deletePhoneAuxiliary(String str){
		// Removes every '-' from the number; str must not be null, which is why the caller checks
		// both numbers first.
		String result = str.replace("-", "");
		return result;
	}
}
