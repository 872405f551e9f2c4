/*
 * Holds one page of list data as a Vector of items, a hasMore flag and a paging cursor, and merges
 * another page into it by replacing, appending or prepending. Each merge copies the other page's
 * hasMore and cursor over this one's, so afterwards they describe the last page merged in, while
 * the items Vector itself is kept and only its contents change.
 */
package frame.base.bean;

import java.io.Serializable;
import java.util.Vector;

public class PageList<T> implements Serializable
{

    private static final long serialVersionUID = 5239968360684098813L;
    /** 数据是否有更多 */
    private boolean           hasMore;
    /** 单页数据列表 */
    private Vector<T>         items            = new Vector<T>();

    /** 当前翻页的cursor */
    public String               cursor              = null;
    public static interface NextPageListener<T> extends Serializable
    {
    }

    public boolean getHasMore()
    {
        return hasMore;
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public Vector<T> getItems()
    {
        // setItems may store null, so the getter recreates an empty Vector instead of returning
        // null.
        if (items == null)
        {
            items = new Vector<T>();
        }
        return items;
    }

    public void setItems(Vector<T> items)
    {
        this.items = items;
    }

    public int size()
    {
        if (items == null)
            return 0;
        return items.size();
    }

    public T getItem(int index)
    {
        if (items == null)
            return null;
        return items.get(index);
    }

    public T removeItemAt(int index)
    {
        if (items == null)
            return null;
        return items.remove(index);
    }

    public void removeItem(Object item)
    {
        if (items == null)
            return;
        items.remove(item);
    }

    public void setCursorAt(int i)
    {
        // Stores the number as its decimal text, so 3 becomes "3".
        cursor = "" + i;
    }

    public void setCursor(String cursor)
    {
        this.cursor = cursor;
    }

    /** 替换取得的数据
     * 
     * @param list */
    public void replaceWith(PageList<T> list)
    {
        hasMore = list.hasMore;
        // Clearing and refilling keeps the same Vector instance, so anyone holding the result of
        // getItems sees the new contents.
        items.clear();
        items.addAll(list.getItems());
        this.cursor = list.cursor;
    }

    /** 尾部添加数据
     * 
     * @param list */
    public void appendFrom(PageList<T> list)
    {
        hasMore = list.hasMore;
        items.addAll(list.getItems());
        this.cursor = list.cursor;
    }

    /** 头部插入新的数据
     * 
     * @param list */
    public void prependFrom(PageList<T> list)
    {
        hasMore = list.hasMore;
        // The current items are copied aside before clearing, so a new page [a,b] placed before
        // existing [c,d] gives [a,b,c,d].
        Vector<T> currentList = new Vector<T>();
        currentList.addAll(items);
        items.clear();
        items.addAll(list.getItems());
        items.addAll(currentList);
        this.cursor = list.cursor;
    }

}
