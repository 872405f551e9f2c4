/*
 * Base click listener that keeps a Context so subclasses' onClick code can finish the host screen
 * or open another activity by class, with or without intent flags.
 */
package frame.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 简化onClick事件的创建逻辑
 */
public abstract class BaseClickListener implements View.OnClickListener {

	public Context context;

	public BaseClickListener(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Casts the stored context, so this throws ClassCastException unless the listener was built
	 * with an Activity.
	 */
	public void finishActivity(){
		((Activity) context).finish();
	}
	
	public void startActivity(Class<?> t){
		Intent i=new Intent(context, t);
		context.startActivity(i);
	}
	
	/**
	 * Adds SINGLE_TOP and REORDER_TO_FRONT, so a running instance of the target is brought
	 * forward; no task is cleared.
	 */
	public void startActivityClearTask(Class<?> t){
		Intent i=new Intent(context, t);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(i);
	}
	
	public void startActivityClearTop(Class<?> t){
		Intent i=new Intent(context, t);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

}
