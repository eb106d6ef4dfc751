package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Vertical list that creates one row view per item up front. Rows are built without a convertView,
 * so no views are recycled.
 */
public final class a extends LinearLayout
{
  private static final int a_3 = com.unionpay.mobile.android.global.a.y;
  b f = null;
  private a_2 d_3 = null;
  private Drawable g = null;
  private Context b = null;
  private Drawable i = null;
  private int e = -1;
  private List<com.unionpay.mobile.android.model.c> c = null;
  private List<Drawable> h = null;

  public a(Context paramHConfig, List<com.unionpay.mobile.android.model.c> paramList, b paramItemActionListener)
  {
    super(paramHConfig);
    this.b = paramHConfig;
    this.c = paramList;
    this.f = paramItemActionListener;
    setOrientation(LinearLayout.VERTICAL);
  }

  static String access$1300(a paramList, int paramInt)
  {
    return paramList.c.get(paramInt).c();
  }

  /**
   * Clicks are dropped while no listener is set. The row's tag must be the Integer position that
   * getView stores.
   */
  static void access$1900(a paramList, View paramView)
  {
    if (paramList.f != null)
      paramList.f.a((Integer)paramView.getTag());
  }

  static void access$2100(a paramList, View paramView)
  {
    if (paramList.f != null)
      paramList.f.b((Integer)paramView.getTag());
  }

  /**
   * Rebuilds every row from scratch. d_3 is null until b() has run, so call b() rather than this
   * directly the first time.
   */
  public final void a()
  {
    removeAllViews();
    int i = this.d_3.getCount();
    for (int j = 0; ; j++)
    {
      if (j >= i)
        return;
      Drawable ontouchBg = null;
      Drawable onfocusBg = null;
      // A single row gets its own background pair. Otherwise the first, last and middle rows each
      // get a different d.b variant.
      if (i == 1)
      {
        ontouchBg = com.unionpay.mobile.android.utils.d.a(true);
        onfocusBg = com.unionpay.mobile.android.utils.d.a(false);
      } else {
        if (j == 0)
        {
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 3);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 3);
        } else if (j == -1 + i){
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 12);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 12);
        } else {
          ontouchBg = com.unionpay.mobile.android.utils.d.b(-787971, 0);
          onfocusBg = com.unionpay.mobile.android.utils.d.b(-12607521, 0);
        }
      }
      View localView = this.d_3.getView(j, null, null);
      localView.setOnClickListener(new com.unionpay.mobile.android.nocard.views.listview.b(this));
      // An e of -1 means the default row height a_3.
      int k = this.e;
      if (k == -1)
        k = a_3;
      // A width of -1 is MATCH_PARENT.
      addView(localView, new LinearLayout.LayoutParams(-1, k));
      localView.setBackgroundDrawable(com.unionpay.mobile.android.utils.d.a(ontouchBg, onfocusBg));
    }
  }

  /**
   * Takes effect only on the next rebuild, because getView reads h when it creates a row.
   */
  public final void a(List<Drawable> paramList)
  {
    this.g = null;
    this.h = paramList;
    this.i = null;
  }

  public final void b()
  {
    if (this.d_3 == null)
      this.d_3 = new a_2();
    a();
  }

  public static abstract interface b
  {
    public abstract void a(int paramInt);
    public abstract void b(int paramInt);
  }

  final class a_2 extends BaseAdapter
  {
    private a_2()
    {
    }

    public final int getCount()
    {
      int i;
      // A null or empty list gives zero rows.
      if ((a.this.c != null) && (a.this.c.size() > 0))
        i = a.this.c.size();
      else
        i = 0;
      return i;
    }

    public final Object getItem(int paramInt)
    {
      return null;
    }

    public final long getItemId(int paramInt)
    {
      return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS
      if (parent != null)
        parent.setDescendantFocusability(393216);
      d itemView = null;
      if (convertView == null) {
          Drawable localDrawable = null;
          // Only items whose d() is 0 get an icon, and it is always h.get(0). h must then hold at
          // least one drawable.
          if ((a.this.c.get(position).d() == 0) && (a.this.h != null))
              localDrawable = (Drawable)a.this.h.get(0);
         itemView = new d(a.this.b, a.this.g, localDrawable, a.this.i);
         convertView = itemView;
         itemView.setDescendantFocusability(393216);
      } else {
         itemView = (d)convertView;
      }
      // The click handlers cast this tag back to Integer, so it must stay the row position.
      convertView.setTag(Integer.valueOf(position));

      itemView.a(a.access$1300(a.this, position));
      itemView.a(new c(this));
      itemView.a(position);
      return convertView;
    }
  }
}
