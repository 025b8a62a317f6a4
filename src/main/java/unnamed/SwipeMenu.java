/*
 * Holds swipe menu items in a list. addItem appends to the list, and getItems returns the same
 * list, so callers share it. The constructor keeps neither the layout nor the mode argument.
 */
package unnamed;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu 
{
    public int count;
    
    public List<SwipeMenuItem> menuItems;
    
    public SwipeMenu(final SwipeMenuLayout mLayout, final int mode)
    {
        this.count = 0;
        // The capacity of 2 only sets the starting size; the list grows as items are added.
        this.menuItems = new ArrayList<SwipeMenuItem>(2);
    }
    
    public void addItem(final SwipeMenuItem item)
    {
        this.menuItems.add(item);
    }
    
    public List<SwipeMenuItem> getItems()
    {
        return this.menuItems;
    }
    
    public int getCount()
    {
        return this.count;
    }
}
