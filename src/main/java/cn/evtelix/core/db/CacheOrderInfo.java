package cn.evtelix.core.db;

/**
 * An order kept on the device (OrderDbUtils) until the fuse server reports it paid, so a purchase
 * is reported even when the cashier was left before the payment arrived.
 */
public class CacheOrderInfo {

    /** Told when a stored order turns out paid. */
    public interface CacheOrderCallback {
        void onOrderFinish(CacheOrderInfo orderInfo);
    }

    private String orderId;
    /** Price in fen. */
    private int price;
    /** Creation time, System.currentTimeMillis() as text; deleteThreeDayData compares it. */
    private String orderTime;
    /** 1 once the purchase was reported. */
    private int reported;
    /** 1 once the order is paid (done); done orders are not polled again. */
    private int finished;
    /** The polling round the order is in (1 = first). */
    private int pollRound;
    /** Creation time, "yyyy-MM-dd HH:mm:ss". */
    private String createTime;
    /** How many times the order's state was asked. */
    private int queryCount;
    private String channelNotifyUrl;
    private String formId;
    private String aid;
    private String userId;
    private String productName;
    /** Amount in fen. */
    private int amount;

    public CacheOrderInfo(String orderId, int price, String orderTime, int reported, int finished, int pollRound,
                          String createTime, int queryCount, String channelNotifyUrl, String formId,
                          String aid, String userId) {
        this.orderId = orderId;
        this.price = price;
        this.orderTime = orderTime;
        this.reported = reported;
        this.finished = finished;
        this.pollRound = pollRound;
        this.createTime = createTime;
        this.queryCount = queryCount;
        this.channelNotifyUrl = channelNotifyUrl;
        this.formId = formId;
        this.aid = aid;
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished == 1;
    }

    public int getPollRound() {
        return pollRound;
    }

    public void setPollRound(int pollRound) {
        this.pollRound = pollRound;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public String getChannelNotifyUrl() {
        return channelNotifyUrl;
    }

    public String getFormId() {
        return formId;
    }

    public String getAid() {
        return aid;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
