/*
 * Backs a list of business cards, turning each card into a row with a photo, highlighted name and
 * company, a job title, a check mark in edit mode and an expandable bar of five contact buttons.
 * getView binds a row from the card's toolbar lists and field list. Row clicks, long clicks and
 * drop-arrow clicks go to the ListItemOnclick callback, while the contact buttons open a dialog
 * that lists matching values through a BFieldAdapter. isOpen holds the single expanded row, and
 * notifyDataSetChanged rebuilds the search pattern that getText uses to highlight text.
 */
package com.fenvatia.aipim.b.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.b.other.ListItemOnclick;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BFieldList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scan.bcr.ch.R;

public class BBizcardAdapter extends BaseAdapter{

	private Context mcontext;
	private BBizcardList bbizcardList;
	private ListItemOnclick callback;
	private LayoutInflater mLayoutInflater;
	/**
	 * These ids are passed to each BFieldAdapter so one dialog layout can serve telephone, SMS,
	 * email, web and address lists.
	 */
	private static final int DIALOG_ID_TEL = 1;
	private static final int DIALOG_ID_SMS = 2;
	private static final int DIALOG_ID_EMAIL = 3;
	private static final int DIALOG_ID_WEB = 4;
	private static final int DIALOG_ID_ADDRESS = 5;

	/**
	 * Position of the row whose drop-down group is shown, or -1 when every row is collapsed, so at
	 * most one row is open at a time.
	 */
	private int isOpen = -1;
	/**
	 * Screen width in pixels, read once in the constructor and used to give each of the five
	 * contact buttons an equal share.
	 */
	private int width;

	// Icon click listener; only reads the clicked view's id
	private View.OnClickListener mLsnOnIconClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * The context must be an Activity, because it is cast to read the display metrics; any other
	 * Context type throws ClassCastException here.
	 */
	public BBizcardAdapter(Context context, BBizcardList bizcardList, boolean editmodel, ListItemOnclick callback){
		mLayoutInflater = LayoutInflater.from(context);
		bbizcardList = bizcardList;
		mcontext = context;
		editModel = editmodel;
		this.callback = callback;
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
	}
	/**
	 * Changes only the flag, so the caller must refresh the list to swap check marks and drop
	 * arrows on screen.
	 */
	public void seteditmodel(boolean editmodel){

		this.editModel = editmodel;
	}
	public int getIsOpen(){
		return isOpen;
	}
	/**
	 * Lets the owner collapse or open a row from outside; the rows change on screen only after the
	 * next notifyDataSetChanged.
	 */
	public void setIsOpen(int isopen){
		isOpen = isopen;
	}
	@Override
	public int getCount() {
		return bbizcardList.size();
	}

	@Override
	public BBizcard getItem(int position) {

		return bbizcardList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}	

	/**
	 * In edit mode each row shows its check mark and hides the drop arrow; otherwise the reverse.
	 */
	boolean editModel = false;
	/**
	 * Toggled by setIndex between a position and -1; getView does not read it.
	 */
	private int index = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		BBizcard bizcard = getItem(position);

    	// A row is inflated again when there is no recycled view or the recycled view carries no
    	// holder tag, so every row that reaches the binding code has all its views looked up.
    	if (null == convertView||null ==(holder = (ViewHolder) convertView.getTag())){
    		holder = new ViewHolder();
    		convertView=mLayoutInflater.inflate(R.layout.b_list_item_main_bizcard, null);	
			holder.b_item_layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.b_main_icon);
			holder.name = (TextView) convertView.findViewById(R.id.b_bizcard_name);
			holder.b_check=(ImageView)convertView.findViewById(R.id.b_bizcard_check);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.job = (TextView) convertView.findViewById(R.id.position);
			holder.phone = (TextView) convertView.findViewById(R.id.b_main_phone);
			holder.sms = (TextView) convertView.findViewById(R.id.b_main_sms);
			holder.email = (TextView) convertView.findViewById(R.id.b_main_email);
			holder.network = (TextView) convertView.findViewById(R.id.b_main_network);
			holder.location = (TextView) convertView.findViewById(R.id.b_main_location);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.b_main_phone_img);
			holder.smsImg = (ImageView) convertView.findViewById(R.id.b_main_sms_img);
			holder.emailImg = (ImageView) convertView.findViewById(R.id.b_main_email_img);
			holder.networkImg = (ImageView) convertView.findViewById(R.id.b_main_network_img);
			holder.locationImg = (ImageView) convertView.findViewById(R.id.b_main_location_img);
			holder.phoneBtn = (LinearLayout) convertView.findViewById(R.id.b_main_phone_layout);
			holder.smsBtn = (LinearLayout) convertView.findViewById(R.id.b_main_sms_layout);
			holder.emailBtn = (LinearLayout) convertView.findViewById(R.id.b_main_email_layout);
			holder.networkBtn = (LinearLayout) convertView.findViewById(R.id.b_main_network_layout);
			holder.locationBtn = (LinearLayout) convertView.findViewById(R.id.b_main_location_layout);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Each of the five buttons gets a fifth of the screen width, e.g. 1080 px gives 216 px
			// per button.
			lp.width = width / 5;
			holder.phoneBtn.setLayoutParams(lp);
			holder.smsBtn.setLayoutParams(lp);
			holder.emailBtn.setLayoutParams(lp);
			holder.networkBtn.setLayoutParams(lp);
			holder.locationBtn.setLayoutParams(lp);
			holder.b_sort_linearlayout=(LinearLayout) convertView.findViewById(R.id.b_sort_linearlayout);
			holder.b_dropgroupLayout=(LinearLayout) convertView.findViewById(R.id.b_dropgroupLayout);
			holder.b_drop_layout=(LinearLayout) convertView.findViewById(R.id.b_drop_layout);
			
			holder.b_bizcard_drop=(ImageView) convertView.findViewById(R.id.b_bizcard_drop);
			convertView.setTag(holder);
			
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	// Everything below runs for new and recycled rows alike, so every visibility, colour and
    	// icon is set in both branches to clear state left over from a previous card.
    	if (editModel){
			holder.b_check.setVisibility(View.VISIBLE);
			holder.b_bizcard_drop.setVisibility(View.GONE);
		}else{
			holder.b_check.setVisibility(View.GONE);
			holder.b_bizcard_drop.setVisibility(View.VISIBLE);
		}
		if (bizcard.isChecked) {
			holder.b_check.setBackgroundResource(R.drawable.b_bizcard_check2);
		} else {
			holder.b_check.setBackgroundResource(R.drawable.b_bizcard_check);
		}
		Resources res = mcontext.getResources() ;
		// Phone and SMS buttons are also made unclickable when empty; email, web and address only
		// change colour and icon, and their click handlers below do nothing when the list is
		// empty.
		if (bizcard.toolBarTel.size() > 0) {
			holder.hasPhone = true;
			holder.phoneBtn.setFocusable(true);
			holder.phoneBtn.setClickable(true);
			holder.phone.setTextColor(res.getColorStateList(R.color.deep_gray_text));
			holder.phoneImg.setBackgroundResource(R.drawable.b_main_photo);
		} else {
			holder.hasPhone = false;
			holder.phoneImg.setBackgroundResource(R.drawable.b_main_photo2);
			holder.phoneBtn.setFocusable(false);
			holder.phoneBtn.setClickable(false);
			holder.phone.setTextColor(res.getColorStateList(R.color.gray_text));
		}
		if (bizcard.toolBarSms.size() > 0) {
			holder.smsImg.setBackgroundResource(R.drawable.b_main_sms);
			holder.smsBtn.setFocusable(true);
			holder.smsBtn.setClickable(true);
			holder.sms.setTextColor(res.getColorStateList(R.color.deep_gray_text));
		} else {
			holder.smsImg.setBackgroundResource(R.drawable.b_main_sms2);
			holder.smsBtn.setClickable(false);
			holder.smsBtn.setFocusable(false);
			holder.sms.setTextColor(res.getColorStateList(R.color.gray_text));
		}
		if (bizcard.toolBarEmail.size() > 0) {
			holder.hasEmail = true;
			holder.emailImg.setBackgroundResource(R.drawable.b_main_email);
			holder.email.setTextColor(res.getColorStateList(R.color.deep_gray_text));
		} else {
			holder.hasEmail = false;
			holder.emailImg.setBackgroundResource(R.drawable.b_main_email2);
			holder.email.setTextColor(res.getColorStateList(R.color.gray_text));
		}
		if (bizcard.toolBarWeb.size() > 0) {
			holder.hasWeb = true;
			holder.networkImg.setBackgroundResource(R.drawable.b_main_network);
			holder.network
					.setTextColor(res.getColorStateList(R.color.deep_gray_text));
		} else {
			holder.hasWeb = false;
			holder.networkImg.setBackgroundResource(R.drawable.b_main_network2);
			holder.network.setTextColor(res.getColorStateList(R.color.gray_text));
		}
		if (bizcard.toolBarAddress.size() > 0) {
			holder.hasAddress = true;
			holder.locationImg.setBackgroundResource(R.drawable.b_main_location);
			holder.location.setTextColor(res.getColorStateList(R.color.deep_gray_text));
		} else {
			holder.hasAddress = false;
			holder.locationImg.setBackgroundResource(R.drawable.b_main_location2);
			holder.location.setTextColor(res.getColorStateList(R.color.gray_text));
		}
		// The card id is stored on the icon so code holding the view can find which card it shows.
		holder.icon.setTag(bizcard.id);
		// Without stored image bytes the row shows the default card icon; the bytes are decoded
		// again each time the row is bound.
		if (null != bizcard.icon && bizcard.icon.length > 0) {
			Matrix matrix = new Matrix(); 
			
			matrix.reset(); 
			Bitmap bm = BitmapFactory.decodeByteArray(bizcard.icon, 0, bizcard.icon.length);
			holder.icon.setImageBitmap(bm);		
		} else {
			holder.icon.setImageResource(R.drawable.b_bizcard_icon);
			
		}
		// getText marks the characters that match the current search pattern in blue.
		holder.name.setText(getText(bizcard.displayName));
		holder.company.setText(getText(bizcard.displayCompany));
		String job = "";
		// The job line takes the first field whose type is 4, and stays empty when no such field
		// exists.
		for (BField bfield : bizcard.fields) {
			Log.d("bfield.value", bfield.type + "<====>" + bfield.value);
			if (bfield.type == 4) {
			
				job = bfield.value;
				break;
			}
		}
		holder.job.setText(job);
		// Only the row equal to isOpen shows its drop-down group and the up arrow; all others are
		// collapsed.
		if(position==isOpen){
			holder.b_dropgroupLayout.setVisibility(View.VISIBLE);
			holder.b_bizcard_drop.setBackgroundResource(R.drawable.d_card_dropup);
			
		}else{
			holder.b_dropgroupLayout.setVisibility(View.GONE);
			holder.b_bizcard_drop.setBackgroundResource(R.drawable.d_card_dropbottom);
			
		}
		final View convertview_fanal = convertView;
		final View parent_final =parent;
		// Passed to the callback so it can tell the drop arrow apart from other sources of a drop
		// event.
		final int which =  holder.b_bizcard_drop.getId();
		holder.b_item_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap on any row while some row is open only collapses it; the tap reaches the
				// callback only when nothing is open.
				if (isOpen != -1) {
					isOpen = -1;
					notifyDataSetChanged();
				} else {
					callback.onClick(null, null, position, 0);
				}
			}
			
		});
		holder.b_item_layout.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					callback.onLongClick(null, null, position, 0);
					// Returning false leaves the long click unconsumed, so the normal click
					// handling may still follow.
					return false;
				}
		});
		holder.b_bizcard_drop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicking the arrow of a closed row opens it and tells the callback, which
				// receives the parent and row views; clicking the open row's arrow closes it
				// without a callback.
				if (position != isOpen) {
					isOpen = position;
					callback.onDrop(parent_final,convertview_fanal, isOpen, which);
				} else {
					isOpen = -1;
				}
				notifyDataSetChanged();
			}
			
			
		});
		holder.phoneBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog and adapter and stores them in the fields below,
				// replacing any earlier ones.
				if (null != bizcard.toolBarTel && bizcard.toolBarTel.size() > 0) {
			
					telDialog = new Dialog(mcontext,R.style.myDialogTheme);
					View mView = LayoutInflater.from(mcontext).inflate(
							R.layout.b_biz_tel_dialog, null);
					mTelListView = (ListView)mView.findViewById(R.id.b_tellist);
					telDialog.setContentView(mView);
					telDialog.setCanceledOnTouchOutside(true);
					telDialog.setCancelable(true);
					telDialog.show();	
					
					// The adapter starts with an empty list and is then given the card's telephone
					// fields; setEditPosition(-1) is called after the data is set.
					mTelAdapter = new BFieldAdapter(mcontext,new BFieldList(),DIALOG_ID_TEL,telDialog);
				    mTelListView.setAdapter(mTelAdapter);					
				    mTelAdapter.setData(bizcard.toolBarTel);
					mTelAdapter.notifyDataSetChanged();
					mTelAdapter.setEditPosition(-1);		
					
				}
			}
			
		});
		// Same flow as the phone button, with the SMS list and the SMS dialog id.
		holder.smsBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != bizcard.toolBarSms && bizcard.toolBarSms.size() > 0) {
					smsDialog = new Dialog(mcontext,R.style.myDialogTheme);
					View mView = LayoutInflater.from(mcontext).inflate(
							R.layout.b_biz_tel_dialog, null);
					mSmsListView = (ListView)mView.findViewById(R.id.b_tellist);
					smsDialog.setContentView(mView);
					smsDialog.setCanceledOnTouchOutside(true);
					smsDialog.setCancelable(true);
					smsDialog.show();
					
					mSmsAdapter = new BFieldAdapter(mcontext,new BFieldList(),DIALOG_ID_SMS,smsDialog);
				    mSmsListView.setAdapter(mSmsAdapter);					
				    mSmsAdapter.setData(bizcard.toolBarSms);
				    mSmsAdapter.notifyDataSetChanged();
					mSmsAdapter.setEditPosition(-1);
				}
			}
			
		});
		// Same flow as the phone button, with the email list.
		holder.emailBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != bizcard.toolBarEmail && bizcard.toolBarEmail.size() > 0) {
					emailDialog = new Dialog(mcontext,R.style.myDialogTheme);
					View mView = LayoutInflater.from(mcontext).inflate(
							R.layout.b_biz_tel_dialog, null);
					mEmailListView = (ListView)mView.findViewById(R.id.b_tellist);
					emailDialog.setContentView(mView);
					emailDialog.setCanceledOnTouchOutside(true);
					emailDialog.setCancelable(true);
					emailDialog.show();
					
					mEmailAdapter = new BFieldAdapter(mcontext,new BFieldList(),DIALOG_ID_EMAIL,emailDialog);
				    mEmailListView.setAdapter(mEmailAdapter);					
				    mEmailAdapter.setData(bizcard.toolBarEmail);
					mEmailAdapter.notifyDataSetChanged();
					mEmailAdapter.setEditPosition(-1);
				}
			}
			
		});
		// Same flow as the phone button, with the web list.
		holder.networkBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != bizcard.toolBarWeb && bizcard.toolBarWeb.size() > 0) {
					webDialog = new Dialog(mcontext,R.style.myDialogTheme);
					View mView = LayoutInflater.from(mcontext).inflate(
							R.layout.b_biz_tel_dialog, null);
					mWebListView = (ListView)mView.findViewById(R.id.b_tellist);
					webDialog.setContentView(mView);
					webDialog.setCanceledOnTouchOutside(true);
					webDialog.setCancelable(true);
					webDialog.show();
					mWebAdapter = new BFieldAdapter(mcontext,new BFieldList(),DIALOG_ID_WEB,webDialog);
				    mWebListView.setAdapter(mWebAdapter);					
				    mWebAdapter.setData(bizcard.toolBarWeb);
					mWebAdapter.notifyDataSetChanged();
					mWebAdapter.setEditPosition(-1);
				}
			}
			
		});
		// Same flow as the phone button, with the address list.
		holder.locationBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (null != bizcard.toolBarAddress && bizcard.toolBarAddress.size() > 0) {
					addressDialog = new Dialog(mcontext,R.style.myDialogTheme);
					View mView = LayoutInflater.from(mcontext).inflate(
							R.layout.b_biz_tel_dialog, null);
					mAddressListView = (ListView)mView.findViewById(R.id.b_tellist);
					addressDialog.setContentView(mView);
					addressDialog.setCanceledOnTouchOutside(true);
					addressDialog.setCancelable(true);
					addressDialog.show();
					mAddressAdapter = new BFieldAdapter(mcontext,new BFieldList(),DIALOG_ID_ADDRESS,addressDialog);
				    mAddressListView.setAdapter(mAddressAdapter);					
				    mAddressAdapter.setData(bizcard.toolBarAddress);
					mAddressAdapter.notifyDataSetChanged();
					mAddressAdapter.setEditPosition(-1);
				}
			}
			
		});
		
		
		return convertView;
	}
	Dialog telDialog = null;
	Dialog smsDialog = null;
	Dialog emailDialog = null;
	Dialog webDialog = null;
	Dialog addressDialog = null;
	private BFieldAdapter mTelAdapter;
	private BFieldAdapter mSmsAdapter;
	private BFieldAdapter mEmailAdapter;
	private BFieldAdapter mWebAdapter;
	private BFieldAdapter mAddressAdapter;
	private ListView mTelListView;
	private ListView mSmsListView;
	private ListView mEmailListView;
	private ListView mWebListView;
	private ListView mAddressListView;

	/**
	 * Shared field that getView assigns on each call; it holds the holder of whichever row was
	 * bound last.
	 */
	ViewHolder holder = null;
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder{
		private LinearLayout b_item_layout;
		private ImageView icon;
		private TextView name;
		private TextView company;
		private TextView job;
		private TextView phone;
		private TextView sms;
		private TextView email;
		private TextView network;
		private TextView location;
		private ImageView b_check;
		private ImageView phoneImg;
		private ImageView smsImg;
		private ImageView emailImg;
		private ImageView networkImg;
		private ImageView locationImg;
		private LinearLayout phoneBtn;
		private LinearLayout smsBtn;
		private LinearLayout emailBtn;
		private LinearLayout networkBtn;
		private LinearLayout locationBtn;
		/**
		 * Set in getView from whether the matching toolbar list is empty.
		 */
		private boolean hasPhone = true;
		private boolean hasEmail = true;
		private boolean hasWeb = true;
		private boolean hasAddress = true;
		private LinearLayout b_sort_linearlayout;
		private LinearLayout b_dropgroupLayout;
		private LinearLayout b_drop_layout;
		private ImageView b_bizcard_drop;
		
	}	
	
    String searchString = ""; //查询字符串（包含大小写字符）
    /**
     * Built by notifyDataSetChanged from the search string, and null when the search has no
     * characters left after brackets are removed.
     */
    Pattern p = null; //正则表达式
    //查询字符串（包含大小写字符）
    public void setSearchString(String searchString) {
        this.searchString=searchString;
    }
    //查询字符串（包含大小写字符）
    public String getSearchString(){
        return searchString;
    }
    
    @Override
    /**
     * 通知界面内容更新时，在此更新正则表达式
     */
    public void notifyDataSetChanged() {
        // Square brackets are stripped and the rest is wrapped in one character class, so the
        // search "ab" becomes [AB] and matches any single A or B, not the word. A string that
        // makes an invalid class, such as "z-a" giving [Z-A], throws; a toast is shown, p keeps
        // its previous value and the list still refreshes.
        try {
            //将处理后的查询字符串赋予正则表达式
            String mSearchStr=searchString.replace("[", "").replace("]", "");
            if("".equals(mSearchStr)){
                p=null;
            }else{
                p=Pattern.compile("["+mSearchStr.toUpperCase()+"]");
            }
        } catch (Exception e) {
            Toast.makeText(mcontext, R.string.main_special_characters, Toast.LENGTH_SHORT).show();
        }
        super.notifyDataSetChanged();
    }
    /**
     * 显示处理（改变指定字符串的颜色）
     * @param txt 要显示的文字
     * @return
     */
    private SpannableString getText(String txt){        
        // Matching runs on an uppercase copy while the spans go on the original text, so the
        // search ignores case; for the name "Abe" and pattern [AB], the first two letters turn
        // blue.
        SpannableString s;
        //文字是否为空
        if(txt==null||"".equals(txt)){
            s = new SpannableString("");
        }else{
            //转换成SpannableString，准备改变指定字符颜色
            s = new SpannableString(txt);
            //转换成大写，准备查找字符串比较
            SpannableString s2 = new SpannableString(txt.toUpperCase());
            //正则表达式不为空
            if (p!=null) {
                //查找条件
                Matcher m = p.matcher(s2);
                // Each character-class match is one character long, so every matching letter gets
                // its own blue span.
                while (m.find()) {
                    int start = m.start(); //起始位置
                    int end=m.end(); //结束位置
                    //设置文字颜色
                    s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return s;
    }
	/** 文件列表的勾选状态*/
	public void setChecked(int i){
		
		// Flips the check state of item i, then refreshes so the check icon changes; the checked
		// count is read from the list by getCheckNum.
		if(bbizcardList.isChecked(i))
			bbizcardList.setChecked(i,false);
		else
			bbizcardList.setChecked(i,true);
		notifyDataSetChanged();
	}
	
	/**
	* 获取勾选的项
	* @return int
	*/
	public int getCheckNum(){
		// Reads the count kept by BBizcardList, which this adapter does not update itself.
		return bbizcardList.checkedNum;
	}
	/**
	 * Selecting the current index again clears it to -1; any other value becomes the new index.
	 */
	public void setIndex(int i){
		if(index == i) {
			index = -1;
		} else {
			index = i;
		}
		notifyDataSetChanged();
	}
	private ArrayList<String> bizIds;
	/**
	 * For each id, the first card whose id, turned into a string, is equal to it is removed from
	 * the list. The break ends the inner loop after that removal, so each id removes at most one
	 * card. A null list changes nothing and does not refresh, and any exception thrown here is
	 * swallowed.
	 */
	public void setMoveIds(ArrayList<String> movebizIds){
		try {
				this.bizIds = movebizIds;
				if(bizIds!=null){
					for(String id:bizIds){
						for(BBizcard bb : bbizcardList){
							if(id.equals(bb.id+"")){
								bbizcardList.remove(bb);
								break;
							}
						}													
					}
					notifyDataSetChanged();
				}					
			
		} catch (Exception e) {
		}
	}
	/**
	 * Swaps in a new list without refreshing; call notifyDataSetChanged afterwards so the rows and
	 * the search pattern are rebuilt.
	 */
	public void setBbizcardList(BBizcardList bbizcardList) {
		this.bbizcardList = bbizcardList;
	}
}
