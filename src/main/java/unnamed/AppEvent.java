/*
 * Pairs a fixed event code with an optional, mutable payload.
 */
package unnamed;

/** 事件总线上带事件码（和可选数据）的事件 */
public class AppEvent<T> {
    public final int code;
    /**
     * The constructor leaves this null until it is assigned.
     */
    public T data;

    public AppEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
