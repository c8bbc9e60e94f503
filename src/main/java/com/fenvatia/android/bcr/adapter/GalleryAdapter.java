/*
 * Binds an ImageList to grid cells, each showing a thumbnail with a checkbox. For each cell the
 * image name is turned into an image path and then an icon path, and that icon file is decoded on
 * every bind. If any step yields nothing, the cell is cleared. Checkbox changes are written into
 * the Image objects. The bulk check, remove and cleanup operations pass straight through to the
 * same ImageList.
 */
package com.fenvatia.android.bcr.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.vo.Image;
import com.fenvatia.android.bcr.vo.ImageList;

import java.util.ArrayList;

import scan.bcr.ch.R;

public class GalleryAdapter extends BaseAdapter
{// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private LayoutInflater mInflater;
	/**
	 * Holds only the drawable of the cell bound most recently; each cell keeps its own as its
	 * background.
	 */
	private Drawable imgdraw;

	/**
	 * Public, so callers can read or replace the list that getView and every bulk operation use.
	 */
	public ImageList imagelist;

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public GalleryAdapter(Context context, ImageList imageEntities)
	{
		this.imagelist = imageEntities;
		this.mInflater = LayoutInflater.from(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCount()
	{
		return this.imagelist.size();
	}

	@Override
	public String getItem(int position)
	{
		return this.imagelist.get(position).imageName;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Debug.println("imagelist.size()" + imagelist.size() + "position" + position);
		String resolveInfo = this.imagelist.get(position).imageName;
		boolean ischecked = this.imagelist.get(position).isChecked();
		Debug.println("resolveInfo======  " + resolveInfo);
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = this.mInflater.inflate(R.layout.bcr_list_item_gallery, null);

			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.grid_item_iv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.grid_item_cb);

			// Stops the CheckBox from taking focus away from the grid cell.
			holder.cb.setFocusable(false);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// If the image path is null, or the icon file does not exist, the else branch clears the
		// cell instead.
		String img_path = App.getImagePath(resolveInfo);
		String imgIconPath = null;
		if (img_path != null)
		{
			imgIconPath = App.getIconPathByPath(img_path);
		}

		if (imgIconPath != null && FileUtil.exist(imgIconPath))
		{

			// Decodes the whole icon file on every bind, with no cache.
			imgdraw = new BitmapDrawable(BitmapFactory.decodeFile(imgIconPath));
			holder.img.setBackgroundDrawable(imgdraw);
		}
		else
		{
			// Clears the image and the background drawable of a recycled cell.
			holder.img.setImageBitmap(null);
			holder.img.setBackgroundDrawable(null);
		}

		// The tag is set before setChecked, so if a recycled view's old listener fires, it writes
		// this row's own value back to this row's Image.
		holder.cb.setTag(position);
		holder.cb.setChecked(ischecked);
		holder.cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The position comes back from the tag as text and is parsed back to an int.
				int pos = Integer.valueOf(buttonView.getTag().toString());
				GalleryAdapter.this.imagelist.get(pos).setChecked(isChecked);
				Debug.println("setOnCheckedChangeListener --> pos = " + pos);

			}
		});

		return convertView;
	}

	public ArrayList<String> getCheckedImagesName()
	{
		return imagelist.getCheckedImagesName();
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
		// New images go to the front of the list and start out checked.
		imagelist.add(0, new Image(imageName, true));
	}

	public void clearNotExistImages()
	{
		imagelist.clearNotExistImages();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	class ViewHolder
	{
		CheckBox cb;
		ImageView img;
	}
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
