/*
 * Keeps objects in an append-only chain of arrays, each holding blockSize elements plus one extra
 * slot that links to the next array. add fills the tail array and starts a new linked one when it
 * is full; toString walks from head, following each link, to list the first size elements in
 * insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BlockList {

    //每个block存放blockSize个元素,最后一个位置指向下一个block
    public Object[] head;
    public Object[] tail;

    public final int blockSize;
    public int tailIndex;
    public volatile int size;

    public BlockList(int blockSize) {
        this.blockSize = blockSize;
    }

    public void add(Object o) {
        if (size == 0) {
            Object[] block = new Object[blockSize + 1];
            head = block;
            tail = block;
            block[0] = o;
            tailIndex = 1;
            size++;
            return;
        }
        //判断是否还有block的空位
        if (tailIndex == blockSize) {
            //新开一个block
            Object[] block = new Object[blockSize + 1];
            block[0] = o;
            //连接至list
            tail[blockSize] = block;
            tail = block;
            tailIndex = 1;
            size++;
            return;
        }
        tail[tailIndex++] = o;
        size++;
        return;
    }

    public Object[] getHead() {
        return head;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        int bs = blockSize;
        int s = size;
        List<Object> list = new ArrayList<Object>(s + 1);
        Object[] block = getHead();
        for (int i = 0, j = 0; i < s; i++, j++) {
            //读到了一个block尾部
            if (j == bs) {
                // When j reaches bs the slot holds the link rather than an element, so the walk
                // jumps to the next block and reads its index 0.
                block = (Object[]) block[j];
                j = 0;
            }
            list.add(block[j]);
        }
        return list.toString();
    }
}
