/*
 * Backs a grid of captured images, each with a check mark, and keeps the selection in the
 * BImageList so callers can read, clear or remove the checked images. getView draws each cell from
 * an icon file whose path App derives from the image name. Clicking the check toggles that image's
 * flag, redraws, and posts empty message 111 to the handler. The other public methods pass
 * straight through to the list, and new images are added at the front, already checked.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BImage;
import com.fenvatia.aipim.b.vo.BImageList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.FileUtil;

import java.util.ArrayList;

import scan.bcr.ch.R;

public class BGalleryAdapter extends BaseAdapter
{
	public BImageList imagelist;
    private LayoutInflater mInflater;
    private Drawable imgdraw;
    private Handler handler;
    
	public BGalleryAdapter(Context context, BImageList imageList,Handler handler)
	{
		this.imagelist = imageList;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imagelist.size();
	}

	/**
	 * Items are image names, not BImage objects.
	 */
	@Override
	public String getItem(int position) {
		return imagelist.get(position).imageName;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Debug.println("imagelist.size()" + imagelist.size() + "position" + position);
		final String resolveInfo = imagelist.get(position).imageName;
		final boolean ischecked = imagelist.get(position).isChecked();
		Debug.println("resolveInfo======  "+resolveInfo);
		final int pos = position;
		ViewHolder viewHolder ;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.b_list_item_gallery, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView)convertView.findViewById(R.id.grid_item_iv);
			viewHolder.check_btn = (TextView)convertView.findViewById(R.id.grid_item_check_btn);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The icon is found in two steps, from the image name to a path and then from that path to
		// its icon; a null at either step, or an icon file missing from disk, leaves the cell
		// blank.
		String path = App.getIconPathByImageName(resolveInfo);
		String iconPath = null;
		if(path != null)
		{
			iconPath = App.getIconPathByPath(path);
			Log.d("iconPath", iconPath);
		}
		if (iconPath != null && FileUtil.exist(iconPath))
		{
			// The whole icon file is decoded on every bind.
			imgdraw = new BitmapDrawable(BitmapFactory.decodeFile(iconPath));
			viewHolder.img.setBackgroundDrawable(imgdraw);
		}
		else
		{
			// Clearing both the bitmap and the background stops a recycled cell from showing the
			// previous image.
			viewHolder.img.setImageBitmap(null);
			viewHolder.img.setBackgroundDrawable(null);
		}
		
		if(ischecked)
		{
			viewHolder.check_btn.setBackgroundResource(R.drawable.checked);
		}else
		{
			viewHolder.check_btn.setBackgroundResource(R.drawable.no_check);
		}
		viewHolder.check_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Uses the state captured when the cell was bound, so the click inverts what was
				// on screen; notifyDataSetChanged then binds the cell again with the new state.
				if(ischecked)
				{
					imagelist.get(pos).setChecked(false);
				}else
				{
					imagelist.get(pos).setChecked(true);
				}
				notifyDataSetChanged();
				handler.sendEmptyMessage(111);
			}
		});
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView img;
		TextView check_btn;
		LinearLayout img_check_layout;
	}
	
	public ArrayList<String> getCheckedImagesName()
	{
		return imagelist.getCheckedImagesName();
	}
	
	public ArrayList<String> getCheckedSrcImagesPathName()
	{
		return imagelist.getCheckedSrcImagesPathName();
	}
	
	public void clearChecked()
	{
		imagelist.clearChecked();
	}
	
	public int getCheckedImagesCount()
	{
		return imagelist.getCheckedImagesCount();
	}
	
	public void removeCheckedImages()
	{
		imagelist.removeCheckedImages();
	}
	
	public void addImageName(String imageName)
	{
		// Adding at index 0 puts the newest image first, already checked.
		imagelist.add(0,new BImage(imageName, true));
	}
	
	public void addImageName(String imageName,String srcPath)
	{
		imagelist.add(0, new BImage(imageName, srcPath, true));
	}

	public void clearNotExistImages()
	{
		imagelist.clearNotExistImages();
	}
}
