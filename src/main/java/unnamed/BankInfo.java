/*
 * Holds one bank's name, code and initials string.
 */
package unnamed;

/**
 * 银行列表的一项
 */
public class BankInfo {
    private String name;
    private String initial;
    private String code;

    public BankInfo(String name, String initial, String code) {
        this.name = name;
        this.initial = initial;
        this.code = code;
    }

    /** 首字母（银行名拼音首字母串的第一个字符） */
    public char getInitial() {
        // Throws StringIndexOutOfBoundsException when initial is empty.
        return initial.charAt(0);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
