package quamemex.shunzhi.com.net.quamemex.activity.messages;

/**
 * 入班申请, one entry of the "data" array of api/EasyWork/GetGroupApply. applyType: 1 审核中, 2 已同意, 3 已拒绝.
 */
public class MessageBean {
    private int id;
    private String userName;
    private String className;
    private int applyType;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getClassName() {
        return className;
    }

    public int getApplyType() {
        return applyType;
    }
}
