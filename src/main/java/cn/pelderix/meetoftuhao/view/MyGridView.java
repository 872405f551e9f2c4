/*
 * A GridView that measures to the full height of all its rows instead of scrolling, so it can be
 * placed inside a scrolling parent.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}
	
	public MyGridView(Context context){
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	//让gridview扩大到包含childView
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//MeasureSpec.AT_MOST  wrap_content  view大小不能大于父view；
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
