/*
 * Adapts a list of ListDialogItemInfo entries to rows of the select-item layout, each row showing
 * a first text line and an optional second line. Rows reuse recycled views through a holder kept
 * in the view tag. Colors come from each item's resource ids and fall back to gray. SetItems swaps
 * the list and refreshes the view; the list is held by reference, so later changes to it show on
 * the next refresh.
 */
package com.lantefen.views.publicActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.api.function.SystemUtil;
import com.lantefen.main.ChildFrom;
import com.zenrelin.R;

import java.util.ArrayList;

public class ListDialogLayout extends BaseAdapter
{

	private LayoutInflater layoutInflater;
	private ArrayList<ListDialogItemInfo> adapterArrayList = null;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound last.
	 */
	private ViewItem viewholder;
	private int m_resource;

	/**
	 * @param context
	 *            上下文
	 * @param arrayList
	 *            数据集
	 */
	public ListDialogLayout(Context context,
			ArrayList<ListDialogItemInfo> arrayList)
	{
		this.context = context;
		adapterArrayList = arrayList;
		m_resource = R.layout.userdialog_select_item;
	}

	/**
	 * 设置items
	 */
	public void SetItems(ArrayList<ListDialogItemInfo> adapterArrayList)
	{
		this.adapterArrayList = adapterArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows.
		return adapterArrayList == null ? 0 : adapterArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions and a null list give null; getView then leaves the row unbound
		// and returns the incoming view unchanged.
		return (adapterArrayList == null || position < 0 || position >= adapterArrayList
				.size()) ? null : adapterArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListDialogItemInfo itemInfo = (ListDialogItemInfo) getItem(position);
		if (itemInfo != null)
		{
			// A new row is inflated only when no recycled view arrives. Its holder goes into the
			// tag so that recycled rows skip the findViewById lookups.
			if (convertView == null)
			{
				this.layoutInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(m_resource, null, false);
				viewholder = new ViewItem();
				viewholder.ItemText1 = (TextView) convertView
						.findViewById(R.id.dialogmenu_item_one_text);
				viewholder.ItemText2 = (TextView) convertView
						.findViewById(R.id.dialogmenu_item_two_text);
				viewholder.Ico = (ImageView) convertView
						.findViewById(R.id.dialogmenu_item_ico);
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewItem) convertView.getTag();
			}
			viewholder.ItemText1.setText(itemInfo.ExternText1);
			//没有禁用处理
			if((itemInfo.ExternColorId1>0))
			{
				viewholder.ItemText1.setTextColor(SystemUtil.GetColorsByResId(itemInfo.ExternColorId1));
			}
			else
			{
					if (itemInfo.Enabled)
					{
						viewholder.ItemText1
								.setTextColor(SystemUtil.GetColorsByResId(R.color.gray));
					}
					else
					{
						viewholder.ItemText1
								.setTextColor(SystemUtil.GetColorByResId(R.color.gray));
					}
			}
			// The defaults hide the second line: the two-text constructor sets ExternText2 but
			// leaves isShowText2 false, so the line stays hidden until isShowText2 is set true.
			if (itemInfo.ExternText2 == null
					|| (!itemInfo.isShowText2))
			{
				viewholder.ItemText2.setVisibility(View.GONE);
			}
			else
			{
				viewholder.ItemText2.setText(itemInfo.ExternText2);
				viewholder.ItemText2.setVisibility(View.VISIBLE);
				if ((itemInfo.ExternColorId2>0))
				{
					viewholder.ItemText2.setTextColor(SystemUtil
							.GetColorsByResId(itemInfo.ExternColorId2));
				}
				else
				{
						viewholder.ItemText2.setTextColor(SystemUtil
								.GetColorByResId(R.color.gray));
				}
			}
		}
		return convertView;
	}

	private class ViewItem
	{
		/* 文字第1行 */
		public TextView ItemText1;
		/* 文字第2行 */
		public TextView ItemText2;
		// 图片1
		public ImageView Ico;
	}
	
	
	/**
	 * One row's data: itemId identifies the row to whoever handles clicks, and every other field
	 * has a default, so the constructors need to set only the texts.
	 */
	public static class ListDialogItemInfo
	{
		public int itemId=0;
		public String ExternText1="";
		public int ExternColorId1=0;
		public boolean isShowText2=false;
		public String ExternText2="";
		public int ExternColorId2=0;
		public boolean Enabled=true;
		public ChildFrom.ChildViewType m_netTipType=ChildFrom.ChildViewType.NONE;
		public long CountDownTimer=0L;
		
		public ListDialogItemInfo(int itemId,String text1)
		{
			this.itemId=itemId;
			this.ExternText1=text1;
		}
		public ListDialogItemInfo(int itemId,String text1,String text2)
		{
			this.itemId=itemId;
			this.ExternText1=text1;
			this.ExternText2=text2;
		}
	}
}
