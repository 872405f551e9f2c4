/*
 * Plain view holder for a detail row: it has only public view fields, which an adapter fills once
 * with findViewById and then reuses.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DynamicDetailHolder {
    public GridView gridView;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;
    public LinearLayout thirdLayout;
    public LinearLayout fourthLayout;
    public TextView labelText;
    public RelativeLayout header;
    public TextView footerText;
}
