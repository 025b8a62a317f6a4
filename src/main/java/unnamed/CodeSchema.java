package unnamed;

import android.database.Cursor;

/**
 * LDCode 表的一行
 */
public class CodeSchema {
    private String codeType;
    private String code;

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean readFromCursor(Cursor c, int n) {
        try {
            codeType = c.getString(c.getColumnIndexOrThrow("CodeType"));
            code = c.getString(c.getColumnIndexOrThrow("Code"));
            if (codeType != null) codeType = codeType.trim();
            if (code != null) code = code.trim();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
