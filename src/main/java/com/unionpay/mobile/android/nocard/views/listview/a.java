/*
 * A vertical LinearLayout that shows one fixed-height row per item, without scrolling. b() creates
 * the inner RowAdapter on first use and then rebuilds; a() removes every child and adds the
 * adapter's rows again, choosing background drawables by position so a lone row, the first, the
 * last and middle rows differ. Each row's tag holds its position, which access$1900 and
 * access$2100 hand to the listener's a and b methods, doing nothing when there is no listener.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

public final class a extends LinearLayout
{
  /**
   * Row height used while rowHeight is -1.
   */
  private static final int DEFAULT_ROW_HEIGHT = com.unionpay.mobile.android.global.a.y;
  b listener = null;
  private RowAdapter adapter = null;
  private Drawable background = null;
  private Context context = null;
  private Drawable buttonImage = null;
  private int rowHeight = -1;
  /**
   * Held as given, not copied, so changes to the list show only after a rebuild.
   */
  private List<com.unionpay.mobile.android.model.c> items = null;
  private List<Drawable> icons = null;

  public a(Context context, List<com.unionpay.mobile.android.model.c> items, b listener)
  {
    super(context);
    this.context = context;
    this.items = items;
    this.listener = listener;
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * position must be a valid index into items.
   */
  static String access$1300(a list, int position)
  {
    return list.items.get(position).c();
  }

  static void access$1900(a list, View view)
  {
    if (list.listener != null)
      list.listener.a((Integer)view.getTag());
  }

  static void access$2100(a list, View view)
  {
    if (list.listener != null)
      list.listener.b((Integer)view.getTag());
  }

  /**
   * Rebuilds every row from scratch. The adapter is null until b() has run, so call b() rather
   * than this directly the first time.
   */
  public final void a()
  {
    removeAllViews();
    int i = this.adapter.getCount();
    for (int j = 0; j < i; j++)
    {
      Drawable ontouchBg = null;
      Drawable onfocusBg = null;
      // With three items, j 0 gets the pair built with 3, j 1 the pair with 0 and j 2 the pair
      // with 12; one item uses the a(true)/a(false) pair instead.
      if (i == 1)
      {
        ontouchBg = com.unionpay.mobile.android.utils.d.a(true);
        onfocusBg = com.unionpay.mobile.android.utils.d.a(false);
      } else {
        if (j == 0)
        {
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 3);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 3);
        } else if (j == i - 1){
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 12);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 12);
        } else {
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 0);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 0);
        }
      }
      // A null convertView makes the adapter build a fresh row each time, since all children were
      // just removed.
      View rowView = this.adapter.getView(j, null, null);
      rowView.setOnClickListener(new com.unionpay.mobile.android.nocard.views.listview.b(this));
      // A row height of -1 means the default row height.
      int k = this.rowHeight;
      if (k == -1)
        k = DEFAULT_ROW_HEIGHT;
      // Each row fills the width and gets the fixed height.
      addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, k));
      rowView.setBackgroundDrawable(com.unionpay.mobile.android.utils.d.a(ontouchBg, onfocusBg));
    }
  }

  /**
   * Takes effect only on the next rebuild, because getView reads the icons when it creates a row.
   */
  public final void a(List<Drawable> icons)
  {
    // Also clears the background and button image, so new rows receive null for both.
    this.background = null;
    this.icons = icons;
    this.buttonImage = null;
  }

  public final void b()
  {
    if (this.adapter == null)
      this.adapter = new RowAdapter();
    a();
  }

  public static abstract interface b
  {
    public abstract void a(int position);
    public abstract void b(int position);
  }

  final class RowAdapter extends BaseAdapter
  {
    private RowAdapter()
    {
    }

    public final int getCount()
    {
      // A null or empty list both give zero rows, so a() then leaves the layout empty.
      if ((a.this.items != null) && (a.this.items.size() > 0))
        return a.this.items.size();
      return 0;
    }

    public final Object getItem(int position)
    {
      return null;
    }

    public final long getItemId(int position)
    {
      return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      // Blocks focus on the parent's children; a() passes a null parent, so there this step is
      // skipped.
      if (parent != null)
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      d itemView = null;
      if (convertView == null) {
          Drawable icon = null;
          // Only items whose d() is 0 get an icon, and it is always the first one. The icons must
          // then hold at least one drawable.
          if ((a.this.items.get(position).d() == 0) && (a.this.icons != null))
              icon = a.this.icons.get(0);
         itemView = new d(a.this.context, a.this.background, icon, a.this.buttonImage);
         convertView = itemView;
         itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      } else {
         itemView = (d)convertView;
      }
      // This tag is the position that access$1900 and access$2100 pass on to the listener.
      convertView.setTag(Integer.valueOf(position));

      itemView.a(a.access$1300(a.this, position));
      itemView.a(new c(this));
      itemView.a(position);
      return convertView;
    }
  }
}
