/*
 * Callbacks a registration controller drives: it hides loading, reports a throwable or a server
 * message, and delivers three parallel bank lists.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 注册页面（银行渠道）由 RegisterController 回调的视图。
 */
public interface RegisterView {

    void dismissLoading();

    void showError(Throwable throwable);

    /**
     * The three lists are positional: index i in each describes the same bank.
     */
    void setBankLists(ArrayList<String> bankNameList, ArrayList<String> bankCodeList, ArrayList<String> bankUNameList);

    void showServerError(String message);
}
