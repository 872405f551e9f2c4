// Stand-in for the RongCloud IM SDK (not served by any registry): told the unread count when it changes.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
	void onCountChanged(int count);
}
