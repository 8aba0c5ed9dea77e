/*
 * Keeps an ordered list of menu items and a cursor, current, that setCurrent places only on
 * selectable items. It uses -1 when the list is empty or nothing is selectable. addItem moves the
 * cursor from -1 to 0 without checking selectability, and advance then pushes it forward if it
 * rests on an unselectable item. Every public method is synchronized on the instance, so the
 * nested calls among them reuse the same lock.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemQueue {

    /** 队列名称 */
    public String name;

    /** 关联的图标 */
    public Image icon;

    /** 队列标签 */
    public int tag;

    /** 队列中的项目 */
    public Vector items;

    /** 当前选中的索引 */
    public int current;
    
    /**
     * 构造器
     */
    public ItemQueue(String name, Image icon) {
        
        tag = 0;
        items = new Vector();
        current = -1;
        
        this.name = name;
        this.icon = icon;
    }
    
    /**
     * 添加项目
     */
    public final synchronized void addItem(MenuItem item) {
        items.addElement(item);
        if (current == -1) {
            current = 0;
        }
    }

    /**
     * 获取队列项目数
     */
    public final synchronized int size() {
        return items.size();
    }

    /**
     * 当前项目不可选时向后推动指针
     */
    public final synchronized int advance() {
        MenuItem item = getItem(current);
        if (item != null) {
            if (!item.selectable) {
                setCurrent(current + 1);
            }
        }
        return current;
    }

    /**
     * 设置当前位置
     */
    public final synchronized void setCurrent(int index) {    
        int count = size();

        // The step direction comes from the requested move: for an index past current, the search
        // walks forward, and otherwise it walks backward.
        boolean next = (index - current) > 0;

        // The loop stops at the first selectable item, and it must run before the walk, because
        // the walk below only ends when it finds a selectable item.
        boolean noneSelectable = true;
        for (int i = 0; noneSelectable && i < count; i++) {
            noneSelectable = !getItem(i).selectable;
        }

        if (count == 0 || noneSelectable) {
            index = -1;
        } else {
            // Both ends wrap. With 3 items, current 2 and index 3, the index wraps to 0; if item 0
            // is unselectable, next is true, so the walk moves on to 1.
            while (true) {
                if (index >= count) {
                    index = 0;
                } else if (index < 0) {
                    index = count - 1;
                }
                
                if (getItem(index).selectable) {
                    break;
                } else if (next) {
                    index++;
                } else {
                    index--;
                }
            }
        }
        this.current = index;
    }
    
    /**
     * 获取项目
     */
    public final synchronized MenuItem getItem(int index) {
        // Out-of-range indexes, including the -1 cursor, give null, which lets advance work on an
        // empty queue.
        if (index >= 0 && index < size()) {
            return (MenuItem) items.elementAt(index);
        } else {
            return null;
        }
    }
}
