package unnamed;

/**
 * LSContExp 表（保单渠道信息）的一行及其读写，键为 ContId；来源（resource）存于 IsEhome，
 * 发送场景（sendScene）存于 IsOffsite
 */
public class ChannelInfo extends TableRow {

    public ChannelInfo() {
        super("LSContExp", new String[]{"ContId"},
                "ContId", "Channel", "SelfInsure", "Organization", "IsEhome", "IsOffsite");
    }

    /** 按 ContId 读出该行，ContId 留在对象中 */
    public boolean load(String contId) {
        setContId(contId);
        return load();
    }

    public void setContId(String value) {
        set("ContId", value);
    }

    public String getChannel() {
        return get("Channel");
    }

    public void setChannel(String value) {
        set("Channel", value);
    }

    public String getIsSelf() {
        return get("SelfInsure");
    }

    public void setIsSelf(String value) {
        set("SelfInsure", value);
    }

    public String getOrgCode() {
        return get("Organization");
    }

    public void setOrgCode(String value) {
        set("Organization", value);
    }

    public String getResource() {
        return get("IsEhome");
    }

    public void setResource(String value) {
        set("IsEhome", value);
    }

    public String getSendScene() {
        return get("IsOffsite");
    }

    public void setSendScene(String value) {
        set("IsOffsite", value);
    }
}
