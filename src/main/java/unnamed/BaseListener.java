package unnamed;

/** 视图回调：请求异常与服务端错误信息 */
public interface BaseListener {
    void onError(Throwable e);

    void showError(String message);
}
